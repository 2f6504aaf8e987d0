/*
 * Starts a local server process from stubs/StandInServer.java, reads the HTTP port it prints and
 * drains the rest of its output, then drives the real handlers against it. Owner is the listener
 * both handlers report to and queues each packet it receives as a list of decoded fields. The
 * first test logs in over HTTP (1077, then 1051), takes the socket address and keys from the 1052
 * reply and expects 1080 on the game socket. The second sends two 1009 requests in one HTTP body
 * and checks which of them is answered.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import work.constants.Listener;
import work.entity.BattleUnit;
import work.main.GameController;
import work.widget.Widget;

/**
 * The two connection handlers against the stand-in server (stubs/StandInServer.java, started
 * here with stubs/replies.txt): the login path from the HTTP account channel to the game socket,
 * and the request framing the stand-in decodes.
 */
public class ConnectionTest {

    private static Process server;
    private static int httpPort;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // The server script runs with the java binary of the JVM running the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Port 0 lets the server choose free ports; stderr is merged so that a startup error
        // becomes the line checked below.
        server = new ProcessBuilder(java, "stubs/StandInServer.java", "--http-port", "0", "--socket-port", "0",
                "--replies", "stubs/replies.txt").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening http "))
            throw new IOException("stand-in did not start: " + line);
        // The first line looks like "listening http 51234", so the third word is the port.
        httpPort = Integer.parseInt(line.split(" ")[2]);
        // The stand-in logs every request; the log is drained so that it never blocks.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        GameController.proxyMode = true;
    }

    @AfterClass
    public static void stopStandIn() {
        // The child process is ended so that it does not outlive the test run.
        if (server != null)
            server.destroy();
    }

    /** Receives what a handler hands over: a count byte and sized packets (HTTP) or one packet. */
    private static final class Owner implements Listener {
        final BlockingQueue<List<Object>> packets = new LinkedBlockingQueue<List<Object>>();
        /**
         * True for HTTP bodies (a count byte, then size-prefixed packets); false for the socket,
         * where each readState call carries one packet. Volatile so the test thread's change is
         * seen by the thread that calls readState.
         */
        volatile boolean multiPacket = true;

        public void readState(DataInputStream in) throws IOException {
            if (!multiPacket) {
                packets.add(fields(in));
                return;
            }
            // A size prefix counts its own 2 bytes, so a size of 30 leaves a 28-byte payload; at
            // end of stream read() gives -1 and the loop reads nothing.
            int count = in.read();
            for (int i = 0; i < count; i++) {
                byte[] payload = new byte[in.readUnsignedShort() - 2];
                PacketHandler.readPayload(in, payload);
                packets.add(fields(PacketHandler.parse(payload)));
            }
        }

        /** The opcode, then the tagged fields as Integer, String or byte[]. */
        private static List<Object> fields(DataInputStream in) throws IOException {
            List<Object> f = new ArrayList<Object>();
            f.add(Integer.valueOf(in.readShort()));
            int tag;
            // Fields run to the end of the stream; an unknown tag throws, so a framing mismatch
            // fails the test instead of giving wrong values.
            while ((tag = in.read()) != -1) {
                if (tag == 1 || tag == 3)
                    f.add(Integer.valueOf(in.readShort()));
                else if (tag == 2)
                    f.add(Integer.valueOf(in.readByte()));
                else if (tag == 4 || tag == 5)
                    f.add(Integer.valueOf(in.readInt()));
                else if (tag == 6)
                    f.add(in.readUTF());
                else if (tag == 7) {
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    f.add(b);
                } else
                    throw new IOException("tag " + tag);
            }
            return f;
        }

        List<Object> next() throws InterruptedException {
            // Waits up to 10 seconds; a null result fails with a message instead of hanging.
            List<Object> p = packets.poll(10, TimeUnit.SECONDS);
            assertNotNull("no packet arrived", p);
            return p;
        }

        public void onMessage(String message, int status) {
            // A message from a handler is queued as a one-element list, so next() returns it and
            // the assertion on the opcode fails.
            packets.add(java.util.Collections.<Object>singletonList(message));
        }

        public void reset() {
        }

        public void onEntryAdded(int idx, Widget w) {
        }

        public void onEntryRemoved(int idx, Widget w) {
        }

        public void onPageSelected(BattleUnit battleUnit, int page, boolean skipped) {
        }
    }

    @Test
    public void logsInOverHttpThenReceivesTheRoleListOnTheSocket() throws Exception {
        Owner owner = new Owner();
        PacketHandler account = new PacketHandler();
        account.owner = owner;
        account.url = "http://127.0.0.1:" + httpPort;
        // Set to 0 so that the later check for 1 shows the value came from this reply.
        Config.sessionId = 0;

        PacketWriter hello = new PacketWriter();
        hello.setCommand(1077);
        hello.writeInt(107);
        hello.writeString("test");
        hello.writeByte(0);
        hello.writeString("");
        // handle only adds the request; start sends the collected requests to the URL.
        account.handle(hello.toBytes());
        account.start();
        List<Object> servers = owner.next();
        assertEquals(Integer.valueOf(1077), servers.get(0));
        // Field 5 of the server list is the server name, sent back in the login request.
        assertEquals("local", servers.get(5));
        assertEquals(1, Config.sessionId);

        PacketWriter login = new PacketWriter();
        login.setCommand(1051);
        login.writeString("account");
        login.writeString("password");
        login.writeString((String) servers.get(5));
        login.writeInt(1);
        login.writeByte(1);
        account.handle(login.toBytes());
        account.start();
        // The 1052 reply carries the values used below: fields 1 and 2 echoed back, 3 the port, 4
        // the host, 5 and 6 the two key bytes.
        List<Object> game = owner.next();
        assertEquals(Integer.valueOf(1052), game.get(0));
        account.close();
        // The HTTP handler is closed and reset before the test moves on to the socket.
        account.reset();

        // As packet 1052 does: the socket address and keys, then 1052 back as the first packet.
        owner.multiPacket = false;
        SecondaryHandler socket = new SecondaryHandler();
        socket.owner = owner;
        socket.reset();
        socket.prepare();
        socket.url = "socket://" + game.get(4) + ":" + game.get(3);
        socket.keys[0] = ((Integer) game.get(5)).byteValue();
        socket.keys[1] = ((Integer) game.get(6)).byteValue();
        PacketWriter first = new PacketWriter();
        first.setCommand(1052);
        first.writeInt(((Integer) game.get(1)).intValue());
        first.writeInt(((Integer) game.get(2)).intValue());
        first.writeByte(0);
        first.writeShort(0);
        socket.handle(first.toBytes());
        socket.state |= 0x1;
        socket.start();
        try {
            List<Object> roles = owner.next();
            // The role list as stubs/replies.txt defines it: 1080 with the values checked below.
            assertEquals(Integer.valueOf(1080), roles.get(0));
            assertEquals(Integer.valueOf(1), roles.get(1));
            assertEquals(Integer.valueOf(20001), roles.get(2));
            assertEquals("local", roles.get(7));
        } finally {
            // Runs even when an assertion fails, so the socket handler does not stay active after
            // the test.
            socket.reset();
        }
    }

    @Test
    public void requestsOfOneBatchAreDecodedFieldByField() throws Exception {
        Owner owner = new Owner();
        PacketHandler account = new PacketHandler();
        account.owner = owner;
        account.url = "http://127.0.0.1:" + httpPort;
        // Two 1009 requests in one body, as PacketDispatcher.sendCommand writes them; only the one
        // with sub-command 137 in its first field has replies (28, an item moved, has none).
        int[] ops = {28, 137};
        // Each request gets its own handle call, and both go out in the one body sent by start.
        for (int k = 0; k < ops.length; k++) {
            PacketWriter ready = new PacketWriter();
            ready.setCommand(1009);
            ready.add(new ShortValue((short) ops[k]));
            ready.add(new IntValue(20001));
            ready.add(new IntValue(0));
            account.handle(ready.toBytes());
        }
        account.start();
        List<Object> p = owner.next();
        assertEquals(Integer.valueOf(1407), p.get(0));
        // Packets before 1010 are skipped.
        while (((Integer) p.get(0)).intValue() != 1010)
            p = owner.next();
        // Field 7 of 1010 holds 137, so this reply answers the second request.
        assertEquals(Integer.valueOf(137), p.get(7));
        // No further packet within 500 ms: the request with sub-command 28 drew no reply.
        assertNull(owner.packets.poll(500, TimeUnit.MILLISECONDS));
    }
}
