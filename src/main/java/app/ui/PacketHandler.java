package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import work.main.GameController;

/**
 * The account channel over HTTP. One exchange posts every queued request packet in one body (a
 * count byte, then each packet behind a big-endian two-byte size that counts the two size bytes)
 * and hands the reply, which has the same layout, to owner.readState. On the CMWAP choice
 * (GameController.proxyMode false) the url is the carrier gateway, and X-Online-Host names the
 * account server from connect_b.o.
 */
public class PacketHandler extends Config {

    /**
     * The account server's flags for this login (reply header "flags"); bit 0x2 asks for packet
     * 1074 once a player exists.
     */
    public static int loginFlags;

    private HttpConnection connection;

    /**
     * Reads exactly payload.length bytes.
     */
    public static void readPayload(DataInputStream in, byte[] payload) throws IOException {
        in.readFully(payload);
    }

    /**
     * One received packet as a stream for PacketDispatcher.dispatch.
     */
    public static DataInputStream parse(byte[] payload) {
        return new DataInputStream(new ByteArrayInputStream(payload));
    }

    public void run() {
        try {
            byte[] body;
            while ((body = nextBatch()) != null)
                exchange(body);
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Posts what is queued.
     */
    public void flush() {
        start();
    }

    protected void closeConnection() {
        HttpConnection c = this.connection;
        this.connection = null;
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The queued packets (at most 255) framed as one request body, or null, which ends the worker,
     * when nothing is queued or the worker was let go.
     */
    private synchronized byte[] nextBatch() throws IOException {
        if (!isWorker() || this.outgoing.size() == 0) {
            endWork();
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        int count = this.outgoing.size() < 255 ? this.outgoing.size() : 255;
        body.writeByte(count);
        for (int i = 0; i < count; i++) {
            byte[] payload = take();
            body.writeShort(payload.length + 2);
            body.write(payload);
        }
        return bytes.toByteArray();
    }

    private void exchange(byte[] body) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
        this.connection = c;
        try {
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            if (!GameController.proxyMode)
                c.setRequestProperty("X-Online-Host", GameController.buildServerUrl("", false));
            c.setRequestProperty("session", Integer.toString(sessionId));
            c.setRequestProperty("sequence", Integer.toString(++sequence));
            OutputStream out = c.openOutputStream();
            out.write(body);
            out.close();
            int code = c.getResponseCode();
            if (code != HttpConnection.HTTP_OK)
                throw new IOException("HTTP " + code);
            String header = c.getHeaderField("session");
            if (header != null)
                sessionId = Integer.parseInt(header);
            header = c.getHeaderField("flags");
            if (header != null)
                loginFlags = Integer.parseInt(header);
            DataInputStream in = c.openDataInputStream();
            try {
                this.owner.readState(in);
            } finally {
                in.close();
            }
        } finally {
            if (this.connection == c)
                this.connection = null;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
