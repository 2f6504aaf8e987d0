package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The game channel on the socket:// address from packet 1052. Each packet travels behind a
 * big-endian two-byte size that counts the two size bytes; its payload is XORed with the two key
 * bytes of 1052 in turn (byte i with keys[i % 2]), both ways. Every received packet is handed to
 * owner.readState on its own.
 */
public class SecondaryHandler extends Config {

    private StreamConnection connection;

    private DataInputStream in;

    private DataOutputStream out;

    private final Object writeLock = new Object();

    /**
     * Queues one request packet and writes it at once when connected.
     */
    public void handle(byte[] payload) {
        super.handle(payload);
        flush();
    }

    public void run() {
        try {
            DataInputStream input = connect();
            flush();
            while (input != null && isWorker()) {
                int size = input.readUnsignedShort();
                if (size < 2)
                    throw new IOException("Invalid packet size: " + size);
                byte[] payload = new byte[size - 2];
                PacketHandler.readPayload(input, payload);
                mask(payload);
                this.owner.readState(PacketHandler.parse(payload));
            }
        } catch (Exception e) {
            fail(e);
        }
        endWork();
    }

    /**
     * Writes the queued packets if the socket is open.
     */
    public void flush() {
        synchronized (this.writeLock) {
            if (this.out == null)
                return;
            try {
                byte[] payload;
                while ((payload = take()) != null) {
                    byte[] masked = new byte[payload.length];
                    System.arraycopy(payload, 0, masked, 0, payload.length);
                    mask(masked);
                    this.out.writeShort(masked.length + 2);
                    this.out.write(masked);
                }
                this.out.flush();
            } catch (IOException e) {
                failed(e);
            }
        }
    }

    protected void closeConnection() {
        StreamConnection c;
        synchronized (this.writeLock) {
            c = this.connection;
            this.connection = null;
            if (this.in != null) {
                try {
                    this.in.close();
                } catch (IOException ignored) {
                }
                this.in = null;
            }
            if (this.out != null) {
                try {
                    this.out.close();
                } catch (IOException ignored) {
                }
                this.out = null;
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Opens the socket; returns its input, or null when the worker was let go meanwhile.
     */
    private DataInputStream connect() throws IOException {
        StreamConnection c = (StreamConnection) Connector.open(this.url, Connector.READ_WRITE);
        DataInputStream input = c.openDataInputStream();
        DataOutputStream output = c.openDataOutputStream();
        synchronized (this.writeLock) {
            if (isWorker()) {
                this.connection = c;
                this.in = input;
                this.out = output;
                return input;
            }
        }
        input.close();
        output.close();
        c.close();
        return null;
    }

    private void mask(byte[] payload) {
        byte[] k = this.keys;
        if (k == null)
            return;
        for (int i = 0; i < payload.length; i++)
            payload[i] ^= k[i & 1];
    }
}
