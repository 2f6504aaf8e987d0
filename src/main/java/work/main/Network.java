package work.main;

import app.ui.PacketWriter;
import app.ui.Value;

import java.util.Vector;

/**
 * The packet endpoint of the game. send() writes one request packet, its values as tagged fields,
 * on the game socket. The one instance also holds the fields of the packet being dispatched:
 * PacketDispatcher.dispatch fills values, and the handlers read them by position, counted over
 * all fields in arrival order.
 */
public class Network {

    private static Network instance;

    /**
     * The fields of the packet being dispatched: ShortValue, ByteValue, IntValue, LabelValue, or
     * byte[] for a tag-7 field.
     */
    public Vector values = new Vector();

    /**
     * Other names the handlers use for values: the same list.
     */
    public Vector fields = values, items = values;

    /**
     * Another name the callers use for values.
     */
    public Vector attributes = values;

    public static Network getInstance() {
        if (instance == null)
            instance = new Network();
        return instance;
    }

    public void clear() {
        this.values.removeAllElements();
    }

    public byte readByte(int index) {
        return (byte) ((Value) this.values.elementAt(index)).intValue();
    }

    public short readShort(int index) {
        return (short) ((Value) this.values.elementAt(index)).intValue();
    }

    public int readInt(int index) {
        return ((Value) this.values.elementAt(index)).intValue();
    }

    public String readString(int index) {
        return this.values.elementAt(index).toString();
    }

    /*
     * Other names the handlers use for the readers above.
     */

    public byte getByte(int index) {
        return readByte(index);
    }

    public short getShort(int index) {
        return readShort(index);
    }

    public int getInt(int index) {
        return readInt(index);
    }

    public String getString(int index) {
        return readString(index);
    }

    /**
     * A tag-7 field (map layers, images).
     */
    public byte[] readEntity(int index) {
        return (byte[]) this.values.elementAt(index);
    }

    public static void send(int command) {
        send(command, new Value[0]);
    }

    public static void send(int command, Value a) {
        send(command, new Value[] {a});
    }

    public static void send(int command, Value a, Value b) {
        send(command, new Value[] {a, b});
    }

    public static void send(int command, Value a, Value b, Value c) {
        send(command, new Value[] {a, b, c});
    }

    public static void send(int command, Value a, Value b, Value c, Value d) {
        send(command, new Value[] {a, b, c, d});
    }

    public static void send(int command, Value a, Value b, Value c, Value d, Value e) {
        send(command, new Value[] {a, b, c, d, e});
    }

    public static void send(int command, Value a, Value b, Value c, Value d, Value e, Value f) {
        send(command, new Value[] {a, b, c, d, e, f});
    }

    public static void send(int command, Value a, Value b, Value c, Value d, Value e, Value f, Value g) {
        send(command, new Value[] {a, b, c, d, e, f, g});
    }

    public static void send(int command, Value a, Value b, Value c, Value d, Value e, Value f, Value g, Value h) {
        send(command, new Value[] {a, b, c, d, e, f, g, h});
    }

    /**
     * Writes the packet and hands it to the game socket.
     */
    private static void send(int command, Value[] fields) {
        PacketWriter writer = new PacketWriter();
        writer.setCommand(command);
        for (int i = 0; i < fields.length; i++)
            writer.add(fields[i]);
        GameController.getInstance().sendToSecondary(writer.toBytes());
    }
}
