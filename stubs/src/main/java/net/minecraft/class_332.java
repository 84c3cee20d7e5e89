// Stand-in for Minecraft's DrawContext (class_332): records each draw call as a line of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> calls = new ArrayList<>();

    /** drawCenteredTextWithShadow. */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        // Records the text and position but drops the color, where Minecraft's DrawContext draws
        // the shadowed text in that color.
        calls.add("centered \"" + text.getString() + "\" at " + centerX + "," + y);
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        calls.add(String.format("fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, color));
    }

    /** drawTextWithShadow(String). */
    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        calls.add("text \"" + text + "\" at " + x + "," + y);
        return x + renderer.method_1727(text);
    }

    /** drawTextWithShadow(Text). */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_25303(renderer, text.getString(), x, y, color);
    }

    /** drawTextWithShadow(OrderedText). */
    public int method_35720(class_327 renderer, class_5481 text, int x, int y, int color) {
        return method_25303(renderer, text.text(), x, y, color);
    }

    /** Stand-in host helper: the recorded calls. */
    public List<String> calls() { return calls; }
}
