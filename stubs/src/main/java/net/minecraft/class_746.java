// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's copy of its server player.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5477().getString());
    }
}
