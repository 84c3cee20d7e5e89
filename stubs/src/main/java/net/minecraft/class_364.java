// Stand-in for Minecraft's Element (class_364): something on a screen that takes input.
package net.minecraft;

public interface class_364 {
    /** mouseClicked(x, y, button): true when handled. */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
}
