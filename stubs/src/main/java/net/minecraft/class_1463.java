// Stand-in for Minecraft's RabbitEntity (class_1463): keeps its variant index.
package net.minecraft;

public class class_1463 extends class_1296 {
    public class_1463(class_1299<? extends class_1463> type, class_1937 world) { super(type, world); }

    public void setVariant(int variant) { looks.put("variant", variant); }
}
