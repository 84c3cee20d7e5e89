// Stand-in for Minecraft's AlwaysSelectedEntryListWidget (class_4280): rows with one selected; every row is drawn (no scrolling).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> implements class_364, class_4068 {
    private static final int ROW_WIDTH = 220;
    private final List<E> entries = new ArrayList<>();
    private final int width, top, itemHeight;
    private E selected;

    public class_4280(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        this.width = width;
        this.top = top;
        this.itemHeight = itemHeight;
    }

    /** clearEntries: drops the selection too. */
    protected void method_25339() {
        entries.clear();
        selected = null;
    }

    /** addEntry: returns its index. */
    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    /** children. */
    public List<E> method_25396() { return entries; }

    /** setSelected. */
    public void method_25313(E entry) { selected = entry; }

    /** getSelectedOrNull. */
    public E method_25334() { return selected; }

    /** getFocused, as an element. */
    public class_364 method_25399() { return selected; }

    /** getFocused. */
    public E method_25336() { return selected; }

    /** Stand-in host helper: a left click on row index. */
    public boolean clickRow(int index) {
        if (index < 0 || index >= entries.size()) return false;
        return entries.get(index).method_25402(rowLeft() + 10, rowTop(index) + 2, 0);
    }

    private int rowLeft() { return width / 2 - ROW_WIDTH / 2; }
    private int rowTop(int index) { return top + 4 + index * itemHeight; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).method_25343(context, i, rowTop(i), rowLeft(), ROW_WIDTH, itemHeight - 4, mouseX, mouseY, false, delta);
        }
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        /** getNarration. */
        public abstract class_2561 method_37006();

        /** render(context, index, y, x, width, height, mouseX, mouseY, hovered, delta). */
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float delta);
    }
}
