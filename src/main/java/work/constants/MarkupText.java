/*
 * Turns a markup string into drawable records, breaks them into lines no wider than a limit,
 * paints them, and tracks one selected link or sprite item shared by every instance. parse scans
 * for "*" and "#" markers and produces plain text, labelled links, palette colour changes and
 * numbered sprite items. wrapLines then re-flows those records into the static lines vector, adds
 * break records, and swaps that vector in as the instance's elements. paint and handlePointer walk
 * the same records with the same line advance, so both find the selected record at the same y.
 * Selection, id counters, item size and lineHeight are static; ids start at 1 while selectedIndex
 * starts at 0.
 */
package work.constants;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import work.entity.PhoneRecord;
import work.widget.ScrollList;

public final class MarkupText {
    private static Font font = GameText.defaultFont;
    /**
     * Height of one laid-out line, the baseline plus two pixels; wrapping, painting and
     * hit-testing all move y down by this amount.
     */
    private static int lineHeight = font.getBaselinePosition() + 2;
    /**
     * Sprite width plus two, set by the most recent sprite paint; wrapLines and getTextWidth apply
     * this single value to every item, so layout done before any paint assumes 16.
     */
    private static int itemWidth = 16;
    private static int itemHeight = 16;
    /**
     * Zero-based; a record matches it when the record's index minus one equals it.
     */
    private static int selectedIndex = 0;
    /**
     * Lowest index select accepts; parse with keepIds lowers it by the number of selectable items
     * it finds.
     */
    public static int baseId = 0;
    /**
     * Ids handed out when keepIds is false, starting at 1; select only accepts indexes below this
     * value.
     */
    private static int idCount = 0;
    private static int selectedY = 0;
    private static int groupOffset = 0;
    /**
     * Next link index when keepIds is false; paint also overwrites it with the timestamp field of
     * the selected link.
     */
    private static long linkCounter = 0L;
    private static String selectedText = "";
    /**
     * 0 when a link is selected, 1 when a sprite item is.
     */
    private static int selectedType = 0;
    private Vector elements = new Vector(1);
    /**
     * Static work vector that wrapLines fills and then hands to the instance; it is left null
     * after each wrap until a new one is allocated.
     */
    private static Vector lines;
    private int maxWidth;
    private int totalHeight;
    /**
     * Width already used on the line being filled during wrapping.
     */
    private int lineWidth;

    /**
     * Allocates the shared work vector when none exists; parse replaces it anyway before wrapping.
     */
    public MarkupText() {
        if(lines == null){
            lines = new Vector(1);
        }
    }

    /**
     * Draws the records from (x, y) and returns the y below the last line, because a wrapped list
     * always ends with a break. The record whose index minus one equals selectedIndex, with flag 4
     * for a link or flag 2 for an item, sets selectedText, selectedY and selectedType; it is
     * outlined only when highlight is set.
     */
    public final int paint(Graphics g, int x, int y, int fullWidth, int arg3, boolean highlight) {
        int xStart = x;
        g.setFont(font);
        // Alignment taken from the last kind 4 record; a value of 2 centres each later text record
        // within fullWidth.
        long align = 0L;
        g.setColor(GameText.colorPalette[0]);
        int count = this.elements.size();

        for(int i = 0; i < count; ++i) {
            Record r;
            if ((r = (Record)this.elements.elementAt(i)).kind == 1) {
                int w = font.stringWidth(r.name);
                int baseX = x;
                if (align == 2L) {
                    // Example: fullWidth 100 and text 40 wide give x = xStart + 30; the next x is
                    // still computed from baseX below.
                    x = xStart + (fullWidth - w >> 1);
                }

                int prevColor = g.getColor();
                if (r.index - 1 == selectedIndex && (r.flags & 4) != 0) {
                    if (highlight) {
                        UiUtil.drawRectColor(g, x, y, w - 1, itemHeight, GameText.colorPalette[2]);
                    }

                    // A selected link supplies its label, and linkCounter takes the link's
                    // timestamp field.
                    selectedText = r.label;
                    linkCounter = r.timestamp;
                    selectedY = y;
                    selectedType = 0;
                }

                UiUtil.drawShadowText(g, r.name, x - 1, y - 1, GameText.defaultFont, prevColor, 0);
                x = baseX + font.stringWidth(r.name);
            } else if (r.kind == 0) {
                int anchor = 0;
                Sprite spr = null;

                try {
                    // Timestamp holds the item key. Above 200 the frame comes from PhoneRecord,
                    // 100 to 199 from a second source offset by 100, and anything else, including
                    // exactly 200 or a null frame, from the fallback source at key modulo 25.
                    if (r.timestamp > 200L) {
                        spr = PhoneRecord.buildFrame((int)r.timestamp);
                    } else if (r.timestamp < 200L && r.timestamp >= 100L) {
                        spr = new Sprite(5301616, (int)r.timestamp - 100);
                    }

                    if (spr == null) {
                        spr = new Sprite(5521515, (int)r.timestamp % 25);
                    }

                    // These static sizes are reused by later layout and hit-testing; if building
                    // fails the exception is swallowed and the previous sizes remain.
                    itemWidth = spr.computeWidth() + 2;
                    itemHeight = spr.getHeight();
                } catch (Exception ignored) {
                }

                if (spr != null) {
                    spr.draw(g, x, y, anchor);
                }

                int prevColor = g.getColor();
                if (r.index - 1 == selectedIndex && (r.flags & 2) != 0) {
                    if (highlight) {
                        UiUtil.drawRectColor(g, x, y, itemWidth - 1, itemHeight, GameText.colorPalette[2]);
                    }

                    // An item's selection text is its count, so a selected "#(7,3)" gives "3".
                    selectedText = Integer.toString(r.size);
                    selectedY = y;
                    selectedType = 1;
                }

                x += itemWidth;
                g.setColor(prevColor);
            } else if (r.kind == 2) {
                // A colour record's timestamp is a palette index; "*0" to "*9" choose entries 0 to
                // 9.
                g.setColor(GameText.colorPalette[(int)r.timestamp]);
            } else if (r.kind == 5) {
                y += lineHeight;
                x = xStart;
            } else if (r.kind == 3) {
                g.setFont(font);
                lineHeight = font.getBaselinePosition() + 2;
            } else if (r.kind == 4) {
                align = r.timestamp;
            }
        }

        return y;
    }

    /**
     * Re-flows elements into lines no wider than maxWidth and rebuilds totalHeight, then makes
     * lines the element list and clears the static reference. Text goes through wrapText, a sprite
     * item starts a new line when less than itemWidth remains, and other records pass through
     * unchanged.
     */
    private void wrapLines() {
        this.lineWidth = 0;
        this.totalHeight = 0;
        int count = this.elements.size();

        for(int i = 0; i < count; ++i) {
            Record r;
            if ((r = (Record)this.elements.elementAt(i)).kind == 3) {
                lineHeight = font.getBaselinePosition() + 2;
            } else if (r.kind == 1) {
                this.wrapText(r.name, this.maxWidth - this.lineWidth, font, r.size, r.label, r.index, (int)r.timestamp, r.flags);
                continue;
            } else if (r.kind == 0) {
                // Example: maxWidth 100, lineWidth 90 and itemWidth 16 put a break first, and the
                // new line starts 16 wide.
                if (this.maxWidth - this.lineWidth < itemWidth) {
                    lines.addElement(new Record((byte)5, 0, 0L, 0, (byte)0));
                    this.totalHeight += lineHeight;
                    this.lineWidth = itemWidth;
                } else {
                    this.lineWidth += itemWidth;
                }

                lines.addElement(r);
                continue;
            }

            lines.addElement(r);
        }

        // The last line gets its height and a closing break, so paint, trimLines and getBreakCount
        // treat it like every other line.
        this.totalHeight += lineHeight;
        lines.addElement(new Record((byte)5, 0, 0L, 0, (byte)0));
        this.elements = lines;
        lines = null;
        // Reapplies ScrollList.zoomLevel as the selection; select ignores it unless it falls
        // inside the id range.
        select(ScrollList.zoomLevel);
    }

    /**
     * Appends text to lines, splitting at character boundaries so no piece reaches maxWidth;
     * remaining is the room left on the current line. Text that fits is added whole with its
     * label, index, timestamp and flags. Once text is split, every piece has index and flags set
     * to 0 and only the final piece keeps the label, so a wrapped link can no longer be selected.
     */
    private void wrapText(String text, int remaining, Font f, int size, String label, int index, int timestamp, byte flags) {
        do {
            if (text == null) {
                return;
            }

            if (this.lineWidth + f.stringWidth(text) < this.maxWidth) {
                this.lineWidth += f.stringWidth(text);
                lines.addElement(new Record(text, label, index, timestamp, flags));
                return;
            }

            int charCount;
            // Finds the longest prefix strictly narrower than remaining; with remaining 30 and
            // 8-pixel characters this gives 3, since 24 fits and 32 does not.
            for(charCount = 0; charCount < text.length() && f.substringWidth(text, 0, charCount + 1) < remaining; ++charCount) {
            }

            // No prefix reaches the remaining width: nothing is added.
            if (charCount >= text.length()) {
                return;
            }

            // Not even one character fits beside the existing content, so the line is closed and
            // the whole text is retried on an empty line.
            if (charCount == 0) {
                lines.addElement(new Record((byte)5, 0, 0L, 0, (byte)0));
                this.totalHeight += lineHeight;
                this.lineWidth = 0;
                remaining = this.maxWidth;
                flags = 0;
                index = 0;
                continue;
            }

            // The prefix fills this line, and the rest continues on a new line with the full width
            // available.
            lines.addElement(new Record(text.substring(0, charCount), "", 0, 0, (byte)0));
            lines.addElement(new Record((byte)5, 0, 0L, 0, (byte)0));
            this.totalHeight += lineHeight;
            this.lineWidth = 0;
            if (charCount >= text.length()) {
                return;
            }

            text = text.substring(charCount, text.length());
            remaining = this.maxWidth;
            flags = 0;
            index = 0;
        } while (true);
    }

    /**
     * Builds a laid-out MarkupText. "*(text)n|label+" is a link and n must parse as an int; "*d"
     * with a digit selects palette colour d; "#(key,count)" with a numeric key is a sprite item;
     * any other "*x" or "#" stays literal; a "*" as the final character is dropped. collectInfo
     * gives links and items their ids and flags, and without it only a link's bracketed text is
     * kept, as plain text. keepIds numbers items just below baseId instead of from idCount.
     */
    public static MarkupText parse(String input, int maxWidth, boolean collectInfo, boolean keepIds) {
        MarkupText result = new MarkupText();
        int offsetAdjust = 0;
        int groupAdjust = 0;
        if (keepIds) {
            // First pass counts the selectable items and moves the id bases back by those counts.
            String s = input;
            int offset = 0;
            int group = 0;

            do {
                int ds = s.indexOf("*");
                int sh = s.indexOf("#");
                if (ds == -1 && sh == -1) {
                    break;
                }

                if (ds <= sh && ds != -1 || sh == -1) {
                    if (ds >= sh && sh != -1 || ds == -1) {
                        continue;
                    }

                    if (ds > 0) {
                        s = s.substring(ds, s.length());
                    }

                    if ((ds = s.indexOf("*")) + 1 >= s.length()) {
                        break;
                    }

                    int lp = s.indexOf(")");
                    // A link adds to both the id count and the group count; a valid "#" item adds
                    // to the id count only.
                    if (s.charAt(ds + 1) == '(' && s.indexOf("(") < lp) {
                        offset++;
                        int plus = s.indexOf("+");
                        s = s.substring(plus != -1 ? plus + 1 : lp + 1, s.length());
                        group++;
                    } else {
                        s = s.substring(2, s.length());
                    }
                } else {
                    if (sh > 0) {
                        s = s.substring(sh, s.length());
                    }

                    int ep = s.indexOf("#");
                    int rp = s.indexOf(")");
                    int comma = s.indexOf(",");
                    if (ep + 1 >= s.length() || s.charAt(ep + 1) != '(' || comma == -1 || rp <= comma || !UiUtil.isLongNumber(s.substring(ep + 2, comma))) {
                        s = s.substring(1, s.length());
                    } else {
                        offset++;
                        s = s.substring(rp + 1, s.length());
                    }
                }
            } while (true);

            int[] adjusts = new int[]{offset, group};
            // Example: baseId 10 with two links and one item becomes 7, groupOffset drops by 2,
            // and the second pass numbers the three items 8, 9 and 10.
            baseId -= adjusts[0];
            groupOffset -= adjusts[1];
        }

        result.maxWidth = maxWidth;
        // Discards any earlier work vector so wrapLines starts from an empty one.
        lines = null;
        if(lines == null){
            lines = new Vector(1);
        }

        result.elements.removeAllElements();
        String q = input;

        while (true) {
            int ds = q.indexOf("*");
            int sh = q.indexOf("#");
            if (ds == -1 && sh == -1) {
                if (q.length() > 0) {
                    result.elements.addElement(new Record(q.substring(0, q.length()), "", 0, 0, (byte)0));
                }
                break;
            }

            // Whichever marker comes first is handled, and any text before it becomes a plain
            // record.
            if (ds <= sh && ds != -1 || sh == -1) {
                if (ds >= sh && sh != -1 || ds == -1) {
                    continue;
                }

                if (ds > 0) {
                    result.elements.addElement(new Record(q.substring(0, ds), "", 0, 0, (byte)0));
                    q = q.substring(ds, q.length());
                }

                if ((ds = q.indexOf("*")) + 1 >= q.length()) {
                    break;
                }

                int lp = q.indexOf(")");
                if (q.charAt(ds + 1) == '(' && q.indexOf("(") < lp) {
                    if (collectInfo) {
                        int id;
                        int ind;
                        // A link's group index counts up from groupOffset under keepIds; otherwise
                        // it takes linkCounter and advances it.
                        if (keepIds) {
                            offsetAdjust++;
                            id = baseId + offsetAdjust;
                            ind = groupOffset + groupAdjust;
                            groupAdjust++;
                        } else {
                            id = ++idCount;
                            ind = (int)linkCounter;
                            linkCounter++;
                        }

                        int pipe = q.indexOf("|");
                        int plus = q.indexOf("+");
                        // The number is only parsed; malformed input throws here.
                        Integer.parseInt(q.substring(lp + 1, pipe));
                        // Example: "*(Go)5|menu+" gives text "Go", label "menu" and flag 4, and
                        // parsing resumes after "+".
                        result.elements.addElement(new Record(q.substring(ds + 2, lp), q.substring(pipe + 1, plus), id, ind, (byte)4));
                        q = q.substring(plus + 1, q.length());
                    } else {
                        result.elements.addElement(new Record(q.substring(ds + 2, lp), "", 0, 0, (byte)0));
                        q = q.substring(lp + 1, q.length());
                    }
                } else if (Character.isDigit(q.charAt(ds + 1))) {
                    // Only the single digit after "*" is read, so "*12" sets colour 1 and leaves
                    // "2" as text.
                    result.elements.addElement(new Record((byte)2, 0, Byte.parseByte(q.substring(ds + 1, ds + 2)), 0, (byte)0));
                    q = q.substring(2, q.length());
                } else {
                    result.elements.addElement(new Record(q.substring(ds, ds + 2), "", 0, 0, (byte)0));
                    q = q.substring(2, q.length());
                }
            } else {
                if (sh > 0) {
                    result.elements.addElement(new Record(q.substring(0, sh), "", 0, 0, (byte)0));
                    q = q.substring(sh, q.length());
                }

                ds = q.indexOf("#");
                int lp = q.indexOf(")");
                int comma = q.indexOf(",");
                // The "#" stays literal unless it is followed by "(", a numeric key before a
                // comma, and a ")" after that comma.
                if (ds + 1 >= q.length() || q.charAt(ds + 1) != '(' || comma == -1 || lp <= comma || !UiUtil.isLongNumber(q.substring(ds + 2, comma))) {
                    result.elements.addElement(new Record(q.substring(ds, ds + 1), "", 0, 0, (byte)0));
                    q = q.substring(1, q.length());
                } else if (collectInfo) {
                    int id;
                    if (keepIds) {
                        offsetAdjust++;
                        id = baseId + offsetAdjust;
                    } else {
                        id = ++idCount;
                    }

                    long key = Long.parseLong(q.substring(ds + 2, comma));
                    // Keys below 100 get flag 8 instead of 2, so paint's selection check never
                    // matches them; a pointer hit in handlePointer ignores flags.
                    int flags = key < 100L ? 8 : 2;
                    int count = Integer.parseInt(q.substring(comma + 1, lp));
                    // Example: "#(150,4)" gives key 150 as the timestamp, count 4 as the size, and
                    // flag 2.
                    result.elements.addElement(new Record((byte)0, id, key, count, (byte)flags));
                    q = q.substring(lp + 1, q.length());
                } else {
                    long key = Long.parseLong(q.substring(ds + 2, comma));
                    int count = Integer.parseInt(q.substring(comma + 1, lp));
                    result.elements.addElement(new Record((byte)0, 0, key, count, (byte)0));
                    q = q.substring(lp + 1, q.length());
                }
            }
        }

        result.wrapLines();
        return result;
    }

    /**
     * Clears ids, counters and selectedIndex, but leaves selectedText, selectedY and selectedType
     * unchanged.
     */
    public static void reset() {
        selectedIndex = 0;
        baseId = 0;
        idCount = 0;
        linkCounter = 0L;
        groupOffset = 0;
    }

    public static int getLineHeight() {
        return lineHeight;
    }

    /**
     * Lowers idCount by one, which narrows the range select accepts.
     */
    public static void decrementId(int count) {
        --idCount;
    }

    /**
     * Changes the selection only for indexes in [baseId, idCount) and returns idCount in every
     * case; with baseId 0 and idCount 3, select(3) has no effect.
     */
    public static int select(int index) {
        if (index >= baseId && index < idCount) {
            selectedIndex = index;
        }

        return idCount;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String getSelectedText() {
        return selectedText;
    }

    public static int getSelectedY() {
        return selectedY;
    }

    /**
     * The y at which the selected item was last painted or hit-tested; ScrollList scrolls its
     * dialog to it.
     */
    public static int getItemHeight() {
        return selectedY;
    }

    public static void clearSelectedY() {
        selectedY = 0;
    }

    public static int getLinkCount() {
        // Links counted since groupOffset; linkCounter 5 and groupOffset 2 give 3.
        return (int)linkCounter - groupOffset;
    }

    public static int getSelectedType() {
        return selectedType;
    }

    /**
     * Gives false for null, empty or out-of-range text, since Long.parseLong throws in each of
     * those cases.
     */
    public static boolean isNumber(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final int getTotalHeight() {
        return this.totalHeight;
    }

    /**
     * Width the records would take on a single line: each sprite item adds itemWidth and each text
     * record its font width, while breaks and colour changes add nothing.
     */
    public final int getTextWidth() {
        int width = 0;

        for(int i = 0; i < this.elements.size(); ++i) {
            Record r;
            if ((r = (Record)this.elements.elementAt(i)).kind == 0) {
                width += itemWidth;
            } else if (r.kind == 1) {
                width += font.stringWidth(r.name);
            }
        }

        return width;
    }

    /**
     * Walks the records like paint but draws nothing. With px and py both -1 it is a key query: it
     * records the y and type of the selected link or item and returns -999 once found. Otherwise a
     * point inside an item's box selects that item, and a point at or above the final y selects
     * the second record's link. -999 means a selection was made; any other result is the y below
     * the last line.
     */
    public final int handlePointer(int x, int y, int px, int py) {
        Record r = null;
        int xStart = x;
        int count = this.elements.size();

        for(int i = 0; i < count; ++i) {
            if ((r = (Record)this.elements.elementAt(i)).kind == 1) {
                x += font.stringWidth(r.name);
                if (r.index - 1 == selectedIndex && (r.flags & 4) != 0) {
                    selectedY = y;
                    selectedType = 0;
                    if (px == -1 && py == -1) {
                        return -999;
                    }
                }
            } else if (r.kind == 0) {
                x += itemWidth;
                if (r.index - 1 == selectedIndex && (r.flags & 2) != 0) {
                    selectedY = y;
                    selectedType = 1;
                    if (px == -1 && py == -1) {
                        return -999;
                    }
                }

                // The item box runs from x minus itemWidth to x, because x has already been
                // advanced, and one lineHeight down from y.
                if (px != -1 && px >= x - itemWidth && px <= x && py >= y && py <= y + lineHeight) {
                    select(r.index - 1);
                    selectedText = Integer.toString(r.size);
                    selectedY = y;
                    selectedType = 1;
                    return -999;
                }
            } else if (r.kind == 5) {
                y += lineHeight;
                x = xStart;
            } else if (r.kind == 3) {
                lineHeight = font.getBaselinePosition() + 2;
            }
        }

        if (py != -1 && py <= y && r != null && this.elements.size() > 1) {
            select(((Record)this.elements.elementAt(1)).index - 1);
            selectedText = ((Record)this.elements.elementAt(1)).label;
            selectedY = y;
            selectedType = 0;
            return -999;
        } else {
            return y;
        }
    }

    /**
     * Every wrapped line ends with a break, so this equals the line count.
     */
    public final int getBreakCount() {
        int count = 0;
        int total = this.elements.size();

        for(int i = 0; i < total; ++i) {
            Record r;
            if ((r = (Record)this.elements.elementAt(i)).kind == 5) {
                count++;
            }
        }

        return count;
    }

    public final void trimLines(int maxLines) {
        int breakCount = -1;
        this.totalHeight = 0;
        int i = this.elements.size();

        for(int n = i - 1; n >= 0; --n) {
            Record r;
            if ((r = (Record)this.elements.elementAt(n)).kind == 5) {
                ++breakCount;
                if (breakCount >= maxLines) {
                    this.totalHeight = maxLines * lineHeight;

                    for(i = n; i >= 0; --i) {
                        this.elements.removeElementAt(0);
                    }

                    return;
                }
            }
        }

        // With no more lines than maxLines nothing is removed, and the height is the number of
        // breaks times lineHeight; an empty list gives 0.
        this.totalHeight = (breakCount + 1) * lineHeight;
    }
}
