// Stand-in for Minecraft's packet buffer (the game is not served here).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer with separate write and read positions, big-endian like the game's. */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf m_130070_(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // A string that is too long throws IllegalArgumentException in this stub, where the game's
        // buffer throws Netty's EncoderException.
        if (value.length() > 32767) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        }
        writeVarInt(utf8.length);
        write(utf8);
        return this;
    }

    public String m_130277_() {
        // No length limit is checked here, unlike the game's readUtf, which rejects a string
        // longer than 32767 characters with a DecoderException.
        int length = readVarInt();
        String value = new String(read(length), StandardCharsets.UTF_8);
        return value;
    }

    public FriendlyByteBuf writeInt(int value) {
        write(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public int readInt() {
        return ByteBuffer.wrap(read(4)).getInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        write(ByteBuffer.allocate(8).putDouble(value).array());
        return this;
    }

    public double readDouble() {
        return ByteBuffer.wrap(read(8)).getDouble();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        write(new byte[] {(byte) (value ? 1 : 0)});
        return this;
    }

    public boolean readBoolean() {
        return read(1)[0] != 0;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            write(new byte[] {(byte) ((value & 0x7F) | 0x80)});
            value >>>= 7;
        }
        write(new byte[] {(byte) value});
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = read(1)[0];
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    private void write(byte[] data) {
        if (writerIndex + data.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + data.length));
        }
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private byte[] read(int length) {
        if (readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
        byte[] data = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return data;
    }
}
