package work.constants;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import testsupport.Emulator;

/** An image id is looked up in res/images.o and rebuilt from its entry in res/images/png0.p. */
public class SpriteImageTest {

    /** Runs in the emulator: the size of the image that the id resolves to, or null. */
    public static int[] imageSize(int id) {
        Image image = Sprite.getImage(id);
        return image == null ? null : new int[] {image.getWidth(), image.getHeight()};
    }

    @Test
    public void imageIdResolvesToAnImageOfTheShippedSize() throws Exception {
        // the splash image (cut into 3 x 3 tiles) and the title menu's words (50 x 13 frames)
        assertArrayEquals(new int[] {60, 60}, (int[]) Emulator.call(SpriteImageTest.class, "imageSize", 5890000));
        assertArrayEquals(new int[] {50, 13}, (int[]) Emulator.call(SpriteImageTest.class, "imageSize", 5755013));
    }
}
