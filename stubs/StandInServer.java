/*
 * Stand-in game server for local runs and tests: a plain program, not the game's server. It
 * listens on 127.0.0.1 for the client's two channels and answers each request packet with the
 * reply packets that the reply file (stubs/replies.txt) lists for it; it keeps no game state.
 *
 *   account channel  HTTP POST, default port 5911 (connect_b.o and the "gateway" setting point here)
 *   game channel     socket, default port 5912 (announced to the client in packet 1052)
 *
 * Framing, both directions: a packet is a big-endian short opcode, then tagged fields (tag 1 or 3
 * short, 2 byte, 4 or 5 int, 6 string as a two-byte length and UTF-8, 7 a two-byte length and raw
 * bytes). Over HTTP a body is a count byte, then each packet behind a two-byte size that counts
 * the two size bytes. On the socket each packet travels alone behind the same size, its payload
 * XORed with the two key bytes of the last 1052 reply (byte i with key i % 2).
 *
 * Start (JDK 11 or later, from the project directory):
 *   java stubs/StandInServer.java [--http-port 5911] [--socket-port 5912] [--replies stubs/replies.txt]
 * Port 0 picks a free port; the line "listening http <port> socket <port>" tells which.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** One field of a packet: its tag and its value (Integer, String or byte[]). */
    static final class Field {
        final int tag;
        final Object value;

        Field(int tag, Object value) {
            this.tag = tag;
            this.value = value;
        }

        public String toString() {
            switch (tag) {
                case 1: case 3: return "s:" + value;
                case 2: return "b:" + value;
                case 4: return "i:" + value;
                case 5: return "id:" + value;
                case 6: return "\"" + value + "\"";
                default: return "x:(" + ((byte[]) value).length + " bytes)";
            }
        }
    }

    /** A request pattern (opcode and field conditions) and the reply lines it answers with. */
    static final class Rule {
        final int op;
        final Map<Integer, String> conditions = new LinkedHashMap<>();
        final List<String> replies = new ArrayList<>();
        /** "http" or "socket" when the pattern holds for one channel only, else null. */
        String channel;
        /** The user id when the pattern holds for one user's socket only, else null. */
        String user;

        Rule(int op) {
            this.op = op;
        }

        boolean matches(int requestOp, List<Field> fields) {
            if (requestOp != op)
                return false;
            for (Map.Entry<Integer, String> c : conditions.entrySet()) {
                int i = c.getKey();
                if (i >= fields.size() || !("|" + c.getValue() + "|").contains("|" + fields.get(i).value + "|"))
                    return false;
            }
            return true;
        }
    }

    private final List<Rule> rules = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int socketPort;
    private volatile byte[] keys = new byte[2];
    /** The fields of the request being answered, for $<index> in its reply lines. */
    private final ThreadLocal<List<Field>> request = new ThreadLocal<>();
    /** The user of the socket being served: field 1 of its first packet 1052. */
    private final ThreadLocal<Object> user = new ThreadLocal<>();

    public static void main(String[] args) throws Exception {
        int httpPort = 5911;
        int socketPort = 5912;
        String replies = "stubs/replies.txt";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port"))
                httpPort = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--socket-port"))
                socketPort = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--replies"))
                replies = args[i + 1];
            else
                throw new IllegalArgumentException("unknown option " + args[i]);
        }
        new StandInServer().run(httpPort, socketPort, replies);
    }

    void run(int httpPort, int socketPort, String replyFile) throws IOException {
        load(replyFile);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket game = new ServerSocket(socketPort, 50, local);
        this.socketPort = game.getLocalPort();
        HttpServer account = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        account.createContext("/", this::serveHttp);
        account.start();
        System.out.println("listening http " + account.getAddress().getPort() + " socket " + this.socketPort);
        System.out.flush();
        while (true) {
            Socket s = game.accept();
            Thread t = new Thread(() -> serveSocket(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // ---- reply file ----

    /*
     * Lines starting with # are comments. "@header <name> <value>" adds a header to every HTTP
     * reply. A line at the left margin is a request pattern: an opcode, then optional conditions
     * <index>=<value> on the request's fields. The indented lines under it are the reply packets,
     * in order: an opcode, then fields b:<n> s:<n> i:<n> id:<n> "<text>" x:<hex>[*<count>].
     * A condition <index>=<a>|<b> takes any of the values; $<index> in a reply line stands for the
     * request's field <index> (as <n> its number, alone its text).
     * A condition "http" or "socket" limits the pattern to that channel, "user=<n>" to the socket
     * of that user (the user id its first packet 1052 carried).
     * The first pattern that matches a request answers it; one with no reply lines answers nothing.
     */
    private void load(String path) throws IOException {
        Rule rule = null;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#"))
                continue;
            if (t.startsWith("@header ")) {
                String[] p = t.split("\\s+", 3);
                headers.put(p[1], p[2]);
            } else if (!Character.isWhitespace(line.charAt(0))) {
                List<String> tokens = tokens(t);
                rule = new Rule(Integer.parseInt(tokens.get(0)));
                for (int i = 1; i < tokens.size(); i++) {
                    if (tokens.get(i).equals("http") || tokens.get(i).equals("socket")) {
                        rule.channel = tokens.get(i);
                        continue;
                    }
                    if (tokens.get(i).startsWith("user=")) {
                        rule.user = tokens.get(i).substring(5);
                        continue;
                    }
                    String[] c = tokens.get(i).split("=", 2);
                    rule.conditions.put(Integer.valueOf(c[0]), unquote(c[1]));
                }
                rules.add(rule);
            } else {
                if (rule == null)
                    throw new IOException("reply line before any request line: " + line);
                rule.replies.add(t);
            }
        }
    }

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            boolean quoted = false;
            while (i < line.length() && (quoted || !Character.isWhitespace(line.charAt(i)))) {
                if (line.charAt(i) == '"')
                    quoted = !quoted;
                i++;
            }
            out.add(line.substring(start, i));
        }
        return out;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private int number(String s) {
        if (s.equals("$socketPort"))
            return socketPort;
        if (s.startsWith("$"))
            return (Integer) request.get().get(Integer.parseInt(s.substring(1))).value;
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    /** One reply line as a packet: opcode and encoded fields. */
    private byte[] encode(String line) throws IOException {
        List<String> tokens = tokens(line);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(Integer.parseInt(tokens.get(0)));
        for (int i = 1; i < tokens.size(); i++) {
            String t = tokens.get(i);
            if (t.startsWith("\"")) {
                out.writeByte(6);
                out.writeUTF(unquote(t));
            } else if (t.startsWith("b:")) {
                out.writeByte(2);
                out.writeByte(number(t.substring(2)));
            } else if (t.startsWith("s:")) {
                out.writeByte(1);
                out.writeShort(number(t.substring(2)));
            } else if (t.startsWith("i:")) {
                out.writeByte(4);
                out.writeInt(number(t.substring(2)));
            } else if (t.startsWith("id:")) {
                out.writeByte(5);
                out.writeInt(number(t.substring(3)));
            } else if (t.startsWith("x:")) {
                String[] p = t.substring(2).split("\\*", 2);
                int count = p.length > 1 ? number(p[1]) : 1;
                byte[] unit = new byte[p[0].length() / 2];
                for (int k = 0; k < unit.length; k++)
                    unit[k] = (byte) Integer.parseInt(p[0].substring(2 * k, 2 * k + 2), 16);
                out.writeByte(7);
                out.writeShort(unit.length * count);
                for (int k = 0; k < count; k++)
                    out.write(unit);
            } else if (t.startsWith("$")) {
                out.writeByte(6);
                out.writeUTF(String.valueOf(request.get().get(Integer.parseInt(t.substring(1))).value));
            } else {
                throw new IOException("bad field " + t + " in: " + line);
            }
        }
        return bytes.toByteArray();
    }

    // ---- packets ----

    private static List<Field> decode(DataInputStream in) throws IOException {
        List<Field> fields = new ArrayList<>();
        int tag;
        while ((tag = in.read()) != -1 && tag != 0xFF) {
            switch (tag) {
                case 1: case 3: fields.add(new Field(tag, (int) in.readShort())); break;
                case 2: fields.add(new Field(tag, (int) in.readByte())); break;
                case 4: case 5: fields.add(new Field(tag, in.readInt())); break;
                case 6: fields.add(new Field(tag, in.readUTF())); break;
                case 7: {
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    fields.add(new Field(tag, b));
                    break;
                }
                default: throw new IOException("unknown tag " + tag);
            }
        }
        return fields;
    }

    /** The reply packets for one request packet. */
    private List<byte[]> answer(String channel, byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        int op = in.readShort();
        List<Field> fields = decode(in);
        request.set(fields);
        if (op == 1052 && channel.equals("socket") && fields.size() > 1)
            user.set(fields.get(1).value);
        List<byte[]> out = new ArrayList<>();
        Rule rule = null;
        for (Rule r : rules) {
            if ((r.channel == null || r.channel.equals(channel))
                    && (r.user == null || r.user.equals(String.valueOf(user.get()))) && r.matches(op, fields)) {
                rule = r;
                break;
            }
        }
        StringBuilder log = new StringBuilder(channel + " " + op + " " + fields + " ->");
        if (rule == null) {
            log.append(" (no rule)");
        } else {
            for (String line : rule.replies) {
                byte[] packet = encode(line);
                out.add(packet);
                log.append(' ').append(line.split("\\s+", 2)[0]);
                if (((packet[0] & 0xFF) << 8 | (packet[1] & 0xFF)) == 1052)
                    takeKeys(packet);
            }
        }
        System.out.println(log);
        System.out.flush();
        return out;
    }

    /** The socket keys become the two byte fields at index 4 and 5 of the 1052 reply sent. */
    private void takeKeys(byte[] packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        in.readShort();
        List<Field> f = decode(in);
        if (f.size() > 5)
            keys = new byte[] {((Integer) f.get(4).value).byteValue(), ((Integer) f.get(5).value).byteValue()};
    }

    private static void framed(DataOutputStream out, byte[] payload) throws IOException {
        out.writeShort(payload.length + 2);
        out.write(payload);
    }

    private static byte[] unframe(DataInputStream in) throws IOException {
        int size = in.readUnsignedShort();
        if (size < 2)
            throw new IOException("invalid packet size " + size);
        byte[] payload = new byte[size - 2];
        in.readFully(payload);
        return payload;
    }

    private static void mask(byte[] payload, byte[] k) {
        for (int i = 0; i < payload.length; i++)
            payload[i] ^= k[i & 1];
    }

    // ---- channels ----

    private void serveHttp(HttpExchange exchange) throws IOException {
        try {
            List<byte[]> replies = new ArrayList<>();
            if (exchange.getRequestMethod().equals("POST")) {
                DataInputStream in = new DataInputStream(exchange.getRequestBody());
                int count = in.read();
                for (int i = 0; i < count; i++)
                    replies.addAll(answer("http", unframe(in)));
            }
            String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
            if (host != null)
                System.out.println("http via gateway for " + host);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bytes);
            int n = Math.min(replies.size(), 255);
            body.writeByte(n);
            for (int i = 0; i < n; i++)
                framed(body, replies.get(i));
            for (Map.Entry<String, String> h : headers.entrySet())
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.size());
            OutputStream out = exchange.getResponseBody();
            out.write(bytes.toByteArray());
            out.close();
        } catch (IOException e) {
            System.out.println("http error: " + e);
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private void serveSocket(Socket socket) {
        System.out.println("socket connected from " + socket.getRemoteSocketAddress());
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] payload = unframe(in);
                byte[] k = keys;
                mask(payload, k);
                for (byte[] reply : answer("socket", payload)) {
                    byte[] masked = reply.clone();
                    mask(masked, k);
                    framed(out, masked);
                }
                out.flush();
            }
        } catch (EOFException e) {
            System.out.println("socket closed");
        } catch (IOException e) {
            System.out.println("socket error: " + e);
        }
    }
}
