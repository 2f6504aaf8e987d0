package work.constants;

final class Record {
    public int    index;
    public String name;
    public byte   kind;
    public byte   flags;
    public int    size;
    public long   timestamp;
    public String label;

    public Record(byte kind, int index, long timestamp, int size, byte flags) {
        this.kind = kind;
        this.timestamp = timestamp;
        // Flag bit 0x08 forces index to 0 and gives the id it was handed back to MarkupText,
        // instead of keeping the given index.
        if ((flags & 0x08) != 0) {
            this.index = 0;
            MarkupText.decrementId(1);
        } else {
            this.index = index;
        }
        this.size = size;
        this.flags = flags;
    }

    public Record(String name, String label, int index, int timestamp, byte flags) {
        // This form always sets kind 1; the int timestamp widens to long.
        this.kind = 1;
        this.name = name;
        this.index = index;
        this.flags = flags;
        this.timestamp = timestamp;
        this.label = label;
    }
}
