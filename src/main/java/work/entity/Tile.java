/*
 * Holds one map tile's drawing recipe and paints it at its isometric grid cell. A record is read
 * from a byte array by parse or from a stream by readFrom, and any images it names are loaded into
 * Sprite.images; skip reads the same layout and keeps nothing. With mode 0 the tile is a stack of
 * images, each with an x offset, a y offset and a flip byte. With any other mode its ids name
 * tiles in Sprite.frames, one per animation frame, picked by the shared frameCounter that
 * tickFrame moves on. Painting runs paintAt, then paintFrame, then drawTiles.
 */
package work.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.UiUtil;
import work.constants.Sprite;

public final class Tile extends Drawable {
	private static short BIT_0 = 1;
	private static short BIT_1 = 2;
	private static short BIT_2 = 4;
	private static short BIT_3 = 8;
	private static short BIT_4 = 16;
	private static short BIT_5 = 32;
	private static short BIT_6 = 64;
	private static short BIT_7 = 128;

	/**
	 * One mask per bit of a byte, indexed by bit position; paintAt uses it to test one cell's bit
	 * in the packed visitMask.
	 */
	public static short[] BIT_MASKS = { BIT_0, BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6, BIT_7 };
	/**
	 * Flip bits, as stored in each offsets entry and as passed to drawTiles. A flip byte that also
	 * carries any other bit still mirrors the offsets, but it is drawn with transform 0.
	 */
	private static int FLIP_X = 1;
	private static int FLIP_Y = 32;
	/**
	 * 0 means a stack of images placed by offsets; any other value makes imageIds a list of
	 * Sprite.frames ids.
	 */
	private byte mode;
	public byte variant;
	private short[] imageIds;
	/**
	 * One entry per image: x offset, y offset and flip bits. Entries are filled only when mode is
	 * 0.
	 */
	private byte[][] offsets;
	/**
	 * Shared by every tile, so all animated tiles show the same frame.
	 */
	private static byte frameCounter;

	/**
	 * The empty arrays make a tile that was never read draw nothing instead of throwing.
	 */
	public Tile() {
		layerIndex = 32;
		mode = 0;
		offsetX = 1;
		offsetY = 1;
		imageIds = new short[0];
		offsets = new byte[0][3];
	}

	/**
	 * The arrays are shared, not copied. parse and readFrom put fresh arrays in place before
	 * writing, so rereading the source tile leaves this one unchanged. The grid cell and
	 * layerIndex are not copied.
	 */
	public final void copyFrom(Tile tile) {
		offsetX = tile.offsetX;
		offsetY = tile.offsetY;
		offsets = tile.offsets;
		imageIds = tile.imageIds;
		mode = tile.mode;
		variant = tile.variant;
	}

	public final void paint(Graphics g) {
		paintAt(g, 0, 0);
	}

	public final void paintAt(Graphics g, int offsetX, int offsetY) {
		// Each step in sizeX moves half a tile right and down, and each step in sizeY moves half a
		// tile left and down. With tileWidth 32, tileHeight 16, cell (3, 1) and no scroll, x is
		// originX + 48 - 16 and y is originY + 8 * 6.
		int screenX = TileMap.originX + sizeX * (TileMap.tileWidth >> 1) - sizeY * (TileMap.tileWidth >> 1)
				- TileMap.getInstance().scrollX2 + offsetX;
		int screenY = TileMap.originY + (TileMap.tileHeight >> 1) * (sizeX + sizeY + 2)
				- TileMap.getInstance().scrollY2 + offsetY;

		int flags = 0;
		// The cell's bit is at index sizeX + sizeY * mapWidth: with mapWidth 20 and cell (3, 2),
		// index 43 is byte 5, mask 8. A set bit gives flags 1, which equals FLIP_X, so drawTiles
		// toggles the horizontal flip of every image.
		if ((TileMap.getInstance().visitMask[(sizeX + sizeY * TileMap.getInstance().mapWidth)
				/ 8] & BIT_MASKS[(sizeX + sizeY * TileMap.getInstance().mapWidth) % 8]) != 0) {
			flags = 1;
		}

		paintFrame(g, screenX, screenY, 0, flags);
	}

	public static void tickFrame() {
		// Wraps from 126 to 0, so the byte never reaches 127. With 4 frames, counter 126 shows
		// frame 2 and the next tick shows frame 0.
		if (frameCounter >= 126) {
			frameCounter = 0;
		} else {
			frameCounter++;
		}
	}

	/**
	 * Once per map paint: moves the shared animation counter on by one.
	 */
	public static void advanceFrame() {
		tickFrame();
	}

	/**
	 * Layout: mode, variant, offsetX, offsetY and count bytes, then for each entry a short id,
	 * plus three bytes only when mode is 0. Mode 0 with 2 entries spans 5 + 2 * 5 = 15 bytes; any
	 * other mode with 2 entries spans 9. A failed read is swallowed and leaves the stream where it
	 * stopped.
	 */
	public static final void skip(DataInputStream dataInputStream) {
		try {
			byte tileType = dataInputStream.readByte();
			dataInputStream.readByte();
			dataInputStream.readByte();
			dataInputStream.readByte();
			byte tileCount = dataInputStream.readByte();

			for (int i = 0; i < tileCount; i++) {
				dataInputStream.readShort();
				if (tileType == 0) {
					dataInputStream.readByte();
					dataInputStream.readByte();
					dataInputStream.readByte();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the index just past the record. A read past the array's end is swallowed, and the
	 * index reached so far is returned with the tile only partly filled.
	 */
	public final int parse(byte[] data, int offset) {
		int currentOffset = offset;

		try {
			mode = data[currentOffset++];
			variant = data[currentOffset++];
			offsetX = data[currentOffset++];
			offsetY = data[currentOffset++];
			byte tileCount = data[currentOffset++];

			imageIds = new short[tileCount];
			offsets = new byte[tileCount][3];

			for (int i = 0; i < tileCount; i++) {
				imageIds[i] = UiUtil.readShort(data, currentOffset);
				currentOffset += 2;
				Image image = null;

				// Each image is loaded only the first time it is named. Ids at or past the end of
				// Sprite.images are kept but not loaded.
				if (imageIds[i] < Sprite.images.length && Sprite.images[imageIds[i]] == null) {
					image = Sprite.loadImage(imageIds[i], false);
				}

				if (image != null) {
					Sprite.images[imageIds[i]] = image;
				}

				if (mode == 0) {
					offsets[i][0] = data[currentOffset++];
					offsets[i][1] = data[currentOffset++];
					offsets[i][2] = data[currentOffset++];
				} else {
					// Each entry queues a fresh copy of imageIds as it stands at that moment, so
					// ids read later in this loop do not reach copies already queued.
					int length = imageIds.length;
					short[] cachedFrameIds = new short[length];

					for (int j = 0; j < length; j++) {
						cachedFrameIds[j] = imageIds[j];
					}

					Sprite.pendingRanges.addElement(cachedFrameIds);
				}
			}

		} catch (Exception e) {
		}

		return currentOffset;
	}

	/**
	 * Reads the same layout as parse, but from a stream. A failed read leaves the tile partly
	 * filled.
	 */
	public final void readFrom(DataInputStream dataInputStream) {
		try {
			mode = dataInputStream.readByte();
			variant = dataInputStream.readByte();
			offsetX = dataInputStream.readByte();
			offsetY = dataInputStream.readByte();

			byte tileCount = dataInputStream.readByte();
			imageIds = new short[tileCount];
			offsets = new byte[tileCount][3];

			for (int i = 0; i < tileCount; i++) {
				imageIds[i] = dataInputStream.readShort();
				Image image = null;

				if (imageIds[i] < Sprite.images.length && Sprite.images[imageIds[i]] == null) {
					image = Sprite.loadImage(imageIds[i], false);
				}

				if (image != null) {
					Sprite.images[imageIds[i]] = image;
				}

				if (mode == 0) {
					offsets[i][0] = dataInputStream.readByte();
					offsets[i][1] = dataInputStream.readByte();
					offsets[i][2] = dataInputStream.readByte();
				} else {

					int length = imageIds.length;
					short[] cachedFrameIds = new short[length];

					for (int j = 0; j < length; j++) {
						cachedFrameIds[j] = imageIds[j];
					}

					Sprite.pendingRanges.addElement(cachedFrameIds);
				}
			}

		} catch (Exception e) {

		}
	}

	public final void paintFrame(Graphics g, int screenX, int screenY, int frame, int flags) {
		try {
			// A count of 0 is raised to 1 only to keep the modulo legal; drawTiles then finds
			// index 0 out of range and draws nothing. Swallowing exceptions here means a bad tile
			// stops only its own drawing.
			if (mode != 0) {
				int frameCount = imageIds.length;
				if (frameCount == 0) {
					frameCount = 1;
				}

				drawTiles(g, screenX, screenY, frameCounter % frameCount, flags);
			} else {
				drawTiles(g, screenX, screenY, 0, flags);
			}
		} catch (Exception e) {
		}
	}

	private void drawTiles(Graphics g, int renderX, int renderY, int frameIndex, int flags) {
		// Follows frame ids until it reaches a mode 0 tile and draws that tile, using the same
		// frameIndex at every level of the chain. Nothing is drawn if the index is past a tile's
		// id list or the named Sprite.frames slot is empty.
		Tile tile = this;

		while (true) {
			if (tile.mode == 0) {
				int frames = tile.imageIds.length;

				for (int renderedCount = 0; renderedCount < frames; renderedCount++) {
					int tileFlags = flags ^ tile.offsets[renderedCount][2];
					int offsetX = tile.offsets[renderedCount][0];
					int offsetY = tile.offsets[renderedCount][1];
					// a missing image throws here and ends drawing in paintFrame
					Image image = Sprite.images[tile.imageIds[renderedCount]];
					int imageWidth = image.getWidth();
					int imageHeight = image.getHeight();

					// Mirroring an image about the anchor also mirrors its box: an x offset of 4
					// on width 10 covers 4 to 14, and becomes -14, covering -14 to -4.
					if ((tileFlags & FLIP_X) != 0 && (tileFlags & FLIP_Y) == 0) {
						offsetX = -offsetX - imageWidth;
					} else if ((tileFlags & FLIP_X) == 0 && (tileFlags & FLIP_Y) != 0) {
						offsetY = -offsetY - imageHeight;
					} else if ((tileFlags & FLIP_X) != 0 && (tileFlags & FLIP_Y) != 0) {
						offsetX = -offsetX - imageWidth;
						offsetY = -offsetY - imageHeight;
					}

					int drawY = renderY + offsetY;
					int drawX = renderX + offsetX;

					if (tileFlags == 0) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT.
						g.drawImage(image, drawX, drawY, 20);
					} else {

						int transformType = 0;
						// Only flags exactly equal to FLIP_X, FLIP_Y or both select a transform;
						// flags 33 gives 3.
						if (tileFlags == FLIP_X) {
							transformType = 2;
						} else if (tileFlags == FLIP_Y) {
							transformType = 1;
						} else if (tileFlags == (FLIP_X | FLIP_Y)) {
							transformType = 3;
						}

						app.sprite.Sprite.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transformType, drawX, drawY, 20);
					}
				}
				return;
			}

			if (frameIndex >= tile.imageIds.length) {
				return;
			}

			short spriteId = tile.imageIds[frameIndex];
			if (Sprite.frames[spriteId] == null) {
				break;
			}
			tile = Sprite.frames[spriteId];
		}
	}
}
