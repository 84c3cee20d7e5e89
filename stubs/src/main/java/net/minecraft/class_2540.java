// Stand-in for Minecraft's PacketByteBuf (class_2540): var-ints, strings, identifiers and booleans over a netty buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    /** writeVarInt: 7 bits a byte, low bits first. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    /** readVarInt. */
    public int method_10816() {
        int value = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeString(s, maxLength). */
    public class_2540 method_10788(String s, int maxLength) {
        // Failure here is a plain RuntimeException, where the game's buffer throws netty's
        // EncoderException; the string read checks below likewise skip its DecoderException.
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readString(maxLength). */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public class_2540 method_10812(class_2960 id) { return method_10788(id.toString(), 32767); }

    public class_2960 method_10810() {
        String s = method_10800(32767);
        class_2960 id = class_2960.method_12829(s);
        if (id == null) throw new RuntimeException("Not a valid resource location: " + s);
        return id;
    }

    public class_2540 writeBoolean(boolean b) {
        buf.writeBoolean(b);
        return this;
    }

    public boolean readBoolean() { return buf.readBoolean(); }

    /** Stand-in host helper: a copy of the unread bytes, as the other side receives them. */
    public class_2540 copy() { return new class_2540(Unpooled.copiedBuffer(buf)); }
}
