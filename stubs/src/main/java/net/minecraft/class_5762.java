// Stand-in for Minecraft's AxolotlEntity (class_5762): keeps its variant index.
package net.minecraft;

public class class_5762 extends class_1296 {
    public class_5762(class_1299<? extends class_5762> type, class_1937 world) { super(type, world); }

    public void setVariant(int variant) { looks.put("variant", variant); }
}
