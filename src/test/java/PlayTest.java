/*
 * Plays levels and checks what is drawn near the rider. A level picked by stepping the Level item
 * with RIGHT and LEFT, or through its scrolled submenu, is the one whose points appear on screen.
 * The Shadow and Detail options change pixels near the rider. assertLevelDrawn moves a second
 * Rider over the same track file in step with the game, then maps each track point to the screen
 * around that rider.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public final class PlayTest {

	private static final int GREEN = 0xFF00AA00;
	private static final int WHITE = 0xFFFFFFFF;

	@Test
	public void levelChangedInPlaceIsPlayed() throws Exception {
		GDM gdm = Phone.start();
		Phone.press(gdm, Canvas.DOWN);
		// From level 1, RIGHT four times and LEFT once leaves level 4 selected; UP then returns to
		// Play.
		Phone.press(gdm, Canvas.RIGHT, 4);
		Phone.press(gdm, Canvas.LEFT);
		Phone.press(gdm, Canvas.UP);
		Phone.press(gdm, Canvas.FIRE);
		assertLevelDrawn(gdm, 4);
	}

	@Test
	public void levelPickedInTheScrolledSubmenuIsPlayed() throws Exception {
		GDM gdm = Phone.start();
		Phone.press(gdm, Canvas.DOWN);
		Phone.press(gdm, Canvas.FIRE);
		// The submenu opens on level 1, so twelve steps DOWN reach level 13.
		Phone.press(gdm, Canvas.DOWN, 12);
		// twelve rows fit: the thirteenth level stands in the last one
		int line = gdm.myfont.getLineHeight();
		Phone.assertText(gdm, Phone.paint(gdm), "13", 16, line + 7 + 11 * (line + 2));
		Phone.press(gdm, Canvas.FIRE);
		Phone.press(gdm, Canvas.FIRE);
		assertLevelDrawn(gdm, 13);
	}

	// Forty steps to the right, the plain line passes through the level's points around the rider.
	private void assertLevelDrawn(GDM gdm, int level) throws Exception {
		// The simple line leaves only the thin green route on screen, which lets points be checked
		// against white above and below.
		Settings.showDetail = false;
		// Holding RIGHT gives direction 1, a step of 6 per tick, the same as rider.move(6).
		gdm.canvas.keyPressed(gdm.canvas.getKeyCode(Canvas.RIGHT));
		Track track = new Track();
		track.load(new DataInputStream(getClass().getResourceAsStream("/levels/" + level + ".trk")));
		Rider rider = new Rider(track);
		for (int i = 0; i < 40; i++) {
			gdm.canvas.tick();
			rider.move(6);
		}
		int[] screen = Phone.paint(gdm);
		int width = gdm.canvas.getWidth();
		int height = gdm.canvas.getHeight();
		int checked = 0;
		for (int i = 0; i < track.pointCount; i++) {
			// Shifting down 13 turns kept form into pixels, measured from the rider at the middle
			// of the screen as Renderer.begin does.
			int x = width / 2 + (track.points[i][0] >> 13) - (rider.x >> 13);
			int y = height / 2 - (track.points[i][1] >> 13) + (rider.y >> 13);
			// Skips points off screen and points within 8 pixels of the middle, where the rider is
			// drawn. It also skips points within 10 rows of the top or bottom, so the reads 10
			// rows away stay on the screen.
			if (x < 0 || x >= width || Math.abs(x - width / 2) < 8 || y < 10 || y >= height - 10) continue;
			assertEquals(GREEN, screen[y * width + x]);
			// White 10 rows above and below shows a line through the point rather than a filled
			// area.
			assertEquals(WHITE, screen[(y - 10) * width + x]);
			assertEquals(WHITE, screen[(y + 10) * width + x]);
			checked++;
		}
		// More than three checked points keeps the test from passing on a screen where almost
		// nothing was compared.
		assertTrue(checked > 3);
	}

	@Test
	public void optionsChangeWhatTheTrackDraws() throws Exception {
		GDM gdm = Phone.start();
		Phone.press(gdm, Canvas.FIRE);
		// With both options on, this pixel is black, and it turns green once Shadow is off.
		assertEquals(0xFF000000, nearRider(gdm, 5, -8));
		assertEquals(GREEN, nearRider(gdm, 20, 20));
		// Options: Shadow off
		Phone.back(gdm);
		// UP twice from Play wraps through Exit to Options, and the second FIRE toggles Shadow.
		Phone.press(gdm, Canvas.UP, 2);
		Phone.press(gdm, Canvas.FIRE);
		Phone.press(gdm, Canvas.FIRE);
		Phone.back(gdm);
		// After Back, UP three times from Options reaches Play.
		Phone.press(gdm, Canvas.UP, 3);
		Phone.press(gdm, Canvas.FIRE);
		assertEquals(GREEN, nearRider(gdm, 5, -8));
		assertEquals(GREEN, nearRider(gdm, 20, 20));
		// Options: Detail off
		Phone.back(gdm);
		Phone.press(gdm, Canvas.UP, 2);
		Phone.press(gdm, Canvas.FIRE);
		Phone.press(gdm, Canvas.DOWN);
		Phone.press(gdm, Canvas.FIRE);
		Phone.back(gdm);
		Phone.press(gdm, Canvas.UP, 3);
		Phone.press(gdm, Canvas.FIRE);
		// With Detail off, the simple route leaves this pixel below the ground white.
		assertEquals(WHITE, nearRider(gdm, 20, 20));
	}

	// the pixel at (x, y) from the rider's place on the ground, the middle of the screen
	private static int nearRider(GDM gdm, int x, int y) throws Exception {
		int[] screen = Phone.paint(gdm);
		int width = gdm.canvas.getWidth();
		return screen[(gdm.canvas.getHeight() / 2 + y) * width + width / 2 + x];
	}
}
