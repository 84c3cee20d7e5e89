// Stand-in for Minecraft's CatEntity (class_1451): keeps its cat variant.
package net.minecraft;

public class class_1451 extends class_1296 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 world) { super(type, world); }

    /** setVariant. */
    public void method_47842(class_7375 variant) { looks.put("variant", class_7923.field_41163.idOf(variant)); }
}
