package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds one request packet in the layout of received ones: a big-endian short opcode, then one
 * tagged field after another (tag 1 short, 2 byte, 4 int, 5 id, 6 string as a two-byte UTF-8
 * length and the bytes).
 */
public class PacketWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private final DataOutputStream out = new DataOutputStream(this.bytes);

    /**
     * Starts a new packet with the opcode.
     */
    public void setCommand(int command) {
        this.bytes.reset();
        try {
            this.out.writeShort(command);
        } catch (IOException ignored) {
        }
    }

    public void writeShort(int value) {
        try {
            this.out.writeByte(1);
            this.out.writeShort(value);
        } catch (IOException ignored) {
        }
    }

    public void writeByte(int value) {
        try {
            this.out.writeByte(2);
            this.out.writeByte(value);
        } catch (IOException ignored) {
        }
    }

    public void writeInt(int value) {
        try {
            this.out.writeByte(4);
            this.out.writeInt(value);
        } catch (IOException ignored) {
        }
    }

    public void writeString(String value) {
        try {
            this.out.writeByte(6);
            this.out.writeUTF(value);
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes a value as the field its type stands for; an IdHolder's long goes out as a four-byte
     * id (tag 5).
     */
    public void add(Value value) {
        if (value instanceof ShortValue) {
            writeShort(((ShortValue) value).value);
        } else if (value instanceof ByteValue) {
            writeByte(((ByteValue) value).value);
        } else if (value instanceof BoolValue) {
            writeByte(value.intValue());
        } else if (value instanceof IdHolder) {
            try {
                this.out.writeByte(5);
                this.out.writeInt((int) ((IdHolder) value).value);
            } catch (IOException ignored) {
            }
        } else if (value instanceof StringValue) {
            writeString(value.toString());
        } else {
            writeInt(value.intValue());
        }
    }

    public byte[] toBytes() {
        return this.bytes.toByteArray();
    }
}
