/**
 * Holds the menu row height: 8 pixels on screens under 100 pixels tall, otherwise 12.
 */
public final class Layout {

	private static int itemHeight;

	public static void init(int width, int height) {
		itemHeight = height < 100 ? 8 : 12;
	}

	public static int getItemHeight() {
		return itemHeight;
	}
}
