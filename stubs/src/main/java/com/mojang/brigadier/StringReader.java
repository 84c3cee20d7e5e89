// Stand-in for brigadier's StringReader: reads one space-separated word of a command at a time.
package com.mojang.brigadier;

public class StringReader {
    private final String input;
    private int cursor;

    public StringReader(String input) { this.input = input; }

    public boolean canRead() { return cursor < input.length(); }

    /** The next word, up to a space or the end. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && input.charAt(cursor) != ' ') cursor++;
        return input.substring(start, cursor);
    }

    public void skipSpaces() { while (canRead() && input.charAt(cursor) == ' ') cursor++; }
}
