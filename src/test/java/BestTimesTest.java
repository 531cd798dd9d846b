/*
 * Drives whole runs through the menus to check the best times. A finished fast run leads to name
 * entry, and the entered name and time reach both the stored table and the screen. Reset in
 * Options leaves the high score list empty. Phone.start clears the stores and stops the loop
 * thread, so each test ticks the game by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public final class BestTimesTest {

	@Test
	public void fastRunEntersItsNameInTheHighScoreList() throws Exception {
		GDM gdm = Phone.start();
		// FIRE on Play, the first item, starts level 1.
		Phone.press(gdm, Canvas.FIRE);
		gdm.canvas.keyPressed(gdm.canvas.getKeyCode(Canvas.RIGHT));
		// Ticks until the name entry menu appears; the cap of 1000 keeps a run that never finishes
		// from hanging the test.
		for (int i = 0; i < 1000 && gdm.menu.current.getNameChars() == null; i++)
			gdm.canvas.tick();
		assertNotNull(gdm.menu.current.getNameChars());
		// B, Z and A
		Phone.press(gdm, Canvas.UP);
		Phone.press(gdm, Canvas.FIRE);
		Phone.press(gdm, Canvas.DOWN, 2);
		Phone.press(gdm, Canvas.RIGHT);
		Phone.press(gdm, Canvas.FIRE);
		assertNull(gdm.menu.current.getNameChars());
		ScoreStore store = new ScoreStore();
		store.open(0, 0);
		String line = store.formatEntries(0)[0];
		store.close();
		// level 1 takes 219 steps of 5 hundredths
		assertEquals("BZA  00:10.95", line);
		// The first list row sits where the first main menu item does, at x 16 and one line plus 7
		// pixels down.
		Phone.assertText(gdm, Phone.paint(gdm), line, 16, gdm.myfont.getLineHeight() + 7);
	}

	@Test
	public void resetEmptiesTheHighScoreList() throws Exception {
		GDM gdm = Phone.start();
		ScoreStore store = new ScoreStore();
		store.open(0, 0);
		store.insert(0, "ABC".getBytes(), 1234);
		store.save();
		store.close();
		// High score, then Options: Reset, then High score again
		Phone.press(gdm, Canvas.DOWN, 2);
		Phone.press(gdm, Canvas.FIRE);
		assertTrue(hasText(gdm));
		Phone.back(gdm);
		// Back to the main menu, DOWN to Options, and FIRE opens it. UP from Shadow wraps to
		// Reset, and FIRE presses it.
		Phone.press(gdm, Canvas.DOWN);
		Phone.press(gdm, Canvas.FIRE);
		Phone.press(gdm, Canvas.UP);
		Phone.press(gdm, Canvas.FIRE);
		Phone.back(gdm);
		// After Back, the main menu still has Options selected, so one UP reaches High score.
		Phone.press(gdm, Canvas.UP);
		Phone.press(gdm, Canvas.FIRE);
		assertFalse(hasText(gdm));
	}

	// anything drawn below the title
	private static boolean hasText(GDM gdm) throws Exception {
		int[] screen = Phone.paint(gdm);
		// Starts below the title, which takes the first line height plus 3 rows.
		for (int i = (gdm.myfont.getLineHeight() + 3) * gdm.canvas.getWidth(); i < screen.length; i++)
			if (Phone.dark(screen[i])) return true;
		return false;
	}
}
