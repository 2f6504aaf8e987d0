package app.sprite;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import testsupport.Emulator;
import work.constants.GameText;

/** An animation loads from res/role/<name>.dat and plays the index its caller selects. */
public class SpriteAnimationTest {

    /**
     * Runs in the emulator: loads name, plays index and paints one frame; returns the offset
     * being played and the offset of index - 1 (computeOffset clamps an index past the last
     * animation to the last one, so the two are equal when the file lacks index).
     */
    public static int[] play(String name, int typ, int index) {
        Sprite sprite = Sprite.load(name, GameText.resourcePaths[3], typ);
        sprite.setAnimation(index, 0);
        sprite.paint(0, 0, Image.createImage(8, 8).getGraphics());
        return new int[] {sprite.getFrameOffset(), sprite.computeOffset(index - 1)};
    }

    @Test
    public void animationLoadsAndPlaysTheIndexTheCodeAsksFor() throws Exception {
        // the highest index each caller selects: Piece (23 of startMapId), Piece's heal mark,
        // BattleUnit's idle animation, LabelItem's badges, Unit's walk (4 + facing 3)
        Object[][] uses = {
            {GameText.startMapId, 0, 23}, {"2010000", 0, 20}, {"2040000", 0, 1}, {"2020000", 0, 3},
            {"100000", 1, 7}, {"200000", 1, 7}};
        for (Object[] use : uses) {
            int[] offsets = (int[]) Emulator.call(SpriteAnimationTest.class, "play", use);
            assertTrue(use[0] + " animation " + use[2], offsets[0] > offsets[1]);
        }
    }
}
