package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a plain text resource one line at a time; each line is one item (a text or a decimal
 * number). A missing resource reads as empty.
 */
public class Reader {

    private Vector lines = new Vector();
    private int next;

    public Reader(String path) throws java.io.IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null)
            return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        String text = new String(out.toByteArray(), "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = text.substring(start, end);
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);
            lines.addElement(line);
            start = end + 1;
        }
    }

    public boolean isEmpty() {
        return lines.size() == 0;
    }

    public boolean hasMore() {
        return next < lines.size();
    }

    public String readLine() {
        return (String) lines.elementAt(next++);
    }

    /**
     * The next line as a decimal number.
     */
    public int readUnsigned() {
        return Integer.parseInt(readLine().trim());
    }

    /**
     * Other names the callers use for hasMore and readUnsigned.
     */
    public boolean hasNext() {
        return hasMore();
    }

    public int readInt() {
        return readUnsigned();
    }

    /**
     * Other names the callers use for UiUtil.appendString and UiUtil.appendLong.
     */
    public static StringBuffer append(StringBuffer target, String str) {
        return UiUtil.appendString(target, str);
    }

    public static StringBuffer append(StringBuffer target, long value) {
        return UiUtil.appendLong(target, value);
    }
}
