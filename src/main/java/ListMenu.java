/*
 * Draws and navigates a vertical menu of MenuItem rows or, when the constructor gets a character
 * array, a three-character name editor that changes that array in place. The constructor and every
 * addItem work out how many rows fit on the canvas. resetSelection, selectLast, moveUp and
 * moveDown keep the selected index inside the inclusive window firstVisible..lastVisible and
 * scroll that window. paint draws only the window, and keyPressed passes a key to the selected
 * row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListMenu {

	/**
	 * Menu that gdm.menu.show returns to when name entry is confirmed on its last slot.
	 */
	private ListMenu parent;
	private String title;
	/**
	 * A value of -1 means nothing is selected. keyPressed then ignores keys, which is the state
	 * after construction or clear.
	 */
	private int selected;
	private Vector items;
	private GDM gdm;
	private Font titleFont;
	private Font itemFont;
	private int margin;
	public int textX;
	private int gap;
	private int iconX;
	/**
	 * With lastVisible, the inclusive range of item indices that paint draws.
	 */
	private int firstVisible;
	private int lastVisible;
	/**
	 * The number of rows that fit on screen, capped at 13.
	 */
	private int visibleCount;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Frame index for the cursor sprite sheet. It runs 0..30, with the column given by animFrame %
	 * 6 and the row by animFrame / 6.
	 */
	private int animFrame;
	private boolean nameEntryMode;
	private int nameCursor;
	private byte[] nameChars;
	private BitmapFont font = null;

	public ListMenu(String title, GDM gdm, ListMenu parent, byte[] chars) {
		font = gdm.myfont;
		nameChars = null;
		this.title = title;
		selected = -1;
		items = new Vector();
		this.gdm = gdm;
		this.parent = parent;
		screenWidth = gdm.canvas.getWidth();
		screenHeight = gdm.canvas.getHeight();
		itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		if (screenWidth >= 128) titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		else titleFont = itemFont;
		Layout.init(screenWidth, screenHeight);
		margin = 1;
		if (screenWidth <= 100) textX = 6;
		else textX = 9;
		// Screens 100 pixels tall or less drop the title, so its line is not taken from the row
		// space.
		if (screenHeight <= 100) this.title = "";
		iconX = textX + 7;
		gap = 2;
		animFrame = 0;
		// Example: height 160, line height 10, with a title: (160 - 2 - 10 - 10) / (10 + 2) = 11
		// rows.
		if (!this.title.equals("")) visibleCount = (screenHeight
				- (margin << 1) - 10 - font.getLineHeight())
				/ (font.getLineHeight() + gap);
		else visibleCount = (screenHeight - (margin << 1) - 10)
				/ (font.getLineHeight() + gap);

		// The array is kept by reference, so getNameChars hands back the same edited bytes.
		if (chars != null) {
			nameEntryMode = true;
			nameCursor = 0;
			textX = 8;
			nameChars = chars;
		} else nameEntryMode = false;

		if (visibleCount > 13) visibleCount = 13;
	}

	public final void resetSelection() {
		if (nameEntryMode) {
			nameCursor = 0;
			return;
		}
		// Selects the first selectable item among the visible rows, or index 0 if none is
		// selectable. The window then starts at the top.
		if (items != null) {
			selected = 0;
			for (int i = 0; i < items.size() && i < visibleCount; i++)
				if (((MenuItem) items.elementAt(i)).isSelectable()) {
					selected = i;
					break;
				}

			firstVisible = 0;
			lastVisible = items.size() - 1;
			if (lastVisible > visibleCount - 1)
				lastVisible = visibleCount - 1;
		}
	}

	/**
	 * Used when moveUp wraps past the top. The scan stops before index 0, so if no item from 1 up
	 * is selectable, the last index stays selected.
	 */
	private void selectLast() {
		selected = items.size() - 1;
		for (int i = items.size() - 1; i > 0; i--)
			if (((MenuItem) items.elementAt(i)).isSelectable()) {
				selected = i;
				break;
			}

		firstVisible = items.size() - visibleCount;
		if (firstVisible < 0) firstVisible = 0;
		lastVisible = items.size() - 1;
		if (lastVisible > selected + visibleCount)
			lastVisible = selected + visibleCount;
	}

	public final void addItem(MenuItem item) {
		int y = margin;
		// visibleCount is rebuilt from scratch. Items before the new one are stacked until the
		// running y passes the usable height.
		visibleCount = 1;
		items.addElement(item);
		if (!title.equals("")) y = font.getLineHeight() + 2;
		if (screenHeight < 100) y++;
		else y += 4;
		for (int i = 0; i < items.size() - 1; i++) {
			// Selectable rows take one text line; other rows take the taller of the layout item
			// height and sprite height 5. paint uses the same heights, so the count matches what
			// is drawn.
			if (((MenuItem) items.elementAt(i)).isSelectable()) y += font
					.getLineHeight()
					+ gap;
			else y += (Layout.getItemHeight() >= Renderer.spriteHeights[5] ? Layout.getItemHeight()
					: Renderer.spriteHeights[5])
					+ gap;
			if (y > screenHeight - (margin << 1) - 10) break;
			visibleCount++;
		}

		if (visibleCount > 13) visibleCount = 13;
		// Each addition restarts the selection and the window at the top.
		resetSelection();
	}

	public final void moveDown() {
		if (nameEntryMode) {
			// Cycles the slot's character downward: space becomes 'Z', letters count down, and
			// below 'A' it becomes space again.
			if (nameChars[nameCursor] == 32) {
				nameChars[nameCursor] = 90;
				return;
			}
			nameChars[nameCursor]--;
			if (nameChars[nameCursor] < 65) {
				nameChars[nameCursor] = 32;
				return;
			}
		} else if (items.size() != 0) if (!((MenuItem) items
				.elementAt(selected)).isSelectable()) {
			lastVisible++;
			selected = lastVisible;
			firstVisible++;
		} else {
			selected++;
			// Stepping past the last item wraps to the top.
			if (selected > items.size() - 1) {
				resetSelection();
				return;
			}
			boolean movedDown = false;
			int it;
			// Looks for a selectable item up to one row past the window.
			for (it = selected; it <= lastVisible + 1 && it < items.size(); it++)
				if (((MenuItem) items.elementAt(it)).isSelectable()) {
					movedDown = true;
					break;
				}

			if (movedDown) selected = it;
			else if (lastVisible < items.size() - 1) {
				lastVisible++;
				firstVisible++;
			} else selected--;
			// If the selection lands past the window, the window scrolls and the selection is
			// clamped to the new bottom row.
			if (selected > lastVisible) {
				firstVisible++;
				lastVisible++;
				if (lastVisible > items.size() - 1)
					lastVisible = items.size() - 1;
				selected = lastVisible;
			}
		}
	}

	public final void moveUp() {
		if (nameEntryMode) {
			// Reverse of the moveDown cycle: space becomes 'A', letters count up, and past 'Z' it
			// becomes space.
			if (nameChars[nameCursor] == 32) {
				nameChars[nameCursor] = 65;
				return;
			}
			nameChars[nameCursor]++;
			if (nameChars[nameCursor] > 90) {
				nameChars[nameCursor] = 32;
				return;
			}
		} else if (items.size() != 0) {
			selected--;
			// Stepping above index 0 wraps to the bottom.
			if (selected < 0) {
				selectLast();
				return;
			}
			boolean movedUp = false;
			int it;
			// Searches upward only within the current window.
			for (it = selected; it >= firstVisible; it--)
				if (((MenuItem) items.elementAt(it)).isSelectable()) {
					movedUp = true;
					break;
				}

			if (movedUp) {
				selected = it;
				if (selected < firstVisible) {
					firstVisible--;
					if (firstVisible < 0) {
						selected = 0;
						firstVisible = 0;
					}
					if (items.size() > visibleCount - 1) lastVisible--;
				}
			} else if (firstVisible > 0) {
				firstVisible--;
				if (items.size() > visibleCount - 1) lastVisible--;
			} else selectLast();
		}
	}

	public final void keyPressed(int key) {
		if (nameEntryMode) {
			switch (key) {
				// Key 1 advances the cursor, or closes the editor from the third slot. Key 2 moves
				// right, clamped at 2, and key 3 moves left, clamped at 0.
				case 1:
					if (nameCursor == 2) gdm.menu.show(parent, false);
					else nameCursor++;
					break;
				case 2:
					nameCursor++;
					if (nameCursor > 2) nameCursor = 2;
					break;
				case 3:
					nameCursor--;
					if (nameCursor < 0) nameCursor = 0;
					break;
			}
			return;
		}
		if (selected == -1) return;
		MenuItem menuitem = null;
		// Only the first non-null selectable item at or after the selection gets the key.
		for (int i = selected; i < items.size(); i++) {
			menuitem = (MenuItem) items.elementAt(i);
			if (menuitem == null || !menuitem.isSelectable()) continue;
			menuitem.handleAction(key);
			break;
		}

	}

	protected final void paint(Graphics g) {
		if (nameEntryMode) {
			g.setColor(0, 0, 20);
			int y = 0;
			// The bitmap font is loaded lazily if the constructor got none.
			if (font == null) font = new BitmapFont("/serif.fnt");
			font.drawString(g, "Enter Name", textX, 1, Graphics.TOP | Graphics.LEFT);
			y += 1 + font.getFontHeight() + (gap << 2);
			// Places the three slots one 'W' advance apart and draws a caret under the slot being
			// edited.
			for (int l = 0; l < 3; l++) {
				font
						.drawChar(g, (char) nameChars[l], textX
								+ (l * font.charAdvance('W') + 1), y);
				if (l == nameCursor) font.drawChar(g, '^', textX
						+ (l * font.charAdvance('W') + 1), y
						+ font.getFontHeight());
			}

			return;
		}
		g.setColor(0, 0, 0);
		int y = margin;
		if (!title.equals("")) {
			font.drawString(g, title, textX, y, Graphics.TOP | Graphics.LEFT);
			y += font.getLineHeight() + 2;
		}
		// An up arrow shows that rows are hidden above the window.
		if (firstVisible > 0) gdm.canvas.drawArrow(g, 2, textX - 3, y);
		if (screenHeight < 100) y++;
		else y += 4;
		MenuItem current = null;
		for (int i = firstVisible; i < lastVisible + 1; i++) {
			current = (MenuItem) items.elementAt(i);
			current.paint(g, y, iconX);
			if (i == selected && current.isSelectable()) {
				int x = textX - gdm.canvas.cursorWidth / 2;
				int yCurr = y + font.getLineHeight() / 2 - gdm.canvas.cursorHeight / 2;
				// The clip exposes one cell of the cursor sheet, and the image offset chooses that
				// cell. Example: frame 7 is column 1, row 1.
				g.setClip(x, yCurr, gdm.canvas.cursorWidth, gdm.canvas.cursorHeight);
				g.drawImage(gdm.canvas.cursorImage, x - gdm.canvas.cursorWidth
						* (animFrame % 6), yCurr - gdm.canvas.cursorHeight
						* (animFrame / 6), Graphics.TOP | Graphics.LEFT);
				// Restores the full-screen clip for the rows that follow.
				g.setClip(0, 0, screenWidth, screenHeight);
				animFrame++;
				if (animFrame > 30) animFrame = 0;
			}
			if (current.isSelectable()) y += font.getLineHeight() + gap;
			else y += (Layout.getItemHeight() >= Renderer.spriteHeights[5] ? Layout.getItemHeight()
					: Renderer.spriteHeights[5])
					+ gap;
		}

		// A down arrow shows that items remain below. It is pinned to the bottom edge when drawing
		// it after the last row would overflow the screen.
		if (items.size() > lastVisible
				&& lastVisible != items.size() - 1) {
			if (Renderer.spriteHeights[3] + y > screenHeight) gdm.canvas.drawArrow(
					g, 3, textX - 3, screenHeight
							- Renderer.spriteHeights[3]);
			else gdm.canvas.drawArrow(g, 3, textX - 3, y - 2);
		}
	}

	public final void setParent(ListMenu menu) {
		parent = menu;
	}

	public final ListMenu getParent() {
		return parent;
	}

	/**
	 * After clearing, keys are ignored until addItem or resetSelection sets a selection again.
	 */
	public final void clear() {
		items.setSize(0);
		firstVisible = 0;
		lastVisible = 0;
		selected = -1;
	}

	public final byte[] getNameChars() {
		return nameChars;
	}

	/**
	 * Walks the selection forward from the reset position, scrolling the window as it goes,
	 * without checking whether each item is selectable.
	 */
	public final void selectItem(int i) {
		resetSelection();
		while (selected < i) {
			selected++;
			if (selected > lastVisible) {
				firstVisible++;
				lastVisible++;
			}
		}
	}

}
