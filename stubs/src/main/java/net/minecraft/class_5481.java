// Stand-in for Minecraft's OrderedText (class_5481): one wrapped line of text.
package net.minecraft;

public interface class_5481 {
    String text();

    static class_5481 of(String text) { return () -> text; }
}
