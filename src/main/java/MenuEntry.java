/**
 * A menu item, as the menu manager receives it when one is selected.
 */
public interface MenuEntry {

	boolean consumeActivated();
}
