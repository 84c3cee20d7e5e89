// Stand-in for Minecraft's KeyBinding (class_304): a key with its queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Stand-in host helper: every key binding made, for the console's key verb. */
    public static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private final String category;
    private int presses;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** wasPressed: consumes one queued press. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Stand-in host helper: queues one press when this binding uses that GLFW key code. */
    public boolean press(int keyCode) {
        if (keyCode != code) return false;
        presses++;
        return true;
    }
}
