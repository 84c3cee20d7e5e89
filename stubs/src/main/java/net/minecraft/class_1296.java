// Stand-in for Minecraft's PassiveEntity (class_1296): a mob that can be a baby; also the stand-in pig and wolf.
package net.minecraft;

public class class_1296 extends class_1309 {
    public class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    /** setBaby. */
    public void method_7217(boolean baby) { looks.put("baby", baby); }
}
