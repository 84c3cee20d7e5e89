// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled box that runs its action when pressed.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    private final int x, y, width, height;
    private final class_4241 onPress;
    private class_2561 message;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message; this.onPress = onPress;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /** builder(message, onPress). */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** setMessage. */
    public void method_25355(class_2561 message) { this.message = message; }

    /** getMessage. */
    public class_2561 method_25369() { return message; }

    /** Stand-in host helper: a left click on the button. */
    public void press() { onPress.onPress(this); }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Ignores the mouse position and any active or visible state and plays no sound, where
        // Minecraft's button takes only clicks inside its bounds while active.
        if (button != 0) return false;
        press();
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF6F6F6F);
        context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        /** dimensions(x, y, width, height). */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        /** build. */
        public class_4185 method_46431() { return new class_4185(message, onPress, x, y, width, height); }
    }
}
