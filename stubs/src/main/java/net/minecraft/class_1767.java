// Stand-in for Minecraft's DyeColor (class_1767).
package net.minecraft;

import java.util.Locale;

public enum class_1767 {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** byId: 0..15, anything else gives white. */
    public static class_1767 method_7791(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }

    /** getName: "white", "orange", ... */
    public String method_7792() { return name().toLowerCase(Locale.ROOT); }
}
