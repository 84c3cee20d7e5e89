// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): one player's connection on the server.
package net.minecraft;

public record class_3244(class_3222 player) {
    /** getPlayer. */
    public class_3222 method_32311() { return player; }
}
