package work.entity;

/**
 * Size of one map unit on screen. unitSize is the edge of a unit in pixels at scale 64, and scale
 * is the current zoom in 64ths, so a unit spans unitSize * scale / 64 pixels. Nothing in the
 * client sets either value yet, so both stay 0.
 */
public final class Layout {
    public static int unitSize;
    public int scale;
    private static Layout instance;

    public static Layout getInstance() {
        if (instance == null) {
            instance = new Layout();
        }
        return instance;
    }
}
