/**
 * Builds the menu tree and acts on its items. These are the main menu, Options, a high score list
 * refilled from the score store, and a name entry menu made after a fast run. current is the menu
 * the canvas paints and steers, and every change of menu goes through show. The score store is
 * opened lazily for the selected level and kept open until that level changes or Reset deletes the
 * stores.
 */
public final class MenuManager implements MenuListener {

	ListMenu current;
	private GDM gdm;
	private ListMenu optionsMenu;
	private ListMenu highScoreMenu;
	private MenuItem play;
	private MenuItem level;
	private MenuItem highScore;
	private MenuItem options;
	private MenuItem exit;
	private MenuItem shadow;
	private MenuItem detail;
	private MenuItem reset;
	private ScoreStore scores = new ScoreStore();
	/**
	 * -1 means no level's store is open, so the next openScores always opens one.
	 */
	private int storeLevel = -1;
	private int time;

	public MenuManager(GDM gdm) {
		this.gdm = gdm;
		ListMenu mainMenu = new ListMenu("Main Menu", gdm, null, null);
		optionsMenu = new ListMenu("Options", gdm, mainMenu, null);
		highScoreMenu = new ListMenu("High score", gdm, mainMenu, null);
		// Thirteen levels labelled 1 to 13, whose selected index 0 to 12 is what startRun
		// receives.
		String[] levels = new String[13];
		for (int i = 0; i < levels.length; i++)
			levels[i] = "" + (i + 1);
		play = addEntry(mainMenu, "Play");
		level = new MenuItem("Level", 0, this, levels, false, gdm, mainMenu, false);
		mainMenu.addItem(level);
		highScore = addEntry(mainMenu, "High score");
		options = addEntry(mainMenu, "Options");
		exit = addEntry(mainMenu, "Exit");
		shadow = new MenuItem("Shadow", 0, this, null, true, gdm, null, false);
		optionsMenu.addItem(shadow);
		detail = new MenuItem("Detail", 0, this, null, true, gdm, null, false);
		optionsMenu.addItem(detail);
		reset = addEntry(optionsMenu, "Reset");
		current = mainMenu;
	}

	private MenuItem addEntry(ListMenu menu, String label) {
		MenuItem item = new MenuItem(label, 0, this, null, false, gdm, null, true);
		menu.addItem(item);
		return item;
	}

	// Leaving the name entry puts the entered name and the run's time into the table.
	public final void show(ListMenu menu, boolean reset) {
		if (current.getNameChars() != null) {
			// Stores into table 0 the time that finishRun kept, saves it, and rebuilds the list so
			// it shows the new entry.
			scores.insert(0, current.getNameChars(), time);
			scores.save();
			fillScores();
		}
		if (reset) menu.resetSelection();
		current = menu;
	}

	public final void onMenuChanged(ListMenu menu, boolean reset) {
		show(menu, reset);
	}

	public final void onItemSelected(MenuEntry entry) {
		if (entry == play) gdm.canvas.startRun(level.getSelectedIndex());
		else if (entry == level && entry.consumeActivated()) {
			// Opens the level submenu with the current level already selected, without resetting
			// that selection.
			level.getChildren().selectItem(level.getSelectedIndex());
			show(level.getChildren(), false);
		} else if (entry == highScore) showScores();
		else if (entry == options) show(optionsMenu, true);
		else if (entry == exit) {
			// destroyApp closes the score store first; a MIDlet that quits by itself must then
			// call notifyDestroyed.
			gdm.destroyApp(true);
			gdm.notifyDestroyed();
		} else if (entry == shadow) Settings.showShadow = shadow.getSelectedIndex() == 0;
		else if (entry == detail) Settings.showDetail = detail.getSelectedIndex() == 0;
		else if (entry == reset) {
			// The store is closed before the stores are deleted. Setting storeLevel to -1 forces
			// the next openScores to reopen an empty one.
			scores.close();
			ScoreStore.deleteAllStores();
			storeLevel = -1;
		}
	}

	public final void finishRun(int time) {
		// Opens the store first, so findSlot checks the table of the level just played.
		openScores();
		this.time = time;
		// Only slots 0 to 2 hold a time, so slot 3 means the time is too slow to enter. A fast
		// time opens a name entry whose parent is the high score list, starting from a
		// three-character name.
		if (scores.findSlot(0, time) < 3) show(new ListMenu("", gdm, highScoreMenu, new byte[] { 65, 65, 65 }), true);
		else showScores();
	}

	private void showScores() {
		openScores();
		fillScores();
		show(highScoreMenu, true);
	}

	private void openScores() {
		// The store stays open while the same level is selected.
		if (storeLevel == level.getSelectedIndex()) return;
		scores.close();
		storeLevel = level.getSelectedIndex();
		scores.open(0, storeLevel);
	}

	private void fillScores() {
		highScoreMenu.clear();
		String[] lines = scores.formatEntries(0);
		// formatEntries marks empty slots with null, so the list stops at the first one.
		for (int i = 0; i < lines.length && lines[i] != null; i++)
			addEntry(highScoreMenu, lines[i]);
	}

	public final void close() {
		scores.close();
	}
}
