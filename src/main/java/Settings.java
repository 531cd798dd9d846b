/**
 * Options toggled from the Options menu, both on at start; showDetail picks how the track is
 * drawn.
 */
public final class Settings {

	public static boolean showShadow = true;
	public static boolean showDetail = true;
}
