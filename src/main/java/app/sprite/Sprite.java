/*
 * Parses a packed sprite byte array and draws its animations. load fills the byte data and image
 * slots, caching bytes and the name index by file name in static tables. setAnimation finds an
 * animation record, advanceFrame steps through it on a timer, and paint draws the current frame as
 * image rectangles called modules. The data holds a 6-byte header of counts, a 4-byte image id per
 * slot from offset 6, 5-byte module records, frame records, then animation records.
 */
package app.sprite;

import app.ui.UiUtil;

import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.battle.BattleScreen;
import work.constants.IntMap;

public final class Sprite {
	private byte flags;
	/**
	 * Set by activate; advanceFrame clears it when the frame index wraps to zero.
	 */
	private static byte ACTIVE_FLAG = (byte) 1;
	private byte[] data;

	public int animIndex = -1;
	/**
	 * Byte offset of the current animation record: a frame count, a 4-byte name key, then two
	 * bytes per frame whose first is a frame id.
	 */
	private int frameOffset;
	private byte frameIndex;
	public IntMap nameIndex;

	private long lastMovedTime = 0L;
	private Image images[];
	public static Hashtable spriteCache, nodeCache;

	public final Image[] getImages() {
		return images;
	}

	public final void setImages(Image img[]) {
		images = img;
	}

	private int u8(int offset) {
		if (data[offset] < 0)
			return data[offset] + 256;
		return data[offset];
	}

	/**
	 * Indices past the end clamp to the last animation. Records begin after the frame section,
	 * whose byte length is the little-endian pair in bytes 4 and 5; each record spans 1 + 4 +
	 * 2*count bytes, e.g. 11 for 3 frames.
	 */
	public final int computeOffset(int animIndex) {
		if (animIndex >= u8(3))
			animIndex = u8(3) - 1;
		int offset = 6 + (u8(0) << 2) + 5 * u8(1);
		offset += u8(4) | (u8(5) << 8);
		for (int i = animIndex; i > 0; i -= 1) {
			offset += 1 + (UiUtil.u8(data[offset]) << 1);
			offset += 4;
		}
		return offset;
	}

	public final void activate() {
		flags |= ACTIVE_FLAG;
	}

	public final boolean isActive() {
		return (flags & ACTIVE_FLAG) != 0;
	}

	public final void advanceFrame() {
		// Advances at most once per 50 ms, however often it is called.
		if (System.currentTimeMillis() - lastMovedTime >= 50L) {
			lastMovedTime = System.currentTimeMillis();
			int forwardLimit = UiUtil.u8(data[frameOffset]);
			frameIndex += 1;
			if (frameIndex >= forwardLimit) {
				frameIndex = 0;
				flags = (byte)(flags & ~ACTIVE_FLAG);
			}
		}
	}

	public final int getFrameCount() {
		return data[frameOffset];
	}

	public final int getFrameOffset() {
		return frameOffset;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	public final void setAnimation(int animIndex, int frameIndex) {
		this.animIndex = animIndex;
		frameOffset = computeOffset(animIndex);
		this.frameIndex = (byte) frameIndex;
		if (this.frameIndex >= UiUtil.u8(data[frameOffset]))
			this.frameIndex = (byte) 0;
	}

	public final void paint(int posX, int posY, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int frameId = UiUtil.u8(data[frameOffset + (frameIndex << 1) + 1 + 4]);

		int offset;
		if (frameId >= u8(2)) {
			frameId = u8(2) - 1;
		}
		// Frame records start right after the module table; each is a count byte plus four bytes
		// per module: index, transform, and signed x and y offsets.
		offset = 6 + (u8(0) << 2) + 5 * u8(1);

		// skip the module lists of the preceding frames
		for (int i = frameId; i > 0; i--) {
			offset += (UiUtil.u8(data[offset]) << 2) + 1;
		}

		int countOffset = offset;
		offset++;

		for (int remaining = data[countOffset]; remaining > 0; remaining--) {
			int moduleIndex = UiUtil.u8(data[offset++]);
			byte transform = data[offset++];
			int x = posX + data[offset++];
			int y = posY + data[offset++];
			int moduleOffset = 6 + (u8(0) << 2) + (moduleIndex * 5);
			int imageIndex = UiUtil.u8(data[moduleOffset++]);
			if (images[imageIndex] != null) {
				int srcX = (UiUtil.u8(data[moduleOffset++]));
				int srcY = (UiUtil.u8(data[moduleOffset++]));
				int width = (UiUtil.u8(data[moduleOffset++]));
				int height = (UiUtil.u8(data[moduleOffset]));
				// Modules whose box lies entirely outside the clip rectangle are not drawn.
				boolean disp = !(clipY + clipHeight < y || clipY > y + height || clipX + clipWidth < x || clipX > x + width);

				if (disp) {
					try {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left
						// corner.
						Sprite.drawRegion(g, images[imageIndex], srcX, srcY, width, height, transform, x, y, 20);
					} catch (Exception e) {
						// A slot that fails to draw is cleared, so later paints skip it.
						images[imageIndex] = null;
					}
				}
			}
		}
	}

	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}


	/**
	 * partType 0 changes nothing. Other types without a case, and types 13 and 16 with partId
	 * outside 1..8, use slot 0. An imageIndex of zero or less empties the slot.
	 */
	public final void setPartImage(int partId, int imageIndex, int partType) {
		int mappedIdx = 0;

		switch (partType) {
			case 0:
				return;

			case 1:
				mappedIdx = 4;
				break;
			case 2:
				mappedIdx = 0;
				break;
			case 3:
				mappedIdx = 2;
				break;

			case 4:
				mappedIdx = 8;
				break;

			case 5:
				mappedIdx = 5;
				break;

			case 7:
				mappedIdx = 9;
				break;

			case 8:
				mappedIdx = 3;
				break;

			case 9:
				mappedIdx = 1;
				break;

			case 10:
				mappedIdx = 7;
				break;

			case 13:
				int[] warriorThiefMapping = {6, 10, 14, 11, 13, 12, 15, 16};
				if (partId > 0 && partId < 9) {
					mappedIdx = warriorThiefMapping[partId - 1];
				}
				break;

			case 16:
				if (partId > 0 && partId < 9) {
					// e.g. partId 1 gives slot 18 and partId 8 gives slot 25.
					mappedIdx = partId + 17;
				}

				break;
		}

		if (imageIndex > 0) {
			Image img = work.constants.Sprite.getImage(imageIndex);
			images[mappedIdx] = img;
		} else {
			images[mappedIdx] = null;
		}
	}

	public final void setPartById(int classId) {
		int partId = 0;

		if (classId > 0 && classId < 9) {
			// e.g. classId 3 puts image 103000000 in slot 14 through the type-13 table; any other
			// classId passes 0, which clears slot 0.
			partId = 100000000 + (classId * 1000000);
		}

		setPartImage(classId, partId, 13);
	}


	/**
	 * Empties slots 0, 6, 9 to 16, and 18 up to the image count, keeping 1 to 5, 7, 8 and 17.
	 */
	public static void clearParts(Sprite sprite) {
		int totalSlots = sprite.u8(0);

		for (int i = 0; i < totalSlots; i++) {
			if (i == 0 || i == 6 || (i > 8 && i < 17) || i > 17) {
				sprite.images[i] = null;
			}
		}
	}


	/**
	 * Returns null when the resource is missing or on any exception. Only the bytes and the name
	 * index are cached, so each cache hit builds a new Sprite with a fresh image array.
	 */
	public static Sprite load(String fileStr, String packFileStr, int typ) {
		InputStream is = null;
		try {
			Sprite ret = new Sprite();
			byte[] rdata;
			int i;
			if (Sprite.spriteCache == null) {
				Sprite.spriteCache = new Hashtable(2);
				Sprite.nodeCache = new Hashtable(2);
			}

			if (Sprite.spriteCache.containsKey(fileStr)) {
				ret.data = (byte[]) Sprite.spriteCache.get(fileStr);
				ret.nameIndex = (IntMap) Sprite.nodeCache.get(fileStr);

				ret.images = new Image[ret.u8(0)];


				for (i = 0; i < ret.u8(0); i++) {
					ret.images[i] = work.constants.Sprite.getImage(UiUtil.readInt(ret.data, 6 + (i << 2)));
				}

				return ret;
			}

			if (typ == 2) {
				rdata = BattleScreen.spriteData;
			} else {
				is = (new Object()).getClass().getResourceAsStream(packFileStr + fileStr + ".dat");
				if (is == null) {
					return null;
				}
				// two-byte little-endian length prefix
				rdata = new byte[is.read() | is.read() << 8];
				int n = 0;
				// read may return fewer bytes than requested, so reading repeats until the buffer
				// is full; an early end of stream leads to null through the catch.
				while (n < rdata.length) {
					int r = is.read(rdata, n, rdata.length - n);
					if (r < 0)
						throw new EOFException();
					n += r;
				}
			}
			ret.data = rdata;
			Sprite.spriteCache.put(fileStr, rdata);
			int count = ret.u8(0);
			Image[] arrimg = new Image[count];
			for (i = 0; i < count; i++) {
				if (typ == 2) {
					arrimg[i] = work.constants.Sprite.loadImage(UiUtil.readInt(ret.data, 6 + (i << 2)), true);
				} else {
					arrimg[i] = work.constants.Sprite.getImage(UiUtil.readInt(ret.data, 6 + (i << 2)));
				}
			}
			ret.images = arrimg;
			// Other types leave nameIndex null.
			if (typ == 1 || typ == 2) {
				ret.nameIndex = ret.buildIndex();
				Sprite.nodeCache.put(fileStr, ret.nameIndex);
			}
			if (typ == 2) {
				BattleScreen.bitmapData = null;
				BattleScreen.spriteData = null;
				BattleScreen.tileData = null;
			} else {
				is.close();
			}
			return ret;
		} catch (Exception exception) {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * Maps the 4-byte key after each animation's frame count to that animation's index as a
	 * decimal string, e.g. animation 2 to "2".
	 */
	private IntMap buildIndex() {
		IntMap aht = new IntMap();
		int len = u8(3);
		for (int j = 0; j < len; j++) {
			aht.put(UiUtil.readInt(data, computeOffset(j) + 1), Integer.toString(j));
		}
		return aht;
	}
}
