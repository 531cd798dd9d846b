/*
 * Draws text with a proportional bitmap font read from a resource: a header of metrics, a UTF
 * character list, one width byte per character, then a count of PNG page images, each preceded by
 * a two-byte length. The constructor reads all of it and lays out each glyph's page, x and y by
 * flowing the widths left to right, row by row and page by page, so drawing only needs those
 * tables. Before drawing, selectColor picks a page set for the graphics color. Color 0 uses the
 * loaded pages; any other color reloads the pages, rewrites each palette toward that color and
 * repairs its CRC, and keeps up to five such sets in a least-recently-used cache. Measuring and
 * drawing use the same advance rule, so drawString can anchor by width before it draws.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private int reserved;
	/**
	 * Byte position of the page-count byte in the resource: it starts at available() minus one and
	 * loses each page's data plus its two-byte length, so loadPages can skip straight to the page
	 * block.
	 */
	private int dataOffset;
	private Image[] pages;
	/**
	 * Points either at pages or at a tinted set from the cache; glyph page numbers index into
	 * whichever set is current.
	 */
	private Image[] currentPages;
	private String resourcePath;
	/**
	 * Height of one glyph row on a page; also the height of the box drawn for an unknown
	 * character.
	 */
	private int rowHeight;
	private int fontHeight;
	private int spacing;
	private int baseOffset;
	private int spaceWidth;
	private String charset;
	private int[] charWidths;
	/**
	 * Glyph position tables, parallel to charset and charWidths and filled by the constructor's
	 * layout pass.
	 */
	private int[] charX;
	private int[] charY;
	private int[] charPage;
	/**
	 * Stamp source for lastUsed; each cache hit or fill takes the next value, so the smallest
	 * stamp is the least recently used slot.
	 */
	private int useCounter;
	private int[] lastUsed;
	/**
	 * A zero entry marks a free cache slot, which is why color 0 is never cached and maps straight
	 * to pages.
	 */
	private int[] cachedColors;
	private Image[][] cachedPages;
	private int cachedCount;
	private int currentColor;
	/**
	 * Set to the first instance whose resource loaded without an IOException.
	 */
	private static BitmapFont sharedInstance;

	public BitmapFont(final String path) {
		this(path, 5);
	}

	private BitmapFont(final String resourcePath, final int unused) {
		this.reserved = 0;
		this.dataOffset = 0;
		this.cachedCount = 0;
		this.currentColor = 0;
		InputStream resourceAsStream = null;
		try {
			// The resource is looked up through Object's class, so the path is resolved from the
			// root of the class path.
			resourceAsStream = new Object().getClass().getResourceAsStream(resourcePath);
			if (resourceAsStream == null) {
				throw new IOException();
			}
			final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
			this.dataOffset = dataInputStream.available() - 1;
			this.resourcePath = resourcePath;
			// The first header byte is read and discarded.
			dataInputStream.readByte();
			this.rowHeight = dataInputStream.readByte();
			this.fontHeight = dataInputStream.readByte();
			this.spacing = dataInputStream.readByte();
			this.baseOffset = dataInputStream.readByte();
			this.spaceWidth = dataInputStream.readByte();
			this.charset = dataInputStream.readUTF();
			final int length = this.charset.length();
			this.charWidths = new int[length];
			this.charX = new int[length];
			this.charY = new int[length];
			this.charPage = new int[length];
			for (int i = 0; i < length; ++i) {
				this.charWidths[i] = dataInputStream.readByte();
			}
			final byte pageCount = dataInputStream.readByte();
			this.pages = new Image[pageCount];
			for (int j = 0; j < pageCount; ++j) {
				// Each page is a length-prefixed PNG; subtracting length plus two keeps dataOffset
				// pointing at the page-count byte.
				final byte[] data = new byte[dataInputStream.readShort()];
				dataInputStream.readFully(data, 0, data.length);
				this.pages[j] = Image.createImage(data, 0, data.length);
				this.dataOffset -= data.length + 2;
			}
			this.currentPages = this.pages;
			int x = 0;
			int y = 0;
			int page = 0;
			// Layout starts at the top left of page 0. Example: a page 100 pixels wide with widths
			// 40, 40, 30 puts them at x 0 and 40, then 80 + 30 passes 100, so the third wraps to x
			// 0 one rowHeight lower.
			int width = this.currentPages[0].getWidth();
			int height = this.currentPages[0].getHeight();
			// A negative width means the glyph reuses the glyph at that index.
			for (int k = 0; k < length; ++k) {
				if (this.charWidths[k] < 0) {
					// Only an earlier index has its position set here; a width byte of -3 at index
					// 10 copies index 3's width and place.
					final int source = -this.charWidths[k];
					this.charWidths[k] = this.charWidths[source];
					this.charX[k] = this.charX[source];
					this.charY[k] = this.charY[source];
					this.charPage[k] = this.charPage[source];
				}
				else {
					if (x + this.charWidths[k] > width) {
						x = 0;
						y += this.rowHeight;
						// When the next row would pass the page bottom, layout moves to the top of
						// the next page.
						if (y + this.rowHeight > height) {
							y = 0;
							width = this.currentPages[++page].getWidth();
							height = this.currentPages[page].getHeight();
						}
					}
					this.charX[k] = x;
					this.charY[k] = y;
					this.charPage[k] = page;
					x += this.charWidths[k];
				}
			}
			// Five cache slots; selectColor walks these arrays by their length.
			this.cachedColors = new int[5];
			this.lastUsed = new int[5];
			this.cachedPages = new Image[5][];
			if (BitmapFont.sharedInstance == null) {
				BitmapFont.sharedInstance = this;
			}
		}
		catch (IOException e) {}
		finally {
			try {
				if (resourceAsStream != null) {
					resourceAsStream.close();
				}
			}
			catch (IOException e) {}
		}
	}

	// Switches to pages tinted with the given color, using a small least-recently-used cache.
	private void selectColor(final int color) {
		// Alpha bits from getColor are dropped so only RGB selects a cache entry.
		final int rgb = color & 0xFFFFFF;
		if (this.currentColor == rgb) {
			return;
		}
		this.currentColor = rgb;
		if (this.currentColor == 0) {
			this.currentPages = this.pages;
			return;
		}
		// The loop stops at the first free slot; with every slot used it keeps the smallest stamp.
		// Example: stamps 4, 2, 7, 5, 6 evict slot 1.
		int slot = 0;
		int oldest = Integer.MAX_VALUE;
		for (int j = 0; j < this.cachedColors.length; ++j) {
			if (this.cachedColors[j] == rgb) {
				this.currentPages = this.cachedPages[j];
				this.lastUsed[j] = this.useCounter++;
				return;
			}
			if (this.cachedColors[j] == 0) {
				slot = j;
				break;
			}
			if (this.lastUsed[j] < oldest) {
				oldest = this.lastUsed[j];
				slot = j;
			}
		}
		// A miss rereads the pages from the resource and tints them, which costs a stream read and
		// PNG decode for every page.
		final Image[] pages = this.loadPages(this.resourcePath, this.dataOffset, rgb);
		this.cachedColors[slot] = rgb;
		this.cachedPages[slot] = pages;
		this.lastUsed[slot] = this.useCounter++;
		this.currentPages = pages;
	}

	public final int getLineHeight() {
		return this.rowHeight + this.baseOffset;
	}

	/**
	 * indexOf already gives -1 for a character not in charset, which callers treat as unknown.
	 */
	private int charIndex(final char c) {
		try {
			return this.charset.indexOf(c);
		}
		catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}

	public final int getFontHeight() {
		return this.fontHeight;
	}

	public static int defaultFontSubstringWidth(final String text, final int offset, final int length) {
		return Font.getDefaultFont().substringWidth(text, offset, length);
	}

	/**
	 * The whole string is measured first so the start x can be shifted for the anchor, and the pen
	 * x after the last glyph is returned. Example: width 60 with HCENTER at x 120 starts drawing
	 * at 90. BASELINE moves the top up by fontHeight.
	 */
	public final int drawString(final Graphics graphics, final String text, int px, int py, final int anchor) {
		final int length = text.length();
		final int stringWidth = this.measureString(text, 0, length);
		if ((anchor & Graphics.RIGHT) != 0x0) {
			px -= stringWidth;
		}
		else if ((anchor & Graphics.HCENTER) != 0x0) {
			px -= stringWidth / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0x0) {
			py -= this.rowHeight;
		}
		else if ((anchor & Graphics.VCENTER) != 0x0) {
			py -= this.rowHeight / 2;
		}
		else if ((anchor & Graphics.BASELINE) != 0x0) {
			py -= this.fontHeight;
		}
		this.selectColor(graphics.getColor());
		for (int i = 0; i < length; ++i) {
			px = this.drawGlyph(graphics, text.charAt(i), px, py);
		}
		return px;
	}

	public final int drawChar(final Graphics graphics, final char c, final int x, final int y) {
		this.selectColor(graphics.getColor());
		return this.drawGlyph(graphics, c, x, y);
	}

	private int drawGlyph(final Graphics graphics, final char c, final int x, final int y) {
		// Space is not looked up in charset; it advances by spaceWidth plus spacing.
		if (c == ' ') {
			return x + this.spaceWidth + this.spacing;
		}
		final int charIndex = this.charIndex(c);
		if (charIndex < 0) {
			// An unknown character is drawn as a rectangle outline in the current color and
			// advances like a space.
			final int advance = this.spaceWidth + this.spacing;
			graphics.drawRect(x, y, advance - 1, this.rowHeight - 1);
			return x + advance;
		}
		final int srcX = this.charX[charIndex];
		final int srcY = this.charY[charIndex];
		final int glyphWidth = this.charWidths[charIndex];
		final int page = this.charPage[charIndex];
		// Glyphs are drawn half of baseOffset below y, which getLineHeight counts as part of a
		// line.
		final int top = y + this.baseOffset / 2;
		final Image image = this.currentPages[page];
		// The caller's clip is saved because clipRect only narrows it; without restoring it, later
		// drawing would stay confined to this glyph cell.
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, top, glyphWidth, this.rowHeight);
		// The whole page is drawn offset so the glyph's cell lands at x, top, and the clip hides
		// the rest.
		graphics.drawImage(image, x - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return x + glyphWidth + this.spacing;
	}

	/**
	 * Uses the same rules as drawGlyph so measured widths match drawn advances.
	 */
	public final int charAdvance(final char c) {
		if (c == ' ') {
			return this.spaceWidth + this.spacing;
		}
		final int charIndex = this.charIndex(c);
		if (charIndex < 0) {
			return this.spaceWidth + this.spacing;
		}
		return this.charWidths[charIndex] + this.spacing;
	}

	public final int stringWidth(final String text) {
		return this.measureString(text, 0, text.length());
	}

	private int measureString(final String text, final int offset, final int length) {
		int width = 0;
		for (int i = offset; i < offset + length; ++i) {
			width += this.charAdvance(text.charAt(i));
		}
		return width;
	}

	// Reloads the page images and recolors their PNG palettes.
	private Image[] loadPages(final String path, final int offset, final int color) {
		// The resource is reopened and skipped to the page block; each page's PLTE chunk is tinted
		// before decoding. Any exception ends reading and returns the array as filled so far.
		final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		Image[] images = null;
		try {
			dataInputStream.skip(offset);
			images = new Image[dataInputStream.readByte()];
			for (int i = 0; i < images.length; ++i) {
				final byte[] data = new byte[dataInputStream.readShort()];
				dataInputStream.readFully(data, 0, data.length);
				if (chunkTypeMatches(data, 0, "")) {
					// Chunk search starts at byte 8, past the PNG signature.
					final int chunk = this.findChunk(data, 8, "PLTE");
					if (chunk < 0) {
						continue;
					}
					this.tintPalette(data, chunk, color);
					images[i] = Image.createImage(data, 0, data.length);
				}
				else {
					return null;
				}
			}
		}
		catch (Exception e) {}
		finally {
			try {
				resourceAsStream.close();
			}
			catch (IOException e) {}
		}
		return images;
	}

	/**
	 * Walks chunks laid out as 4-byte length, 4-byte type, data and 4-byte CRC, returning the
	 * offset of the first matching type. Running off the array throws, which ends the search with
	 * -1.
	 */
	private int findChunk(final byte[] data, int offset, final String type) {
		while (true) {
			try {
				final int chunkLength = readChunkInt(data, offset);
				if (chunkTypeMatches(data, offset + 4, type)) {
					return offset;
				}
				offset += chunkLength + 8 + 4;
			}
			catch (Exception e) {
				return -1;
			}
		}
	}

	private static boolean chunkTypeMatches(final byte[] data, final int offset, final String type) {
		for (int i = 0; i < type.length(); ++i) {
			if ((byte)type.charAt(i) != data[i + offset]) {
				return false;
			}
		}
		return true;
	}

	private static int readChunkInt(final byte[] data, int offset) {
		// Reads four bytes as a big-endian int.
		return data[offset++] << 24 | (data[offset++] << 16 & 0xFF0000) | (data[offset++] << 8 & 0xFF00) | (data[offset++] & 255);
	}

	/**
	 * Each palette entry is averaged to a gray level, then mapped from the tint color at gray 0 to
	 * white at gray 255. Example: red 200 at gray 100 gives 200 + 100 * 55 / 255 = 221.
	 */
	private void tintPalette(final byte[] data, final int offset, final int color) {
		final int chunkLength = readChunkInt(data, offset);
		int pos = offset + 8;
		final int red = color >>> 16 & 0xFF;
		final int green = color >>> 8 & 0xFF;
		final int blue = color & 0xFF;
		for (int j = 0; j < chunkLength / 3; ++j) {
			final int gray = ((data[pos] & 0xFF) + (data[pos + 1] & 0xFF) + (data[pos + 2] & 0xFF)) / 3;
			data[pos++] = (byte)(red + gray * (255 - red) / 255);
			data[pos++] = (byte)(green + gray * (255 - green) / 255);
			data[pos++] = (byte)(blue + gray * (255 - blue) / 255);
		}
		// CRC-32 over the chunk type and data
		int crc = -1;
		// The CRC covers the four type bytes and the data, which is chunkLength + 4 bytes starting
		// at offset + 4; the rewritten palette would otherwise not match its stored checksum.
		int crcPos = offset + 4;
		for (int remaining = chunkLength + 4; remaining-- != 0; ) {
			int value = (crc ^ data[crcPos++]) & 0xFF;
			for (int bit = 8; bit > 0; --bit) {
				if ((value & 0x1) == 0x1) {
					value = (value >>> 1 ^ 0xEDB88320);
				}
				else {
					value >>>= 1;
				}
			}
			crc = crc >>> 8 ^ value;
		}
		final int checksum = ~crc;
		// The checksum is written big-endian in the four bytes right after the chunk data.
		int crcOffset = offset + 8 + chunkLength;
		data[crcOffset++] = (byte)((checksum & 0xFF000000) >> 24);
		data[crcOffset++] = (byte)(checksum >>> 16 & 0xFF);
		data[crcOffset++] = (byte)(checksum >>> 8 & 0xFF);
		data[crcOffset] = (byte)(checksum & 0xFF);
	}
}
