/*
 * Draws and drives the game: a thread runs run, which ticks the rider and repaints every 50 ms.
 * While a run is on, the rider is not null, so keys steer it and paint shows the track around it.
 * Otherwise keys and paints go to the menu manager's current menu. startRun loads a level's track,
 * and reaching the track's end hands the run's time to the menu manager. tick, keyPressed and
 * commandAction are synchronized on the canvas, so a key or Back cannot end a run in the middle of
 * a step.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener, Runnable {

	// placeholder icons: 8 and 9 mark the entries of a submenu past its item's visible limit
	public static final int[] iconWidths = { 0, 0, 0, 0, 0, 0, 0, 0, 7, 7 };
	public static final int[] iconHeights = { 0, 0, 0, 0, 0, 0, 0, 0, 7, 7 };
	public Image cursorImage;
	public int cursorWidth = 9;
	public int cursorHeight = 9;
	boolean running = true;
	private GDM gdm;
	private Track track = new Track();
	private Renderer renderer = new Renderer();
	private Rider rider;
	private int direction;
	private int time;

	public GameCanvas(GDM gdm) {
		this.gdm = gdm;
		// placeholder cursor: a triangle that grows and shrinks, six frames to a row
		cursorImage = Image.createImage(cursorWidth * 6, cursorHeight * 6);
		Graphics g = cursorImage.getGraphics();
		g.setColor(0, 0, 0);
		for (int frame = 0; frame < 36; frame++) {
			int x = cursorWidth * (frame % 6);
			int y = cursorHeight * (frame / 6) + cursorHeight / 2;
			// The size repeats every 8 frames, between 2 and 4: frame 0 gives 4 - |0 - 4| / 2 = 2,
			// and frame 4 gives 4 - 0 = 4.
			int size = cursorHeight / 2 - Math.abs(frame % 8 - 4) / 2;
			g.fillTriangle(x, y - size, x + size + 2, y, x, y + size);
		}
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public final void drawArrow(Graphics g, int direction, int x, int y) {
		int height = Renderer.spriteHeights[direction];
		g.setColor(0, 0, 0);
		if (direction == 2) g.fillTriangle(x, y + height, x + height, y, x + 2 * height, y + height);
		else g.fillTriangle(x, y, x + height, y + height, x + 2 * height, y);
	}

	public final void drawIcon(Graphics g, int index, int x, int y) {
		g.fillRect(x, y, iconWidths[index], iconHeights[index]);
	}

	public final void startRun(int level) {
		try {
			// Levels count from 0 in the menu and from 1 in file names, so level 0 reads
			// /levels/1.trk.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/levels/" + (level + 1) + ".trk"));
			track.load(in);
			in.close();
		} catch (IOException e) {
			// On a failed read no rider is made, so the menu stays on screen.
			return;
		}
		track.selectedIndex = track.pointCount - 2;
		direction = 0;
		time = 0;
		rider = new Rider(track);
		setFullScreenMode(true);
	}

	private void endRun() {
		rider = null;
		setFullScreenMode(false);
	}

	final synchronized void tick() {
		if (rider == null) return;
		// direction is -1, 0 or 1, so each tick moves the rider 6 units back, not at all, or
		// forward.
		rider.move(direction * 6);
		// Each 50 ms tick adds 5 hundredths of a second. For example, 219 ticks give 1095, shown
		// as 00:10.95.
		time += 5;
		if (rider.finished()) {
			// The run ends before finishRun, so the menu that finishRun picks is what paint shows
			// next.
			endRun();
			gdm.menu.finishRun(time);
		}
	}

	public final void run() {
		while (running) {
			tick();
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		// paint is not synchronized, so it works on a local copy in case endRun clears the field
		// while a frame is drawing.
		Rider rider = this.rider;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (rider == null) {
			gdm.menu.current.paint(g);
			return;
		}
		// Turns the kept form back into whole units, as in 10 << 13 = 81920, << 3 >> 16 = 10. The
		// view is then one screen width centred on this point.
		int eye = rider.x << 3 >> 16;
		renderer.begin(g, rider.x, rider.y, getWidth(), getHeight());
		track.setView(eye - getWidth() / 2, eye + getWidth() / 2);
		// Passes a window of 6 units either side of the rider, written in kept form as 6 << 13.
		track.setMarkAndOffset(rider.x - (6 << 13), rider.x + (6 << 13), rider.y);
		renderer.setColor(0, 170, 0);
		// showDetail picks the fuller drawing, which also takes the rider's place; otherwise only
		// the simple route is drawn.
		if (Settings.showDetail) track.drawRoute(renderer, rider.x, rider.y);
		else track.drawRouteSimple(renderer);
		// placeholder rider
		g.setColor(0, 0, 0);
		g.fillRect(getWidth() / 2 - 4, getHeight() / 2 - 20, 8, 10);
	}

	protected final synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (rider != null) {
			// in full screen the soft keys come here, as keys with no game action
			if (action == 0 && keyCode < 0) endRun();
			// The last pressed key sets the steering; keyReleased clears it.
			direction = action == RIGHT ? 1 : action == LEFT ? -1 : 0;
			return;
		}
		ListMenu menu = gdm.menu.current;
		// Menu actions go to the current menu: UP and DOWN move the selection, and FIRE, RIGHT and
		// LEFT pass codes 1, 2 and 3.
		if (action == UP) menu.moveUp();
		else if (action == DOWN) menu.moveDown();
		else if (action == FIRE) menu.keyPressed(1);
		else if (action == RIGHT) menu.keyPressed(2);
		else if (action == LEFT) menu.keyPressed(3);
		repaint();
	}

	protected final void keyReleased(int keyCode) {
		// Any key release stops steering, even the release of a key other than the one still held.
		direction = 0;
	}

	public final synchronized void commandAction(Command command, Displayable displayable) {
		// Back ends a run; otherwise it goes to the parent menu and keeps that menu's selection.
		// On the main menu, which has no parent, it does nothing.
		if (rider != null) endRun();
		else if (gdm.menu.current.getParent() != null) gdm.menu.show(gdm.menu.current.getParent(), false);
	}
}
