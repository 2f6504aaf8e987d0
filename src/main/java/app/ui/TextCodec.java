package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The string field of a packet: an unsigned short byte count, then the text in UTF-8.
 */
public class TextCodec {

    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }
}
