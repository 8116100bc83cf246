/*
 * Either builds a little-endian packet (no-argument constructor, the write methods, then
 * toByteArray) or reads one (the byte[] constructor and the read methods). The no-argument
 * instance has no input to read, and what the other writes never reaches its reads. Reads never
 * throw when data runs out; they give false or zeros instead.
 */
package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

// Little-endian writer, or reader over given bytes; reads past the end give zeros.
public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    public PacketWriter() {
        this.in = null;
    }

    public PacketWriter(byte[] data) {
        this.in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void writeByte(byte value) {
        this.out.write(value);
    }

    public void writeShort(int value) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so writeShort(0x1234) writes 34
        // then 12.
        this.out.write(value);
        this.out.write(value >>> 8);
    }

    public void writeInt(int value) {
        // Low half first: writeInt(0x01020304) writes 04 03 02 01.
        writeShort(value);
        writeShort(value >>> 16);
    }

    public void writeBytes(byte[] bytes) {
        this.out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return this.out.toByteArray();
    }

    public boolean readBoolean() {
        // At the end of the data it returns false instead of throwing.
        return this.in.hasRemaining() && this.in.get() != 0;
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        // Missing bytes stay zero: with 3 bytes left, readBytes(5) gives those 3 then 0 0. A
        // negative length throws.
        this.in.get(bytes, 0, Math.min(length, this.in.remaining()));
        return bytes;
    }

    public int readInt() {
        // With fewer than 4 bytes left it returns 0 and consumes nothing.
        return this.in.remaining() >= 4 ? this.in.getInt() : 0;
    }

    // The text of a trade reply body.
    public static String decodeString(byte[] data) {
        // Decodes as UTF-8; null in gives null out.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    // The field text of a decoded reply, without trailing NULs.
    public static String extractContent(String text) {
        int end = text.length();
        // Strips only trailing NULs, so NULs inside the text stay: "ab\0\0" gives "ab", and "\0\0"
        // gives "".
        while (end > 0 && text.charAt(end - 1) == '\0') {
            end--;
        }
        return text.substring(0, end);
    }
}
