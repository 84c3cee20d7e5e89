// Stand-in for Minecraft's ParrotEntity (class_1453): keeps its variant index.
package net.minecraft;

public class class_1453 extends class_1296 {
    public class_1453(class_1299<? extends class_1453> type, class_1937 world) { super(type, world); }

    public void setVariant(int variant) { looks.put("variant", variant); }
}
