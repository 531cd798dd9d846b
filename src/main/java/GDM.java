/*
 * Application entry point: the first startApp loads the font, builds the canvas and then the
 * menus, shows the canvas and starts its loop thread; destroyApp ends that loop and closes the
 * score store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GDM extends MIDlet {

	public BitmapFont myfont;
	public GameCanvas canvas;
	public MenuManager menu;

	protected void startApp() {
		if (canvas != null) return;
		myfont = new BitmapFont("/serif.fnt");
		canvas = new GameCanvas(this);
		menu = new MenuManager(this);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
		menu.close();
	}
}
