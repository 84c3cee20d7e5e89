// Stand-in for Minecraft's TextFieldWidget (class_342): holds its text and tells its listener of each change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 implements class_364, class_4068 {
    private final int x, y, width, height;
    private final class_2561 message;
    private String text = "";
    private String suggestion;
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.message = message;
    }

    /** setText: cut to the max length; fires the change listener. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public String method_1882() { return text; }
    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1887(String suggestion) { this.suggestion = suggestion; }
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) context.method_25294(x, y, x + width, y + height, 0xFF000000);
        // Shows the suggestion only in place of empty text and draws no cursor; Minecraft's field
        // draws the suggestion after the text whenever the cursor is at its end.
        boolean hint = text.isEmpty() && suggestion != null && !suggestion.isEmpty();
        context.method_25303(class_310.method_1551().field_1772, hint ? suggestion : text, x + 4, y + (height - 8) / 2, hint ? 0x808080 : 0xE0E0E0);
    }
}
