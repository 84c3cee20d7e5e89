// Stand-in for Minecraft's SheepEntity (class_1472): keeps its wool colour.
package net.minecraft;

public class class_1472 extends class_1296 {
    public class_1472(class_1299<? extends class_1472> type, class_1937 world) { super(type, world); }

    /** setColor. */
    public void method_6631(class_1767 color) { looks.put("color", color.method_7792()); }
}
