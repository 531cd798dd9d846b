import static org.junit.Assert.assertArrayEquals;

import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GDM in the emulator with no window, as the phone does, and drives its canvas.
final class Phone {

	static GDM start() throws InterruptedException {
		Settings.showShadow = true;
		Settings.showDetail = true;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GDM" });
		GDM gdm = (GDM) MIDletBridge.getCurrentMIDlet();
		while (gdm.menu == null)
			Thread.sleep(10);
		// the tests tick the game themselves
		gdm.canvas.running = false;
		Thread.sleep(100);
		ScoreStore.deleteAllStores();
		return gdm;
	}

	static void press(GDM gdm, int action) {
		int code = gdm.canvas.getKeyCode(action);
		gdm.canvas.keyPressed(code);
		gdm.canvas.keyReleased(code);
	}

	static void press(GDM gdm, int action, int times) {
		for (int i = 0; i < times; i++)
			press(gdm, action);
	}

	static void back(GDM gdm) {
		gdm.canvas.commandAction(null, gdm.canvas);
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	// on the event thread, after the emulator's own repaints, as the phone paints
	static int[] paint(GDM gdm) throws Exception {
		Image image = Image.createImage(gdm.canvas.getWidth(), gdm.canvas.getHeight());
		FutureTask<Void> painted = new FutureTask<>(() -> gdm.canvas.paint(image.getGraphics()), null);
		Display.getDisplay(gdm).callSerially(painted);
		painted.get();
		return pixels(image);
	}

	// The screen holds, in the text's box at (x, y), the text as the font draws it alone.
	static void assertText(GDM gdm, int[] screen, String text, int x, int y) {
		int width = gdm.canvas.getWidth();
		Image image = Image.createImage(width, gdm.canvas.getHeight());
		Graphics g = image.getGraphics();
		g.setColor(0);
		gdm.myfont.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
		int[] alone = pixels(image);
		int boxWidth = gdm.myfont.stringWidth(text);
		int[] expected = new int[boxWidth * gdm.myfont.getLineHeight()];
		int[] actual = new int[expected.length];
		for (int i = 0; i < expected.length; i++) {
			int at = (y + i / boxWidth) * width + x + i % boxWidth;
			expected[i] = alone[at];
			actual[i] = screen[at];
		}
		assertArrayEquals(text, expected, actual);
	}

	static boolean dark(int rgb) {
		return (rgb >> 16 & 0xFF) < 128 && (rgb >> 8 & 0xFF) < 128 && (rgb & 0xFF) < 128;
	}
}
