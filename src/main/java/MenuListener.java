public interface MenuListener {

	void onMenuChanged(ListMenu menu, boolean flag);

	void onItemSelected(MenuEntry entry);
}
