// Stand-in for Minecraft's FrogEntity (class_7102): keeps its frog variant.
package net.minecraft;

public class class_7102 extends class_1296 {
    public class_7102(class_1299<? extends class_7102> type, class_1937 world) { super(type, world); }

    public void setVariant(class_7106 variant) { looks.put("variant", class_7923.field_41164.idOf(variant)); }
}
