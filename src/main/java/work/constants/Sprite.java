/*
 * Loads palette-indexed images kept in a packed format, rebuilds each as PNG bytes in memory and
 * passes them to Image.createImage, caching results by numeric id. The draw and size methods all
 * go through getImage, which checks a one-entry memo, then the shared IntMap cache, then
 * loadImage. It records each freshly loaded id so evictLoaded can drop those entries later. A
 * Sprite draws either a whole image or one frame of a horizontal strip, with the frame width taken
 * from groupOf. loadFrames separately streams Tile frame records into the shared frames and images
 * arrays.
 */
package work.constants;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.UiUtil;
import work.entity.Tile;
import work.entity.TileMap;
import work.battle.BattleScreen;
import work.main.Display;

public final class Sprite {
	/**
	 * 1 marks a whole-image sprite and 2 a strip sprite whose offset selects the frame; only bit 2
	 * is ever tested.
	 */
	private byte flags;
	private int imageId;
	/**
	 * Frame index for strip sprites and -1 for whole-image ones; it is stored as a short, so
	 * setOffset keeps only the low 16 bits.
	 */
	private short offset;
	/**
	 * Fixed at construction; it stays 0 if the image could not be loaded at that moment.
	 */
	private int drawWidth;

	public static Image[] images;
	public static Tile[] frames;
	public static IntMap cache = new IntMap();
	/**
	 * Seven-byte index entries read from images.o once, on the first loadImage call.
	 */
	private static byte[] indexTable;
	/**
	 * Ids, stored as strings, that getImage loaded itself, so evictLoaded removes exactly those
	 * from cache.
	 */
	private static Vector loadedIds;
	/**
	 * One-entry memo in front of cache; the lastImage null check guards the initial lastId of 0.
	 */
	private static Image lastImage;
	private static int lastId;

	/**
	 * Extra frame-index arrays merged into the next loadFrames call, then replaced by an empty
	 * Vector.
	 */
	public static Vector pendingRanges = new Vector();

	public Sprite(int imageId, int offset) {
		flags = 2;
		this.imageId = imageId;
		this.offset = (short) offset;
		drawWidth = computeWidth();
	}

	public Sprite(int imageId) {
		flags = 1;
		this.imageId = imageId;
		offset = -1;
		drawWidth = computeWidth();
	}

	public final int getId() {
		return imageId;
	}

	public final int getOffset() {
		return (int) offset;
	}

	public final void setOffset(int value) {
		offset = (short) value;
	}

	public final void drawCropped(Graphics g, int x, int y, int srcX, int srcW) {
		try {
			Image img = getImage(imageId);
			if (img == null) {
				return;
			}
			// Strip sprites ignore srcX and always start their region at 0.
			int sourceX = ((flags & 2) != 0) ? 0 : srcX;
			UiUtil.drawImageRegion(g, img, x, y, sourceX, drawWidth, srcW);
		} catch (Exception ex) {
		}
	}

	public final void draw(Graphics g, int x, int y, int transform) {
		try {
			Image img = getImage(imageId);
			if (img == null) {
				return;
			}
			if ((flags & 2) != 0) {
				UiUtil.drawImageRegion(g, img, x, y, offset, drawWidth, transform);
			} else {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so x,y is the image's top-left
				// corner.
				UiUtil.drawImageClipped(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 20);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws frame number frame of the image, taken as a horizontal strip of computeWidth()-wide
	 * frames; the sprite's own offset is not used.
	 */
	public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
		try {
			Image img = getImage(imageId);
			if (img == null) {
				return;
			}
			// The width is recomputed here rather than read from drawWidth.
			UiUtil.drawImageRegion(g, img, x, y, frame, computeWidth(), transform);
		} catch (Exception ex) {
		}
	}

	/**
	 * The same as drawFrame; the map markers (UiUtil.drawPathMarkers) draw their frames this way.
	 */
	public final void draw(Graphics g, int x, int y, int frame, int transform) {
		drawFrame(g, x, y, frame, transform);
	}

	public final int getWidth() {
		Image img = getImage(imageId);
		if (img == null) {
			return 0;
		}
		// Strip sprites report one frame's width; others report the full image width.
		return ((flags & 2) != 0) ? computeWidth() : img.getWidth();
	}

	public final int computeWidth() {
		Image img = getImage(imageId);
		if (img == null) {
			return 0;
		}
		// For id 1234567 the group is 4567 / 100 = 45, giving 45-pixel frames; a group of 0, as
		// for 1000000, means the full image width.
		int group = groupOf(imageId);
		if (group == 0) {
			return img.getWidth();
		}
		return group;
	}

	public final int getHeight() {
		Image img = getImage(imageId);
		if (img == null) {
			return 0;
		}
		return img.getHeight();
	}

	private static byte[] pngSignature() {
		return new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
	}

	private static byte[] pngTrailer() {
		return new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	}

	public static int groupOf(int imageId) {
		return (imageId % 10000) / 100;
	}

	public static Image loadImage(int imageId, boolean fromCombined) {
		if (indexTable == null) {
			// Loaded once and reused for every uncombined lookup.
			indexTable = UiUtil.loadResourceBytes("images.o", false, 2);
		}

		byte[] index = indexTable;
		if (fromCombined) {
			byte[] alt = TileMap.decodedBuffer;
			if (alt == null) {
				alt = BattleScreen.tileData;
			}
			index = alt;
		}

		// Index entries are 7 bytes: id (4), file number (1), offset (2)
		int pos = 0;
		// Linear scan over 7-byte entries; the first matching id wins.
		while (pos < index.length) {
			if (UiUtil.readInt(index, pos) == imageId) {
				break;
			}
			pos += 7;
		}

		if (pos >= index.length) {
			return null;
		}

		try {
			byte[] header = new byte[22];
			byte[] data;
			InputStream in = null;

			if (!fromCombined) {
				in = UiUtil.openResource(GameText.resourcePaths[2] + index[pos + 4] + ".p");
				in.skip(UiUtil.readShort(index, pos + 5));
				new DataInputStream(in).readFully(header);
				data = UiUtil.readFully(in, UiUtil.readShort(header, 20));
			} else {
				// Combined records are copied out of an in-memory blob, with TileMap buffers
				// preferred over BattleScreen ones.
				byte[] alt = TileMap.chunkBuffer;
				if (alt == null) {
					alt = BattleScreen.bitmapData;
				}

				int offset = UiUtil.readShort(index, pos + 5);
				System.arraycopy(alt, offset, header, 0, header.length);
				data = new byte[UiUtil.readShort(header, 20)];
				System.arraycopy(alt, offset + header.length, data, 0, data.length);
			}

			// Header layout: width at 0, height at 2, bit depth at 4, transparent index at 5,
			// three CRCs at 6, 10 and 14, palette byte length at 18 and total data length at 20.
			int paletteLen = UiUtil.readShort(header, 18);
			int idatLen = UiUtil.readShort(header, 20) - UiUtil.readShort(header, 18) - 4;
			int pngSize = pngSize(paletteLen, header[5], idatLen);
			byte[] png = new byte[pngSize];

			writePng(UiUtil.readShort(header, 0), UiUtil.readShort(header, 2), header[4], header[5], data,
					UiUtil.readShort(header, 18), UiUtil.readShort(header, 20) - UiUtil.readShort(header, 18),
					UiUtil.readInt(header, 6), UiUtil.readInt(header, 10), UiUtil.readInt(header, 14), png);

			Image image = Image.createImage(png, 0, png.length);
			if (!fromCombined) {
				in.close();
			}
			return image;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Example: paletteLen 32, alpha present and idatLen 100 give 8 + 25 + (8 + 48 + 4) + (8 + 16 +
	 * 4) + (100 + 12) + 12 = 245 bytes.
	 */
	public static int pngSize(int paletteLen, int alphaFlag, int idatLen) {
		int size = (pngSignature()).length;
		size += 25;
		size += 8 + paletteLen / 2 * 3 + 4;
		if (alphaFlag != -1) {
			size += 8 + paletteLen / 2 + 4;
		}
		size += idatLen + 8 + 4;
		return size + (pngTrailer()).length;
	}

	public static void writePng(int width, int height, int bitsPerPixel, int transparentPixel, byte[] input, int paletteLen, int imageDataLen, int headerCrc, int paletteCrc, int alphaCrc, byte[] output) {
		int pos = 0;
		byte[] signature = pngSignature();
		System.arraycopy(signature, 0, output, 0, signature.length);
		pos += signature.length;

		// IHDR chunk
		UiUtil.writeInt(output, pos, 13);
		pos += 4;
		UiUtil.writeInt(output, pos, 1229472850);
		pos += 4;
		UiUtil.writeInt(output, pos, width);
		pos += 4;
		UiUtil.writeInt(output, pos, height);
		pos += 4;
		output[pos++] = (byte) bitsPerPixel;
		// Colour type 3 is indexed colour, followed by zero compression, filter and interlace
		// bytes.
		output[pos++] = 3;
		output[pos++] = 0;
		output[pos++] = 0;
		output[pos++] = 0;
		UiUtil.writeInt(output, pos, headerCrc);
		pos += 4;

		// PLTE chunk, expanded from RGB565 entries
		UiUtil.writeInt(output, pos, paletteLen / 2 * 3);
		pos += 4;
		UiUtil.writeInt(output, pos, 1347179589);
		pos += 4;

		// Example: packed 0x07E0 gives green 63, which scales to 255; green 32 gives 32 * 255 / 63
		// = 129.
		int colorCount = paletteLen / 2;
		for (int i = 0; i < colorCount; i++) {
			int packed = UiUtil.readShort(input, i << 1) & '\uffff';
			int red = packed >> 11;
			int green = packed >> 5 & 63;
			int blue = packed & 31;
			output[pos++] = (byte) (red * 255 / 31);
			output[pos++] = (byte) (green * 255 / 63);
			output[pos++] = (byte) (blue * 255 / 31);
		}

		UiUtil.writeInt(output, pos, paletteCrc);
		pos += 4;

		// tRNS chunk marking a single transparent palette entry
		if (transparentPixel != -1) {
			int alphaLen = paletteLen / 2;
			UiUtil.writeInt(output, pos, alphaLen);
			pos += 4;
			UiUtil.writeInt(output, pos, 1951551059);
			pos += 4;

			for (int i = 0; i < alphaLen; i++) {
				if (i == transparentPixel) {
					output[pos++] = 0;
				} else {
					output[pos++] = -1;
				}
			}

			UiUtil.writeInt(output, pos, alphaCrc);
			pos += 4;
		}

		// IDAT chunk
		UiUtil.writeInt(output, pos, imageDataLen - 4);
		pos += 4;
		UiUtil.writeInt(output, pos, 1229209940);
		pos += 4;

		// The image data and its CRC sit at the tail of input, after the palette bytes.
		System.arraycopy(input, input.length - imageDataLen, output, pos, imageDataLen);
		pos += imageDataLen;

		byte[] trailer = pngTrailer();
		System.arraycopy(trailer, 0, output, pos, trailer.length);
	}

	/**
	 * Touches only this class's cache, not the loadedIds list.
	 */
	public static void evict(int imageId) {
		cache.remove(imageId);
	}

	public static void clearLoadedIds() {
		loadedIds = null;
	}

	public static void evictLoaded() {
		if (loadedIds == null) {
			return;
		}
		// Ids were stored as strings, so each one is parsed back to an int key.
		for (int i = loadedIds.size() - 1; i >= 0; --i) {
			cache.remove(Integer.parseInt((String) loadedIds.elementAt(i)));
		}
		loadedIds = null;
	}

	public static Image getImage(int imageId) {
		Image image;

		if (lastId == imageId && lastImage != null) {
			return lastImage;
		}

		if ((image = (Image) cache.get(imageId)) == null) {
			try {
				image = loadImage(imageId, false);
			} catch (Exception ex) {
			}

			if (image == null) {
				return null;
			}

			try {
				// The id is recorded only after a successful load; ids served from cache are not
				// added again.
				if (loadedIds == null) {
					loadedIds = new Vector();
				}
				loadedIds.addElement(Integer.toString(imageId));
			} catch (Exception ex) {
			}

			cache.put(imageId, image);
		}

		lastImage = image;
		lastId = imageId;
		return image;
	}

	public static void evictAll() {
		// Removes fixed id ranges, for example 1000000 to 1290000 in steps of 10000, and 2010000
		// upward skipping 2030000; the first two ranges are also dropped from app.sprite.Sprite's
		// string-keyed caches.
		for (int i = 0; i < 50; ++i) {
			int id;
			if (i < 30) {
				cache.remove(id = 1000000 + i * 10000);
				app.sprite.Sprite.nodeCache.remove(Integer.toString(id));
				app.sprite.Sprite.spriteCache.remove(Integer.toString(id));
			}
			if (i < 10 && i != 2) {
				cache.remove(id = 2010000 + i * 10000);
				app.sprite.Sprite.nodeCache.remove(Integer.toString(id));
				app.sprite.Sprite.spriteCache.remove(Integer.toString(id));
			}
			if (i < 10) {
				cache.remove(id = 3010000 + i * 10000);
			}
			cache.remove(id = 5011616 + i * 10000);
			cache.remove(610 + i);
		}
	}

	public static void loadFrames(short[] loadList) {
		try {
			InputStream in = UiUtil.openResource(GameText.resourcePaths[4]);
			DataInputStream dis = new DataInputStream(in);

			int frameCount = dis.readShort();
			int imageCount = dis.readShort();

			// Arrays are sized only on the first call, including the extra frames and images held
			// in TileMap.chunkBufferB.
			if (frames == null) {
				int extra = 0;
				int totalFrames = frameCount;
				int totalImages = imageCount;

				if (TileMap.chunkBufferB != null) {
					totalFrames = frameCount + UiUtil.readShort(TileMap.chunkBufferB, 0);
					totalImages = UiUtil.readShort(TileMap.chunkBufferB, 2);
					extra = 2;
				}

				frames = new Tile[totalFrames];
				images = new Image[totalImages];

				if (TileMap.chunkBufferB != null) {
					for (int i = imageCount; i < totalImages; ++i) {
						Image img = loadImage(i, true);
						images[i] = img;
					}
				}

				if (TileMap.chunkBufferB != null) {
					int offset = extra;
					// The first parsed record (i == 0) is discarded; later ones fill the slots
					// after the resource's own frames.
					for (int i = 0; i <= totalFrames - frameCount; ++i) {
						Tile frame = new Tile();
						offset = frame.parse(TileMap.chunkBufferB, offset);
						if (i != 0) {
							frames[frameCount + i - 1] = frame;
						}
					}

					// Clearing these makes later combined loads fall back to the BattleScreen
					// buffers.
					TileMap.chunkBufferB = null;
					TileMap.chunkBuffer = null;
					TileMap.decodedBuffer = null;
				}
			}

			// wanted[i] == i marks frame i as requested; any loadList value outside
			// 0..frameCount-1 throws, and the catch abandons the whole load.
			short[] wanted = new short[frameCount];
			for (int i = 0; i < frameCount; ++i) {
				wanted[i] = -1;
			}

			for (int i = 0; i < loadList.length; ++i) {
				wanted[loadList[i]] = loadList[i];
			}

			if (pendingRanges.size() != 0) {
				for (int i = 0; i < pendingRanges.size(); ++i) {
					short[] range = (short[]) pendingRanges.elementAt(i);
					for (int j = 0; j < range.length; ++j) {
						wanted[range[j]] = range[j];
					}
				}
				pendingRanges = null;
				pendingRanges = new Vector();
			}

			// With 500 frames, step is 10, so progress advances on every tenth record.
			int step = frameCount / 50;
			for (int i = 0; i < frameCount; ++i) {
				Tile frame = null;
				if (wanted[i] == i && frames[i] == null) {
					frame = new Tile();
					frame.readFrom(dis);
					frames[i] = frame;
				}
				if (frame == null) {
					// Records are read in order, so each unwanted or already loaded one must still
					// be skipped to keep the stream aligned.
					Tile.skip(dis);
				}
				if (Display.progress <= 98) {
					Display.getInstance().stepProgress(i % step == 0 ? 1 : 0);
				}
			}

			// Runs one more pass with an empty list, which ends the recursion.
			if (loadList.length != 0) {
				loadFrames(new short[0]);
			}

			dis.close();
		} catch (Exception ex) {
		}
	}
}
