// Stand-in for Minecraft's FoxEntity (class_4019): keeps its fox type.
package net.minecraft;

import net.minecraft.entity.passive.FoxEntity;

public class class_4019 extends class_1296 {
    public class_4019(class_1299<? extends class_4019> type, class_1937 world) { super(type, world); }

    public void setType(FoxEntity.Type type) { looks.put("type", type.name()); }
}
