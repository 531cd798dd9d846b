/**
 * Receives menu changes and item selections from the menus; MenuManager implements it.
 */
public interface MenuListener {

	void onMenuChanged(ListMenu menu, boolean reset);

	void onItemSelected(MenuEntry entry);
}
