/*
 * Checks the menus on screen and under keys. The main menu title and items are drawn in the bitmap
 * font at fixed rows. UP and DOWN wrap around the list, Back returns to the parent, and Play draws
 * the track's green.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public final class MenuTest {

	@Test
	public void startShowsTheMainMenuInTheBitmapFont() throws Exception {
		GDM gdm = Phone.start();
		int[] screen = Phone.paint(gdm);
		int line = gdm.myfont.getLineHeight();
		// The title is drawn at x 9, one pixel from the top.
		Phone.assertText(gdm, screen, "Main Menu", 9, 1);
		String[] items = { "Play", "Level:", "High score", "Options", "Exit" };
		for (int i = 0; i < items.length; i++)
			Phone.assertText(gdm, screen, items[i], 16, line + 7 + i * (line + 2));
	}

	@Test
	public void upAndDownWrapAndBackShowsTheParent() throws Exception {
		GDM gdm = Phone.start();
		ListMenu main = gdm.menu.current;
		// up from Play wraps to Exit, then Options
		Phone.press(gdm, Canvas.UP, 2);
		Phone.press(gdm, Canvas.FIRE);
		assertSame(main, gdm.menu.current.getParent());
		// Shadow, the first option
		Phone.press(gdm, Canvas.FIRE);
		// FIRE on Shadow switches it off from its default of on.
		assertFalse(Settings.showShadow);
		Phone.back(gdm);
		assertSame(main, gdm.menu.current);
		// down from Options past Exit wraps to Play
		Phone.press(gdm, Canvas.DOWN, 2);
		Phone.press(gdm, Canvas.FIRE);
		int[] screen = Phone.paint(gdm);
		boolean track = false;
		for (int i = 0; i < screen.length; i++)
			track |= (screen[i] & 0xFFFFFF) == 0x00AA00;
		assertTrue(track);
	}
}
