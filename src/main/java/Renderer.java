import javax.microedition.lcdui.Graphics;

public final class Renderer {

	// placeholder sprite heights: 2 the up arrow, 3 the down arrow, 5 the row of a non-selectable entry
	public static final int[] spriteHeights = { 0, 0, 5, 5, 0, 10 };

	private Graphics graphics;
	private int originX;
	private int originY;
	private int height;

	// Puts the eye (in Track's kept form) at the middle of the screen, y growing upward.
	public final void begin(Graphics graphics, int eyeX, int eyeY, int width, int height) {
		this.graphics = graphics;
		this.height = height;
		originX = width / 2 - (eyeX << 3 >> 16);
		originY = height / 2 + (eyeY << 3 >> 16);
	}

	public final void setColor(int red, int green, int blue) {
		graphics.setColor(red, green, blue);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(originX + x1, originY - y1, originX + x2, originY - y2);
	}

	public final void fillQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		graphics.fillTriangle(originX + x1, originY - y1, originX + x2, originY - y2, originX + x3, originY - y3);
		graphics.fillTriangle(originX + x1, originY - y1, originX + x3, originY - y3, originX + x4, originY - y4);
	}

	public final void fillBelow(int x1, int y1, int x2, int y2) {
		fillQuad(x1, y1, x2, y2, x2, originY - height, x1, originY - height);
	}

	public final void drawHighlight(int x, int y) {
		drawFlag(x, y, 0x0000FF);
	}

	public final void drawSelection(int x, int y) {
		drawFlag(x, y, 0xFF0000);
	}

	// placeholder flag: a pole and a cloth
	private void drawFlag(int x, int y, int color) {
		graphics.setColor(color);
		graphics.drawLine(originX + x, originY - y, originX + x, originY - y - 16);
		graphics.fillRect(originX + x, originY - y - 16, 8, 5);
	}
}
