/*
 * Static helpers for a phone game screen built on the MIDP Graphics API. Clip handling, frames,
 * buttons, text, bars and map markers are drawn from shared static state: one saved clip slot, a
 * cached stripe image, digit and corner sprites, and the screen size read from Display. Many
 * drawing methods reset the clip to the full screen when they finish instead of restoring the
 * caller's clip, so callers should re-apply their own clip afterwards. Other helpers read
 * length-prefixed or XOR-masked resource bytes, pack big-endian integers, check input strings,
 * write login and settings records through PhoneRecord, and expand '$' placeholders in message
 * templates.
 */
package app.ui;

import app.pathfinding.NodeList;
import app.pathfinding.PathNode;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.entity.Unit;
import work.main.Display;
import work.main.GameScreen;
import work.main.MenuScreen;
import work.main.Network;
import work.main.PetMenuScreen;

// 界面绘制与数据处理的工具方法
public final class UiUtil {
    // 类加载时的系统时间（毫秒）
    public static long startTime = System.currentTimeMillis();
    // 默认字体高度
    public static int fontHeight;

    static {
        UiUtil.fontHeight = GameText.defaultFont.getHeight();
    }
    /**
     * One shared slot for the clip rectangle; saveClip overwrites it, so a second saveClip before
     * restoreClip loses the first saved clip. Values are cut to short.
     */
    private static short savedClipX;
    private static short savedClipY;
    private static short savedClipWidth;
    private static short savedClipHeight;
    /**
     * Cached stripe tile used by drawStripedBackground; it is rebuilt when a wider row is needed.
     */
    private static Image stripeImage = null;
    private static boolean stripesEnabled;

    static {
        UiUtil.stripesEnabled = true;
    }
    private static Random random = new Random();
    public static Sprite digitSprites = new Sprite(5560507, 0);
    /**
     * Stays null until initCornerSprite runs; drawFrame skips its corners while it is null.
     */
    private static Sprite cornerSprite = null;

    /**
     * Stores the current clip in the single shared slot for a later restoreClip; nested
     * save/restore pairs are not supported.
     */
    public static void saveClip(Graphics g) {
        savedClipX = (short)g.getClipX();
        savedClipY = (short)g.getClipY();
        savedClipWidth = (short)g.getClipWidth();
        savedClipHeight = (short)g.getClipHeight();
    }

    /**
     * Sets the clip to the whole screen, not to the saved clip.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    public static void restoreClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Frames sit side by side in one strip image, each frameWidth wide and as tall as the image,
     * so regionIndex 3 with frameWidth 16 reads source x 48. Anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    public static void drawImageRegion(Graphics g, Image img, int logicX, int logicY, int regionIndex, int frameWidth, int transform) {
        app.sprite.Sprite.drawRegion(g, img, regionIndex * frameWidth, 0, frameWidth, img.getHeight(), transform, logicX, logicY, 20);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 20);
    }

    /**
     * Accepts only ASCII letters, digits and spaces; an empty string passes, and a null string
     * throws inside the try and gives false.
     */
    public static boolean isAlphanumeric(String s) {
        int index = 0;
        try {
            int len = s.length();
            while (index < len) {
                char ch = s.charAt(index);
                if (ch == ' ' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                    ++index;
                    continue;
                }

                return false;
            }

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmail(String s) {
        int atIndex = 0;
        try {
            atIndex = s.indexOf("@");
            String domain = null;
            // If '@' falls after the start of the ending, the later substring throws and the catch
            // returns false.
            if (atIndex != -1 && UiUtil.isAlphanumeric(s.substring(0, atIndex))) {
                if (s.endsWith(".com")) {
                    domain = s.substring(atIndex + 1, s.length() - 4);
                }
                else {
                    if (!s.endsWith(".cn")) {
                        return false;
                    }

                    domain = s.substring(atIndex + 1, s.length() - 3);
                }

                if (UiUtil.isAlphanumeric(domain)) {
                    return true;
                }
            }

            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Two modes. With a stream and no data, it reads a header of length bytes, reads the
     * big-endian size held in that header, and then reads that many payload bytes, masking each
     * with XOR 15 when xor is set, and closes the stream. With no stream, it returns an XOR-masked
     * copy of data.
     */
    public static byte[] readBytesXor(InputStream inputStream, boolean xor, int length, byte[] data) {
        if (inputStream != null || data != null) {
            try {
                // The header is read with one read call into a fresh array; an IOException leaves
                // zeros, which give size 0.
                if (data == null) {
                    data = new byte[length];
                    try {
                        inputStream.read(data);
                    }
                    catch (IOException e) {
                    }
                }

                // Header bytes are unmasked only in stream mode; in copy mode the loop below does
                // the masking, so nothing is masked twice.
                if (xor && inputStream != null) {
                    int index = 0;
                    while (index < data.length) {
                        data[index] = (byte)(data[index] ^ 15);
                        ++index;
                    }
                }

                byte[] buffer = null;
                if (inputStream != null) {
                    // 头部按 1、2 或 4 字节存放后续数据长度
                    int size = 0;
                    // Header lengths other than 1, 2 or 4 leave size at 0 and give an empty array.
                    // Example: a 2-byte header of 0x01,0x00 gives size 256. A 1-byte header is
                    // sign-extended, so a negative value makes the array allocation throw, and
                    // null is returned.
                    if (data.length == 1) {
                        size = data[0];
                    }
                    else if (data.length == 2) {
                        size = UiUtil.readShort(data, 0);
                    }
                    else if (data.length == 4) {
                        size = UiUtil.readInt(data, 0);
                    }

                    try {
                        buffer = new byte[size];
                        int index = 0;
                        while (index < size) {
                            // Bytes are read one at a time; a -1 at end of stream is stored as the
                            // byte 0xFF.
                            buffer[index] = (byte)inputStream.read();
                            if (xor) {
                                buffer[index] = (byte)(buffer[index] ^ 15);
                            }

                            ++index;
                        }
                    }
                    finally {
                        // The stream is closed even when the payload read throws; the outer catch
                        // then returns null.
                        inputStream.close();
                    }
                }
                else {
                    if (data == null) {
                        return buffer;
                    }

                    buffer = new byte[data.length];
                    int index = 0;
                    while (index < buffer.length) {
                        buffer[index] = data[index];
                        if (xor) {
                            buffer[index] = (byte)(buffer[index] ^ 15);
                        }

                        ++index;
                    }
                }

                return buffer;
            }
            catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Loads a classpath resource through the Object class, giving null when it is missing or on
     * any exception.
     */
    public static InputStream openResource(String path) {
        try {
            return new Object().getClass().getResourceAsStream(path);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The length argument is the size of the length header that readBytesXor reads first; the name
     * is resolved under the first entry of GameText.resourcePaths.
     */
    public static byte[] loadResourceBytes(String filename, boolean xor, int length) {
        filename = GameText.resourcePaths[0] + filename;
        try {
            return UiUtil.readBytesXor(UiUtil.openResource(filename), xor, length, null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocks until exactly length bytes are read; end of stream or any other failure gives null
     * instead of a short array.
     */
    public static byte[] readFully(InputStream inputStream, int length) {
        byte[] buffer = null;
        try {
            buffer = new byte[length];
            new DataInputStream(inputStream).readFully(buffer, 0, length);
            return buffer;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * str must have at least one character, because its first character is checked. One leading
     * delimiter is dropped, and each match is skipped by one character, so the delimiter acts as a
     * single character. For example, ",a,,b," gives "a", "", "b": the empty token between ",," is
     * kept, but a trailing delimiter adds no token.
     */
    public static String[] splitString(String str, String delimiter) {
        Vector tokens = new Vector();
        String remaining = str;
        if (str.substring(0, 1).equals(delimiter)) {
            remaining = remaining.substring(1, remaining.length());
        }

        int placeholderY;
        while ((placeholderY = remaining.indexOf(delimiter)) != -1) {
            tokens.addElement(remaining.substring(0, placeholderY));
            remaining = remaining.substring(placeholderY + 1, remaining.length());
        }

        if (remaining.length() != 0) {
            tokens.addElement(remaining);
        }

        String[] result = new String[tokens.size()];
        int index = 0;
        while (index < result.length) {
            tokens.elementAt(index);
            result[index] = (String)tokens.elementAt(index);
            ++index;
        }

        tokens.removeAllElements();
        return result;
    }

    /**
     * Lines above y = -20 or below the screen are skipped without drawing. Anchor 0 draws from the
     * top-left.
     */
    public static void drawText(Graphics g, String text, int x, int y, Font font, int col) {
        if (y >= -20 && y <= Display.screenHeight) {
            g.setFont(font);
            g.setColor(col);
            g.drawString(text, x, y, 0);
            return;
        }

    }

    /**
     * The shadow is drawn first, one pixel down and right, so the main text lands on top of it.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, Font font, int col, int shadowCol) {   //写阴影字
        if (y >= -20 && y <= Display.screenHeight) {
            g.setFont(font);
            g.setColor(shadowCol);
            g.drawString(text, x + 1, y + 1, 0);
            g.setColor(col);
            g.drawString(text, x, y, 0);
            return;
        }

    }

    /**
     * When stripes are on, one stripe tile is drawn every 5 rows inside a clip limited to the box,
     * and the caller's clip is then restored. Otherwise the box is filled with black.
     */
    public static void drawStripedBackground(Graphics g, int x, int y, int w, int h, int pixelPerRow) {
        if (UiUtil.stripesEnabled) {
            UiUtil.saveClip(g);
            g.setClip(x, y, w, h);
            // The tile is pixelPerRow wide, 5 tall and at opacity 7 of 10. It is only regrown,
            // never shrunk, so one cache serves every call.
            if (UiUtil.stripeImage == null || UiUtil.stripeImage.getWidth() < pixelPerRow) {
                UiUtil.stripeImage = UiUtil.createTransparentImage(pixelPerRow, 5, 7, 1310795);
            }

            int rowY = 0;
            while (rowY < h) {
                try {
                    // The source width is w, not the tile width, so a box wider than the tile can
                    // make drawRegion throw; each failure is printed and the remaining rows are
                    // still drawn.
                    app.sprite.Sprite.drawRegion(g, UiUtil.stripeImage, 0, 0, w, UiUtil.stripeImage.getHeight(), 0, x, y + rowY, 20);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                rowY += 5;
            }

            UiUtil.restoreClip(g);
        }
        else {
            g.setColor(0);
            g.fillRect(x, y, w, h);
        }
    }

    /**
     * Builds a w-by-h image in one ARGB color. Opacity is clamped to 0..10 and scaled to alpha;
     * opacity 7 gives 7*255/10 = 178. A color of -1 keeps the RGB part white; any other color
     * supplies its low 24 bits as RGB.
     */
    public final static Image createTransparentImage(int w, int h, int opacity, int color) {
        if (opacity < 0) {
            opacity = 0;
        }
        else if (opacity > 10) {
            opacity = 10;
        }

        int[] argb = new int[w * h];
        // Operator precedence makes this (alpha << 24) | 0xFFFFFF, so the mask starts as the
        // chosen alpha over white.
        int opacityMask = opacity * 255 / 10 << 24 | 16777215;
        if (color != -1) {
            opacityMask &= -16777216 | color;
        }

        int index = 0;
        while (index < argb.length) {
            argb[index] = -1;
            // Every pixel starts as -1 (all bits set) and becomes exactly the mask, so the image
            // is one flat color.
            argb[index] = (argb[index] &= opacityMask);
            ++index;
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    /**
     * Moves each channel linearly from startColor toward endColor over stepCount steps; steps at
     * or below 0 return the start and steps at or above stepCount return the end. For example,
     * black to 0xFF0000 at step 1 of 2: the red difference 0xFF0000*1/2 = 0x7F8000 is masked to
     * 0x7F0000.
     */
    public static int blendColor(int startColor, int endColor, int step, int stepCount) {
        if (step <= 0) {
            return startColor;
        }

        if (step >= stepCount) {
            return endColor;
        }

        int red = startColor & 16711680;
        int green = startColor & 65280;
        int blue = startColor & 255;
        // Masking with the channel bits drops the fraction that would otherwise spill into the
        // next lower channel.
        int blendedRed = (((endColor & 16711680) - red) * step / stepCount & 16711680) + red;
        int blendedGreen = (((endColor & 65280) - green) * step / stepCount & 65280) + green;
        int blendedBlue = blue + ((endColor & 255) - blue) * step / stepCount;
        return blendedRed | blendedGreen | blendedBlue;
    }

    /**
     * Returns "" for a zero or negative count and null on any failure. A single read call fills
     * the buffer, which is then decoded as UTF-8.
     */
    public static String readUtf8String(InputStream inputStream, int byteCount) {
        String result = "";
        if (byteCount <= 0) {
            return result;
        }

        try {
            byte[] buffer = new byte[byteCount];
            String result2 = null;
            inputStream.read(buffer, 0, byteCount);
            result2 = new String(buffer, "UTF-8");
            return result2;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Big-endian: 0x01020304 becomes the bytes 1, 2, 3, 4 at offset..offset+3; buf needs four
     * bytes from offset.
     */
    public static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte)(value >> 24);
        buf[offset + 1] = (byte)(value >> 16 & 255);
        buf[offset + 2] = (byte)(value >> 8 & 255);
        buf[offset + 3] = (byte)value;
    }

    /**
     * Each byte is masked with 255 before shifting so that sign extension does not set the high
     * bits.
     */
    public static int readInt(byte[] buf, int offset) {
        return (buf[offset] & 255) << 24 | (buf[offset + 1] & 255) << 16 | (buf[offset + 2] & 255) << 8 | buf[offset + 3] & 255;
    }

    /**
     * The result is signed: bytes 0xFF,0xFE read as -2. Pass it to unsignedShort to get 65534.
     */
    public static short readShort(byte[] buf, int offset) {
        return (short)((buf[offset] & 255) << 8 | buf[offset + 1] & 255);
    }

    public static void writeShort(byte[] buf, int offset, short value) {
        buf[offset] = (byte)(value >> 8 & 255);
        buf[offset + 1] = (byte)value;
    }

    /**
     * Matches the 45-by-20 left button that drawSoftKeyLabels draws at the bottom-left; the edges
     * are excluded, as in isInRect.
     */
    public static boolean isInLeftSoftKey(int x, int y) {
        return UiUtil.isInRect(x, y, 0, 45, Display.screenHeight - 20, Display.screenHeight);
    }

    public static boolean isInRightSoftKey(int x, int y) {
        return UiUtil.isInRect(x, y, Display.screenWidth - 45, Display.screenWidth, Display.screenHeight - 20, Display.screenHeight);
    }

    /**
     * The hit box is placed relative to where PetMenuScreen's linkedTargetId text starts when
     * centered on screen, from 20 pixels before that start to 15 after. With no linked id, nothing
     * is hit.
     */
    public static boolean isInCenterButton(int x, int y) {
        if (PetMenuScreen.getInstance().linkedTargetId != null) {
            int centerX = Display.screenWidth >> 1;
            int labelX = centerX - (GameText.defaultFont.stringWidth(PetMenuScreen.getInstance().linkedTargetId) >> 1);
            return UiUtil.isInRect(x, y, labelX - 20, labelX + 15, Display.screenHeight - 20, Display.screenHeight);
        }

        return false;
    }

    /**
     * Same layout as isInCenterButton, but the box spans 32 to 67 pixels after the start of the
     * centered text.
     */
    public static boolean isInRightButton(int x, int y) {
        if (PetMenuScreen.getInstance().linkedTargetId != null) {
            int centerX = Display.screenWidth >> 1;
            int labelX = centerX - (GameText.defaultFont.stringWidth(PetMenuScreen.getInstance().linkedTargetId) >> 1);
            return UiUtil.isInRect(x, y, labelX + 32, labelX + 67, Display.screenHeight - 20, Display.screenHeight);
        }

        return false;
    }

    /**
     * All four bounds are strict, so a point exactly on an edge is outside.
     */
    public static boolean isInRect(int x, int y, int left, int right, int top, int bottom) {
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }

        return false;
    }

    public static void drawRectColor(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void fillRectangle(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * Any exception from the region draw, such as a source rectangle outside the image, is
     * swallowed and nothing is drawn.
     */
    public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        try {
            app.sprite.Sprite.drawRegion(g, img, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
        }
        catch (Exception e) {
        }
    }

    public static int randomInt(int bound) {
        // Shifting left then unsigned right clears the sign bit, so the value before % is never
        // negative; bound must be positive or % throws.
        return (UiUtil.random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * Stores "2|account|hash|field1|field2|0" under the record name "PET_OL_Login" through
     * PhoneRecord; write failures are ignored.
     */
    public static void sendLoginRequest(String accountName, String hashedPassword, int field1, int field2, int field3, int field4) {
        String record = new StringBuffer().append(2).append("|").append(accountName).append("|").append(hashedPassword).append("|").append(field1).append("|").append(field2).append("|").append(0).toString();
        try {
            PhoneRecord.writeRecordString("PET_OL_Login", 1, record);
        }
        catch (Exception e) {
        }
    }

    /**
     * The eight values are joined with '|', and booleans are written as "true" or "false"; any
     * failure to store the record is ignored.
     */
    public static void sendSystemSettings(int seId, boolean btShark, boolean rmsgShark, boolean rmsgLight, int levelspeed, boolean open, boolean worldMap, int autoNava) {
        String record = new StringBuffer().append(seId).append("|").append(btShark).append("|").append(rmsgShark).append("|").append(rmsgLight).append("|").append(levelspeed).append("|").append(open).append("|").append(worldMap).append("|").append(autoNava).toString();
        try {
            PhoneRecord.writeRecordString("PET_OL_SystemSet", 1, record);
        }
        catch (Exception e) {
        }
    }

    /**
     * Maps -128..-1 to 128..255, for example -1 to 255.
     */
    public static int unsignedByte(byte value) {
        if (value < 0) {
            return value + 256;
        }

        return value;
    }

    /**
     * Adds 65536 to negative values, so a signed short value becomes 0..65535.
     */
    public static int unsignedShort(int value) {
        int result = value;
        if (result < 0) {
            result += 65536;
        }

        return result;
    }

    /**
     * Strings over 19 characters are checked in two parts, the first 18 characters and the rest,
     * each of which must parse as a long; shorter strings must parse whole, so a 19-digit value
     * above Long.MAX_VALUE gives false.
     */
    public static boolean isLongNumber(String s) {
        try {
            if (s.length() > 19) {
                Long.parseLong(s.substring(0, 18));
                Long.parseLong(s.substring(18, s.length()));
            }
            else {
                Long.parseLong(s);
            }

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * The fill width is width*currentValue/maxValue, for example 50*30/60 = 25. A maxValue of 0 is
     * treated as 1. The black outline is one pixel wider than the bar and always drawn.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int currentValue, int maxValue, int fillColor, int backgroundColor, boolean outline) {
        int inset = 1;
        g.setColor(backgroundColor);
        g.fillRect(x + inset, y + inset, width, height - inset);
        if (maxValue == 0) {
            maxValue = 1;
        }

        g.setColor(fillColor);
        g.fillRect(x + inset, y + inset, width * currentValue / maxValue, height - inset);
        g.setColor(0);
        g.drawRect(x, y, width + inset, height);
    }

    /**
     * Only the last two digits are drawn, from digitSprites frames 5 pixels apart, with y as the
     * bottom edge. For 47, a 4 is drawn at x and a 7 at x+5; for 7, one digit is drawn at x. A
     * leading zero is never drawn.
     */
    public static void drawTwoDigitNumber(Graphics g, int x, int y, int number) {
        int tens = number % 100 / 10;
        int ones = number % 10;
        if (tens > 0) {
            UiUtil.digitSprites.setOffset(tens);
            UiUtil.digitSprites.draw(g, x, y - UiUtil.digitSprites.getHeight(), 0);
            UiUtil.digitSprites.setOffset(ones);
            UiUtil.digitSprites.draw(g, x + 5, y - UiUtil.digitSprites.getHeight(), 0);
        }
        else {
            UiUtil.digitSprites.setOffset(ones);
            UiUtil.digitSprites.draw(g, x, y - UiUtil.digitSprites.getHeight(), 0);
        }

    }


    /**
     * The mark depends on the fifth digit from the right, and only when
     * PhoneRecord.isInNumberRange accepts the rank, cast to int, for 100 or 110. Digits 9, 8, 7
     * and 6 give "*5", "*7", "*4" and "*3"; everything else gives "*0". For example, 1234567 has
     * digit 3 and gives "*0".
     */
    public static String getRankMark(long rank) {
        long digit = (rank / 10000) % 10;
        String str = "*";
        if (PhoneRecord.isInNumberRange(100, (int)rank) || PhoneRecord.isInNumberRange(110, (int)rank)) {
            if (digit == 9) {
                str = new StringBuffer().append(str).append("5").toString();
            }
            else if (digit == 8) {
                str = new StringBuffer().append(str).append("7").toString();
            }
            else if (digit == 7) {
                str = new StringBuffer().append(str).append("4").toString();
            }
            else if (digit == 6) {
                str = new StringBuffer().append(str).append("3").toString();
            }
            else {
                str = new StringBuffer().append(str).append("0").toString();
            }
        }
        else {
            str = new StringBuffer().append(str).append("0").toString();
        }

        return str;
    }

    // 按编号取等级颜色
    public static int getRankColor(long rank) {
        // Uses the same digit and range test as getRankMark; digits 9, 8, 7 and 6 select palette
        // entries 5, 7, 4 and 3, and any other case keeps entry 0.
        long digit = (rank / 10000) % 10;
        int col = GameText.colorPalette[0];
        if (PhoneRecord.isInNumberRange(100, (int)rank) || PhoneRecord.isInNumberRange(110, (int)rank)) {
            if (digit == 9) {
                col = GameText.colorPalette[5];
            }
            else if (digit == 8) {
                col = GameText.colorPalette[7];
            }
            else if (digit == 7) {
                col = GameText.colorPalette[4];
            }
            else if (digit == 6) {
                col = GameText.colorPalette[3];
            }
            else {
                col = GameText.colorPalette[0];
            }
        }

        return col;
    }

    /**
     * A null target makes a new buffer; the buffer is returned so that calls can be chained.
     */
    public static StringBuffer appendString(StringBuffer target, String str) {
        if (target == null) {
            target = new StringBuffer();
        }

        target.append(str);
        return target;
    }

    public static StringBuffer appendLong(StringBuffer target, long value) {
        if (target == null) {
            target = new StringBuffer();
        }

        target.append(value);
        return target;
    }

    /*
     * Other names the callers use for appendString, appendLong and unsignedByte.
     */

    public static StringBuffer append(StringBuffer target, String str) {
        return appendString(target, str);
    }

    public static StringBuffer append(StringBuffer target, long value) {
        return appendLong(target, value);
    }

    public static StringBuffer appendInt(StringBuffer target, long value) {
        return appendLong(target, value);
    }

    public static int u8(byte value) {
        return unsignedByte(value);
    }

    /**
     * Null entries are skipped, and a null array gives null rather than "".
     */
    public static String joinStrings(String[] strings) {
        if (strings == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer("");
        int len = strings.length;
        int index = 0;
        while (index < len) {
            if (strings[index] != null) {
                buffer.append(strings[index]);
            }

            ++index;
        }

        return buffer.toString();
    }

    /**
     * Null or empty text draws nothing. The bracketed text is centered in width, shifted 2 pixels
     * right, and drawn white with a black shadow, 5 pixels below y minus offsetY.
     */
    public static void drawBracketedText(Graphics g, String inner, int x, int y, int width, int offsetY) {
        if (inner == null || inner.equals("")) {
            return;
        }

        //添加左符号
        StringBuffer text = UiUtil.appendString(null, "【");
        //添加文字和右符号
        UiUtil.appendString(UiUtil.appendString(text, inner), "】");

        //计算全字宽度
        int aligiWidth= GameText.defaultFont.stringWidth(text.toString());
        drawShadowText(g, text.toString(), x + (width - aligiWidth) / 2 + 2, y + 5 - offsetY, GameText.defaultFont, 16777215, 0);
    }

    public static void drawSoftKeyLabels(Graphics g, String leftLabel, String rightLabel, int panelX, int panelY, int panelWidth, int panelHeight) {
        int buttonY = panelY + panelHeight - 20;
        // Centers the font in the 20-pixel button and moves it down one pixel; a 16-pixel font
        // gives buttonY + 3.
        int textY = buttonY + (20 - GameText.defaultFont.getHeight()) / 2 + 1;
        //左右按键处理
        if (leftLabel != null && !leftLabel.equals("")) {
            UiUtil.drawFrame(g, panelX, buttonY, 45, 20, true);
            //用阴影写文字，在 45 宽的按钮内居中
            UiUtil.drawShadowText(g, leftLabel, panelX + (45 - GameText.defaultFont.stringWidth(leftLabel)) / 2, textY, GameText.defaultFont, 16777215, 0);
        }

        if (rightLabel != null && !rightLabel.equals("")) {
            int buttonX = panelX + panelWidth - 45;
            UiUtil.drawFrame(g, buttonX, buttonY, 45, 20, true);
            //用阴影写文字，在 45 宽的按钮内居中
            UiUtil.drawShadowText(g, rightLabel, buttonX + (45 - GameText.defaultFont.stringWidth(rightLabel)) / 2, textY, GameText.defaultFont, 16777215, 0);
        }
    }

    /**
     * The background is filled with frameColor through drawButtonFrame with state 0, so no frame
     * is drawn, and then outlined with fillColor.
     */
    public static void drawFramedBox(Graphics g, int x, int y, int width, int height, int frameColor, int fillColor) {
        UiUtil.drawButtonFrame(g, x, y, width, height, 0, frameColor);
        UiUtil.drawRectColor(g, x, y, width - 1, height, fillColor);
    }

    /**
     * The clip ends as the full screen, not the caller's earlier clip.
     */
    public static void fillClipRect(Graphics g, int x, int y, int width, int height, int fillColor) {
        g.setClip(x, y, width, height);
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    public static void fillClipRectWithBackground(Graphics g, int x, int y, int width, int height, int fillColor) {
        g.setClip(x, y, width, height);
        // Called while the clip is limited to the box, so anything it draws stays inside the box
        // before the fill.
        PetMenuScreen.refreshGraphics(g, MenuScreen.enabled);
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    public static void drawScrollBar(Graphics g, int x, int y, int scrollOffset, int visibleLength, int totalLength) {
        //内容未超出可见范围时不画滚动条
        if (visibleLength >= totalLength) {
            return;
        }
        //滑块长度与可见比例成正比
        int scrollableRange= visibleLength * visibleLength / totalLength;
        int barWidth = 4;
        g.setClip(x, y, barWidth, visibleLength);
        g.setColor(0);
        g.fillRect(x, y, barWidth, visibleLength);

        //绘制两条背景线
        g.setColor(128, 128, 128);
        g.drawLine(x + 1, y, x + 1, y + visibleLength);
        g.drawLine(x + 2, y, x + 2, y + visibleLength);

        //绘制滑块
        g.setColor(16774532);
        g.drawLine(x + 1, y + scrollOffset, x + 1, y + scrollOffset + scrollableRange);
        g.drawLine(x + 2, y + scrollOffset, x + 2, y + scrollOffset + scrollableRange);

        //恢复全屏裁剪
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    public static int getDirectionIndicator(int mouseX, int mouseY, int buttonRegionX, int buttonRegionY, int buttonRegionWidth, int buttonRegionHeight, int contentHeight, int buttonSpriteID, int queryId) {
        //点在区域下半部返回下方向键码，上半部返回上方向键码
        if (buttonRegionHeight >= contentHeight) {
            return 0;
        }

        // The region bounds are inclusive here, unlike isInRect; a tap exactly on the middle row
        // returns 0.
        if (mouseX < buttonRegionX || mouseX > buttonRegionX + buttonRegionWidth) {
            return 0;
        }

        if (mouseY < buttonRegionY || mouseY > buttonRegionY + buttonRegionHeight) {
            return 0;
        }

        if (mouseY > buttonRegionY + buttonRegionHeight / 2) {
            return GameText.keyCodes[5];
        }

        if (mouseY < buttonRegionY + buttonRegionHeight / 2) {
            return GameText.keyCodes[4];
        }

        return 0;
    }

    public static void drawButtonFrame(Graphics g, int x, int y, int width, int height, int state, int backgroundColor) {
        //填充按钮区域，状态位 2 或 4 时再画边框
        UiUtil.fillClipRectWithBackground(g, x, y, width, height, backgroundColor);
        g.setClip(x, y, width, height);
        // States 2 and 4 draw the same unfilled frame; any other state leaves just the filled box.
        if ((state & 2) != 0) {
            UiUtil.drawFrame(g, x, y, width, height, false);
        }
        else if ((state & 4) != 0) {
            UiUtil.drawFrame(g, x, y, width, height, false);
        }
        //恢复全屏裁剪
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
        // Runs again after the clip is reset to the full screen.
        PetMenuScreen.refreshGraphics(g, MenuScreen.enabled);
    }

    /**
     * Must run before drawFrame for its corners to appear; later calls only change the sprite's
     * offset to the current GameScreen.frameStyle.
     */
    public static void initCornerSprite() {
        //按当前风格创建或更新四角精灵
        if (UiUtil.cornerSprite == null) {
            UiUtil.cornerSprite = new Sprite(5671616, GameScreen.frameStyle);
            return;
        }

        UiUtil.cornerSprite.setOffset(GameScreen.frameStyle);
    }

    /**
     * The inner box is filled without a frame. bottomRightColor is drawn along the top and left
     * edges and topLeftColor along the right and bottom edges.
     */
    public static void drawBeveledBox(Graphics g, int x, int y, int width, int height, int backgroundColor, int bottomRightColor, int topLeftColor) {
        UiUtil.drawButtonFrame(g, x + 1, y + 1, width - 2, height - 2, 0, backgroundColor);
        g.setColor(bottomRightColor);
        g.drawLine(x, y, x + width - 2, y);
        g.drawLine(x, y + 1, x, y + height - 2);
        g.setColor(topLeftColor);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
        g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * The outlines are stepped inward on each side to cut the corners into rounded steps, and
     * three overlapping filled rectangles fill the center with color3.
     */
    public static void drawRoundedFrame(Graphics g, int x, int y, int width, int height, int color1, int color2, int color3) {
        g.setColor(color1);

        g.drawRect(x, y + 2, width, height - 4);
        g.drawRect(x + 3, y, width - 6, height);

        g.setColor(color2);
        g.drawRect(x + 1, y + 3, width - 2, height - 6);
        g.drawRect(x + 3, y + 2, width - 6, height - 4);
        g.drawRect(x + 4, y + 1, width - 8, height - 2);

        g.setColor(color1);
        g.drawRect(x + 2, y + 4, width - 4, height - 8);
        g.drawRect(x + 4, y + 3, width - 8, height - 6);
        g.drawRect(x + 5, y + 2, width - 10, height - 4);

        g.setColor(color3);
        g.fillRect(x + 3, y + 5, width - 5, height - 9);
        g.fillRect(x + 4, y + 4, width - 7, height - 7);
        g.fillRect(x + 5, y + 3, width - 9, height - 5);
    }

    /**
     * Draws four nested outlines, each inset by one pixel and two pixels narrower, alternating the
     * highlight, shadow and panel colors.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean drawFill) {
        //绘制多层边框；drawFill 为真时先填充背景
        if (drawFill) {
            g.setColor(GameText.selectColor);
            g.fillRect(x, y, width - 1, height);
        }

        UiUtil.drawRectColor(g, x, y, width - 1, height, GameText.highlightColor);
        UiUtil.drawRectColor(g, x + 1, y + 1, width - 3, height - 2, GameText.shadowColor);
        UiUtil.drawRectColor(g, x + 2, y + 2, width - 5, height - 4, GameText.panelColor);
        UiUtil.drawRectColor(g, x + 3, y + 3, width - 7, height - 6, GameText.highlightColor);

        try {
            //四角装饰；精灵未初始化时跳过
            int rightOffset = x + width - UiUtil.cornerSprite.computeWidth();
            int bottomOffset = y + height - UiUtil.cornerSprite.getHeight() + 1;
            UiUtil.cornerSprite.draw(g, x, y, 0);
            UiUtil.cornerSprite.draw(g, rightOffset, y, 5);
            UiUtil.cornerSprite.draw(g, x, bottomOffset, 6);
            UiUtil.cornerSprite.draw(g, rightOffset, bottomOffset, 3);
        }
        catch (Exception e) {
        }
    }

    public static void drawFrameDefault(Graphics g, int x, int y, int width, int height) {
        UiUtil.drawFrame(g, x, y, width, height, false);
    }

    /**
     * corners must hold at least four PathNode points; only a null or empty vector is rejected.
     * The filled triangles (1,2,3) and (1,2,4) share edge 1-2, so points 1 and 2 are opposite
     * corners, and the black outline joins each of them to points 3 and 4.
     */
    public static void drawQuad(Graphics g, int x, int y, int width, int height, int originX, int originY, int fillColor, int reserved, Vector corners) {
        if (corners == null || corners.size() == 0) {
            return;
        }

        PathNode corner1 = (PathNode)corners.elementAt(0);
        PathNode corner2 = (PathNode)corners.elementAt(1);
        PathNode corner3 = (PathNode)corners.elementAt(2);
        PathNode corner4 = (PathNode)corners.elementAt(3);
        //把四个角点从原点坐标平移到 (x, y)
        PathNode moved1 = new PathNode(corner1.column - originX + x, corner1.row - originY + y);
        PathNode moved2 = new PathNode(corner2.column - originX + x, corner2.row - originY + y);
        PathNode moved3 = new PathNode(corner3.column - originX + x, corner3.row - originY + y);
        PathNode moved4 = new PathNode(corner4.column - originX + x, corner4.row - originY + y);
        // The clip extends one pixel past the box so that edge lines are not cut off; it is reset
        // to the full screen afterwards.
        g.setClip(x - 1, y - 1, width + 2, height + 2);
        g.setColor(fillColor);
        g.fillTriangle(moved1.column, moved1.row, moved2.column, moved2.row, moved3.column, moved3.row);
        g.fillTriangle(moved1.column, moved1.row, moved2.column, moved2.row, moved4.column, moved4.row);
        g.setColor(0);
        g.drawLine(moved1.column, moved1.row, moved3.column, moved3.row);
        g.drawLine(moved1.column, moved1.row, moved4.column, moved4.row);
        g.drawLine(moved2.column, moved2.row, moved3.column, moved3.row);
        g.drawLine(moved2.column, moved2.row, moved4.column, moved4.row);
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    //绘制路径上的标记
    public static void drawPathMarkers(Graphics g, Vector paths, int layerId) {
        if (paths == null || paths.size() == 0) {
            return;
        }

        int nodeCount = paths.size();
        //第 0 项为节点，其余为标记数据
        if (nodeCount > 1) {
            g.setFont(GameText.defaultFont);
            int pathIndex = nodeCount - 1;

            while (pathIndex >= 1) {
                // Each marker entry is read as {type, label, x, y}, and the entries are drawn from
                // last to first.
                Value[] pathData = (Value[])paths.elementAt(pathIndex);
                Value markerInfo = pathData[0];
                // Types other than 0, 2 and 3 keep color 0.
                int markerColor = 0;
                //根据标记类型选择颜色
                switch (markerInfo.intValue()) {
                    case 0: {
                        markerColor = 65280;
                        break;
                    }

                    case 2: {
                        markerColor = 16645888;
                        break;
                    }

                    case 3: {
                        markerColor = 14942463;
                        break;
                    }

                    default: {
                        break;
                    }
                }

                g.setColor(markerColor);
                StringValue label = (StringValue)pathData[1];
                //图层为 3 时只画一个点
                if (layerId == 3) {
                    // A 2-by-2 dot centered on the marker point.
                    g.fillRect(pathData[2].intValue() - 1, pathData[3].intValue() - 1, 2, 2);
                }
                //其它图层画文字和标记图
                else {
                    // The marker sprite is created lazily and kept on GameScreen for reuse.
                    if (GameScreen.markerSprite == null) {
                        GameScreen.markerSprite = new Sprite(5720609);
                    }

                    // The label is centered horizontally and sits one font height above the point;
                    // the sprite frame is chosen by the marker type.
                    g.drawString(label.getText(), pathData[2].intValue() - (GameText.defaultFont.stringWidth(label.getText()) >> 1), pathData[3].intValue() - GameText.defaultFont.getHeight(), 0);
                    GameScreen.markerSprite.draw(g, pathData[2].intValue(), pathData[3].intValue(), markerInfo.intValue(), 0);
                }

                --pathIndex;
            }
        }

        //图层 46 时在首个节点处画图
        if (layerId != 46) {
            return;
        }

        // Element 0 must be a PathNode; the waypoint image is drawn 6 pixels up and left of it and
        // is loaded once.
        PathNode node = (PathNode)paths.elementAt(0);
        if (GameScreen.waypointImage == null) {
            GameScreen.waypointImage = Sprite.getImage(5660000);
        }

        UiUtil.drawImage(g, GameScreen.waypointImage, node.column - 6, node.row - 6);
    }

    public static void fillPolygons(Graphics g, Vector paths, int fillColor) {
        //每组点按相邻三点画三角形带
        if (paths == null || paths.size() == 0) {
            return;
        }

        Vector trianglePoints = null;
        int pathCount = paths.size();
        g.setColor(fillColor);
        int pathIndex = 0;
        while (pathIndex < pathCount) {
            trianglePoints = (NodeList)paths.elementAt(pathIndex);
            int triangleIndex = 0;

            // Draws a strip of triangles over each run of three neighboring points, so 5 points
            // give 3 triangles and fewer than 3 points draw nothing.
            while (triangleIndex < trianglePoints.size() - 2) {
                PathNode vertex1 = (PathNode)trianglePoints.elementAt(triangleIndex);
                PathNode vertex2 = (PathNode)trianglePoints.elementAt(triangleIndex + 1);
                PathNode vertex3 = (PathNode)trianglePoints.elementAt(triangleIndex + 2);
                g.fillTriangle(vertex1.column, vertex1.row, vertex2.column, vertex2.row, vertex3.column, vertex3.row);
                ++triangleIndex;
            }

            ++pathIndex;
        }
    }

    /**
     * Bit-by-bit integer square root: bit starts at 4^31 and falls by a factor of 4, and root
     * gives the floor of the square root. For example, 10 gives 3. A negative x never passes the
     * test and gives 0.
     */
    public static long integerSqrt(long x) {
        long root = 0;
        long bit = 4611686018427387904L;
        while (bit > 0) {
            if (x >= root + bit) {
                long sum = root + bit;
                x -= sum;
                root = (root >> 1) + bit;
            }
            else {
                root >>= 1;
            }

            bit >>= 2;
        }

        return root;
    }

    /**
     * Copies count consecutive entries of network.values starting at offset; indexes past the end
     * throw.
     */
    public static Value[] sliceRecords(int count, int offset, Network network) {
        Value[] values = new Value[count];
        int index = 0;
        while (index < count) {
            values[index] = (Value)network.values.elementAt(index + offset);
            ++index;
        }

        return values;
    }

    /**
     * Adds totalCount arrays of blockSize entries; blockSize 4 with startOffset 2 and totalCount 3
     * reads offsets 2, 6 and 10.
     */
    public static void appendSlices(int totalCount, int blockSize, int startOffset, Network network, Vector output) {
        int index = 0;
        while (index < totalCount) {
            output.addElement(UiUtil.sliceRecords(blockSize, startOffset + index * blockSize, network));
            ++index;
        }
    }

    public static String abbreviate(String name, int maxLength) {
        String result= "";
        //超过三个字时保留前两个字并加"..."
        if (name != null) {
            // For example, "Dragon" becomes "Dr...", "Ann" stays as it is, and null gives "".
            if (name.length() > 3) {
                String prefix= name.substring(0, 2);
                return new StringBuffer().append(prefix).append("...").toString();
            }

            result = name;
        }

        return result;
    }


    /**
     * Scans the template and copies literal text up to each '$'. $n, $p and $r insert
     * player-derived names; $s and $m read a comma list that starts three characters after the '$'
     * and ends at the next '>'. A '$' followed by any other letter is kept as literal text because
     * segmentStart stays on it. The template may not end with a bare '$', since the next character
     * is read.
     */
    public static String formatMessage(String template, Vector arguments) {
        StringBuffer output = new StringBuffer();

        int segmentStart = 0;
        int placeholderIndex = 0;
        while (placeholderIndex < template.length()) {
            if (template.charAt(placeholderIndex) == '$') {
                output.append(template.substring(segmentStart, placeholderIndex));
                segmentStart = placeholderIndex;
                //$n：玩家名字
                if (template.charAt(placeholderIndex + 1) == 'n') {
                    output.append(GameState.player.getLabel());
                    segmentStart += 2;
                }
                else if (template.charAt(placeholderIndex + 1) != 's' && template.charAt(placeholderIndex + 1) != 'm') {
                    //$p / $r：按玩家属性取名称
                    if (template.charAt(placeholderIndex + 1) == 'p') {
                        // Faction attribute 12, for example, gives index 12/10+3 = 4 for $p and
                        // 12%10-1 = 1 for $r.
                        int faction = GameState.player.getAttrByte(6);
                        output.append(GameText.factionNames[faction / 10 + 3]);
                        segmentStart += 2;
                    }
                    else if (template.charAt(placeholderIndex + 1) == 'r') {
                        int faction = GameState.player.getAttrByte(6);
                        output.append(GameText.factionNames[faction % 10 - 1]);
                        segmentStart += 2;
                    }
                }
                else {
                    //$s 与 $m：逗号分隔的参数写到 '>' 为止
                    while (template.charAt(segmentStart) != '>') {
                        ++segmentStart;
                    }

                    String[] listItems = UiUtil.splitString(template.substring(placeholderIndex + 3, segmentStart), ",");
                    if (template.charAt(placeholderIndex + 1) == 's') {
                        // $s picks the first list item for team 1 and the second for any other
                        // team.
                        byte team = Unit.teamOf(GameState.player.getAttrInt(3));
                        if (team == 1) {
                            output.append(listItems[0]);
                        }
                        else {
                            output.append(listItems[1]);
                        }
                    }
                    else if (arguments != null) {
                        //前三项为数值，第四项为文字，缺省为 "ABC"
                        Value[] pathData = new Value[4];
                        int index = 0;
                        while (index < 3) {
                            pathData[index] = new IntValue(Integer.parseInt(listItems[index]));
                            ++index;
                        }

                        if (listItems.length < 4) {
                            pathData[3] = new LabelValue("ABC");
                        }
                        else {
                            pathData[3] = new LabelValue(listItems[3]);
                        }

                        arguments.addElement(pathData);
                    }

                    // The scan restarts after the '>', and the text that follows starts a new
                    // literal segment.
                    placeholderIndex = segmentStart;
                    ++segmentStart;
                }
            }
            else if (placeholderIndex == template.length() - 1) {
                output.append(template.substring(segmentStart, template.length()));
            }

            ++placeholderIndex;
        }

        return output.toString();
    }

    /**
     * Each part is padded to two digits, so 3725 seconds gives "01:02:05". Hours above 99 print
     * all their digits.
     */
    public static String formatDuration(int totalSeconds) {
        StringBuffer buffer = new StringBuffer();
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 3600 % 60;
        if (hours > 9) {
            buffer = UiUtil.appendString(null, new StringBuffer().append(hours).append(":").toString());
        }
        else {
            buffer = UiUtil.appendString(null, new StringBuffer().append("0").append(hours).append(":").toString());
        }

        if (minutes > 9) {
            buffer = UiUtil.appendString(buffer, new StringBuffer().append(minutes).append(":").toString());
        }
        else {
            buffer = UiUtil.appendString(buffer, new StringBuffer().append("0").append(minutes).append(":").toString());
        }

        if (seconds > 9) {
            buffer = UiUtil.appendLong(buffer, (long)seconds);
        }
        else {
            buffer = UiUtil.appendString(buffer, new StringBuffer().append("0").append(seconds).toString());
        }

        return buffer.toString();
    }

    /**
     * Segments, including empty ones between "__", are dropped completely when maxWidth is
     * narrower than one wide character.
     */
    public static Vector wrapText(Vector source, int reserved, int maxWidth) {
        //合并全部文字，按 "_" 分段，再按宽度折行
        int index = 0;
        Vector wrapped_result = new Vector();
        Vector segments = new Vector();
        String str = "";
        while (index < source.size()) {
            str = new StringBuffer().append(str).append(((String)source.elementAt(index))).toString();
            ++index;
        }
        String[] parts = UiUtil.splitString(str, "_");

        index = 0;
        while (index < parts.length) {
            segments.addElement(parts[index]);
            ++index;
        }
        index = 0;
        while (index < segments.size()) {
            int charIndex = 0;
            String line = (String)segments.elementAt(index);
            //宽度至少能放下一个汉字时才折行
            if (maxWidth >= GameText.defaultFont.stringWidth("国")) {

                while (charIndex < line.length()) {
                    // Once the prefix reaches maxWidth, the prefix without its last character
                    // becomes a line, and wrapping resumes from that character. With 12-pixel
                    // characters and maxWidth 30, the 3-character prefix measures 36, so 2
                    // characters are emitted per line.
                    if (GameText.defaultFont.stringWidth(line.substring(0, charIndex)) >= maxWidth) {
                        wrapped_result.addElement(line.substring(0, charIndex - 1));
                        line = line.substring(charIndex - 1, line.length());
                        charIndex = 0;
                    }

                    ++charIndex;
                }

                wrapped_result.addElement(line);
            }

            ++index;
        }

        return wrapped_result;
    }

    /**
     * Draws the text in black on a white offscreen image, finds the first and last non-white
     * pixels in row order, and returns the rows they span. For width 20, first pixel 45 (row 2)
     * and last pixel 259 (row 12) give 11.
     */
    public static int measureInkHeight(Font font, String text) {
        int width = font.stringWidth(text);
        int height = font.getHeight();
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        graphics.setFont(font);
        graphics.drawString(text, 0, 0, 0);
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int pixelCount = pixels.length;
        int first = 0;
        int last = pixelCount - 1;
        while (first < pixelCount && pixels[first] == -1) {
            ++first;
        }

        while (last > 0 && last < pixelCount && pixels[last] == -1) {
            --last;
        }

        // Asks for garbage collection once the temporary image and pixel array are no longer
        // needed.
        System.gc();
        return last / width - first / width + 1;
    }
}
