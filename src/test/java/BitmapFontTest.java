/*
 * Checks the bitmap font's measures and drawing. Widths add the advances, and an unknown character
 * measures as a space and draws as a box. Every anchor puts the same pixels in the same place, and
 * glyphs take the graphics colour. Each drawing goes onto a fresh 60 by 40 white image, read back
 * pixel by pixel with Phone.pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public final class BitmapFontTest {

	private static BitmapFont font;

	@BeforeClass
	public static void start() throws Exception {
		// The font is the one the started application loaded.
		font = Phone.start().myfont;
	}

	@Test
	public void widthsAddTheAdvancesAndUnknownCharactersTakeASpace() {
		assertEquals(font.charAdvance('A') + font.charAdvance(' ') + font.charAdvance('1'), font.stringWidth("A 1"));
		assertTrue(font.charAdvance('W') > font.charAdvance('i'));
		// The accented e is not in the font, so it takes the space's advance.
		assertEquals(font.charAdvance(' '), font.charAdvance('\u00e9'));
	}

	@Test
	public void anchorsPlaceTheSameGlyphs() {
		int width = font.stringWidth("Hg");
		int[] top = draw("Hg", 10, 10, Graphics.TOP | Graphics.LEFT, 0);
		// A RIGHT anchor at x + width must give exactly the pixels of a LEFT anchor at x.
		assertArrayEquals(top, draw("Hg", 10 + width, 10, Graphics.TOP | Graphics.RIGHT, 0));
		assertArrayEquals(top, draw("Hg", 10 + width / 2, 10, Graphics.TOP | Graphics.HCENTER, 0));
		// A BASELINE anchor font-height pixels lower matches TOP, so getFontHeight is the distance
		// from the top to the baseline.
		assertArrayEquals(top, draw("Hg", 10, 10 + font.getFontHeight(), Graphics.BASELINE | Graphics.LEFT, 0));
		Graphics g = Image.createImage(60, 40).getGraphics();
		// drawString returns the x just past the text's right edge for either anchor.
		assertEquals(10 + width, font.drawString(g, "Hg", 10, 10, Graphics.TOP | Graphics.LEFT));
		assertEquals(10 + width, font.drawString(g, "Hg", 10 + width, 10, Graphics.TOP | Graphics.RIGHT));
	}

	@Test
	public void unknownCharacterIsDrawnAsABox() {
		int[] box = draw("\u00e9", 10, 10, Graphics.TOP | Graphics.LEFT, 0);
		// The box covers the space's advance in width and the line height in height; right and
		// bottom are its last pixels inside.
		int right = 10 + font.charAdvance(' ') - 1;
		int bottom = 10 + font.getLineHeight() - 1;
		// Pixels are stored row by row, 60 to a row, so 10 * 60 + 10 is column 10 of row 10.
		assertEquals(0xFF000000, box[10 * 60 + 10]);
		assertEquals(0xFF000000, box[10 * 60 + right]);
		assertEquals(0xFF000000, box[bottom * 60 + 10]);
		// The pixels just left of and just right of the box stay white.
		assertEquals(0xFFFFFFFF, box[10 * 60 + 9]);
		assertEquals(0xFFFFFFFF, box[10 * 60 + right + 1]);
	}

	@Test
	public void textTakesTheGraphicsColor() {
		assertTrue(has(draw("H", 10, 10, Graphics.TOP | Graphics.LEFT, 0xFF0000), 0xFFFF0000));
		assertTrue(has(draw("H", 10, 10, Graphics.TOP | Graphics.LEFT, 0x0000FF), 0xFF0000FF));
		int[] black = draw("H", 10, 10, Graphics.TOP | Graphics.LEFT, 0);
		assertTrue(has(black, 0xFF000000));
		// Black text has no blue pixel, so the colour of an earlier drawing is not kept.
		assertTrue(!has(black, 0xFF0000FF));
	}

	private static int[] draw(String text, int x, int y, int anchor, int color) {
		Image image = Image.createImage(60, 40);
		Graphics g = image.getGraphics();
		g.setColor(color);
		font.drawString(g, text, x, y, anchor);
		return Phone.pixels(image);
	}

	private static boolean has(int[] pixels, int rgb) {
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] == rgb) return true;
		return false;
	}
}
