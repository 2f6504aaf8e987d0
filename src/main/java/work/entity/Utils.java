package work.entity;

/**
 * Loading ahead for the characters of the map.
 */
public final class Utils {

	/**
	 * Puts the part image of class classId (1 to 8) into the image cache: the image that
	 * app.sprite.Sprite.setPartById shows for that class, e.g. 103000000 for class 3. Piece passes
	 * the middle digits of a character's sprite code, as LabelItem.setItemCode does for
	 * setPartById. Other values load nothing.
	 */
	public static void preload(int classId) {
		if (classId > 0 && classId < 9) {
			work.constants.Sprite.getImage(100000000 + classId * 1000000);
		}
	}
}
