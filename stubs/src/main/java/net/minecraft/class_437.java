// Stand-in for Minecraft's Screen (class_437): a title, a size and the widgets added to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Stand-in host helper: what setScreen does: sets the size and builds the widgets again. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        children.clear();
        focused = null;
        method_25426();
    }

    /** init. */
    protected void method_25426() {}

    /** addDrawableChild. */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** close. */
    public void method_25419() { field_22787.method_1507(null); }

    /** renderBackground. */
    public void method_25420(class_332 context) { context.method_25294(0, 0, field_22789, field_22790, 0xC0101010); }

    /** render: draws the children. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            if (child instanceof class_4068 d) d.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** setInitialFocus. */
    protected void method_48265(class_364 element) { focused = element; }

    /** Stand-in host helper: the widgets, in the order added. */
    public List<class_364> children() { return children; }

    /** Stand-in host helper: the focused widget, or null. */
    public class_364 focused() { return focused; }

    public class_2561 title() { return field_22785; }
}
