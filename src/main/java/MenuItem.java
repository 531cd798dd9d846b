/*
 * A menu row that either shows a label and the chosen value from a list of options, or an on/"Off"
 * toggle, or, when built as a child entry, one option inside such a row's submenu. A value row
 * builds a ListMenu of child entries, one per option, with itself as their listener; a child
 * reports a choice through onItemSelected, which sets the index and then tells the row's own
 * listener. handleAction treats 1 as activate, 2 as step forward and 3 as step back, reporting
 * changes to the parent listener. Options above visibleLimit are flagged in the submenu, and the
 * row shows an icon when one of them is selected.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem implements MenuListener, MenuEntry
{
	private BitmapFont font;
	private String label;
	private String valueText;
	private String[] options;
	private int selectedIndex;
	/**
	 * Highest option index shown without a marker; it is kept no larger than the last option
	 * index.
	 */
	private int visibleLimit;
	private boolean isToggle;
	/**
	 * Set when a non-toggle row gets action 1 and cleared by consumeActivated.
	 */
	private boolean activated;
	private MenuListener parent;
	private ListMenu children;
	private ListMenu parentMenu;
	private GDM owner;
	private boolean isChild;
	private MenuItem[] subItems;
	private boolean highlighted;
	private boolean checked;

	/**
	 * A child entry keeps only its label and listener and ignores the remaining arguments. A value
	 * row wraps an out-of-range selected index through setSelectedIndex; a toggle row treats index
	 * 1 as "Off" and builds no submenu.
	 */
	public MenuItem(final String label, final int selected, final MenuListener parent, final String[] options, final boolean isToggle, final GDM owner, final ListMenu parentMenu, final boolean childEntry) {
		this.children = null;
		this.font = owner.myfont;
		this.parentMenu = null;
		this.activated = false;
		this.owner = null;
		this.subItems = null;
		this.owner = owner;
		if (childEntry) {
			this.isChild = true;
			this.label = label;
			this.parent = parent;
			this.checked = true;
			this.highlighted = false;
			return;
		}
		this.isChild = false;
		this.label = label + ":";
		this.selectedIndex = selected;
		this.parent = parent;
		this.options = options;
		if (this.options == null) {
			// A null options array becomes a one-entry array so index 0 and updateValueText stay
			// valid.
			this.options = new String[] { "" };
		}
		this.visibleLimit = this.options.length - 1;
		this.isToggle = isToggle;
		this.setSelectedIndex(selected);
		if (isToggle) {
			if (selected == 1) {
				this.valueText = "Off";
			}
			else {
				this.valueText = "";
			}
			return;
		}
		this.parentMenu = parentMenu;
		this.updateValueText();
		this.buildChildren();
	}

	private void setFlags(final boolean highlighted, final boolean checked) {
		this.highlighted = highlighted;
		this.checked = checked;
	}

	/**
	 * The selected index and the limit are clamped to the new last index before the value text and
	 * submenu are rebuilt.
	 */
	public final void setOptions(final String[] options) {
		this.options = options;
		if (this.selectedIndex > this.options.length - 1) {
			this.selectedIndex = this.options.length - 1;
		}
		if (this.visibleLimit > this.options.length - 1) {
			this.visibleLimit = this.options.length - 1;
		}
		this.updateValueText();
		this.buildChildren();
	}

	// Builds a submenu with one entry per option; options past the limit are marked.
	public final void buildChildren() {
		// Each child gets this row as listener, so picking one comes back through onItemSelected
		// below.
		this.children = new ListMenu(this.label, this.owner, this.parentMenu, null);
		this.subItems = new MenuItem[this.options.length];
		for (int i = 0; i < this.subItems.length; ++i) {
			if (i > this.visibleLimit) {
				(this.subItems[i] = new MenuItem(this.options[i], 0, this, null, false, this.owner, this.parentMenu, true)).setFlags(true, true);
			}
			else {
				this.subItems[i] = new MenuItem(this.options[i], 0, this, null, false, this.owner, this.parentMenu, true);
			}
			this.children.addItem(this.subItems[i]);
		}
	}

	public final void setParentMenu(final ListMenu parentMenu) {
		this.parentMenu = parentMenu;
	}

	public final void setLabel(final String label) {
		// Value rows get a trailing colon, as in the constructor.
		if (this.isChild) {
			this.label = label;
		}
		else {
			this.label = label + ":";
		}
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void handleAction(final int action) {
		// A child entry reacts only to action 1, passing itself to its row.
		if (this.isChild) {
			switch (action) {
				case 1: {
					this.parent.onItemSelected(this);
					break;
				}
			}
			return;
		}
		switch (action) {
			case 1: {
				if (this.isToggle) {
					// A toggle cycles 0 to 1 to 0, with 1 shown as "Off".
					if (++this.selectedIndex > 1) {
						this.selectedIndex = 0;
					}
					if (this.selectedIndex == 1) {
						this.valueText = "Off";
					}
					else {
						this.valueText = "";
					}
					this.parent.onItemSelected(this);
					break;
				}
				this.activated = true;
				this.parent.onItemSelected(this);
				break;
			}
			case 2: {
				if (this.isToggle) {
					if (this.selectedIndex == 1) {
						this.selectedIndex = 0;
						this.valueText = "";
						this.parent.onItemSelected(this);
					}
					break;
				}
				// Stepping past the last option clamps and reports nothing; the first option is
				// the lower stop for action 3.
				if (++this.selectedIndex > this.options.length - 1) {
					this.selectedIndex = this.options.length - 1;
				}
				else {
					this.parent.onItemSelected(this);
				}
				this.updateValueText();
				break;
			}
			case 3: {
				if (this.isToggle) {
					if (this.selectedIndex == 0) {
						this.selectedIndex = 1;
						this.valueText = "Off";
						this.parent.onItemSelected(this);
					}
					break;
				}
				if (--this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				else {
					this.updateValueText();
					this.parent.onItemSelected(this);
				}
				this.updateValueText();
				break;
			}
		}
	}

	private void updateValueText() {
		this.valueText = this.options[this.selectedIndex];
	}

	public final void paint(final Graphics graphics, final int y, final int x) {
		if (this.isChild) {
			if (!this.highlighted) {
				this.font.drawString(graphics, this.label, x, y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				// Highlighted children are indented by the width of icon 8 plus 3 pixels; icon 8
				// or 9 is drawn beside the label, centered on the graphics font's height.
				this.font.drawString(graphics, this.label, x + GameCanvas.iconWidths[8] + 3, y, Graphics.TOP | Graphics.LEFT);
				if (this.checked) {
					this.owner.canvas.drawIcon(graphics, 8, x, y - GameCanvas.iconHeights[8] / 2 + graphics.getFont().getHeight() / 2);
				}
				else {
					this.owner.canvas.drawIcon(graphics, 9, x, y - GameCanvas.iconHeights[9] / 2 + graphics.getFont().getHeight() / 2);
				}
			}
			return;
		}
		int textX = x;
		this.font.drawString(graphics, this.label, textX, y, Graphics.TOP | Graphics.LEFT);
		textX += this.font.stringWidth(this.label);
		// A value past visibleLimit gets icon 8 between label and value, and the value moves over
		// by icon 9's width plus one pixel, then two more.
		if (this.selectedIndex > this.visibleLimit && !this.isToggle) {
			this.owner.canvas.drawIcon(graphics, 8, textX + 1, y - GameCanvas.iconHeights[8] / 2 + graphics.getFont().getHeight() / 2);
			textX += GameCanvas.iconWidths[9] + 1;
		}
		this.font.drawString(graphics, this.valueText, textX += 2, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void setVisibleLimit(final int visibleLimit) {
		this.visibleLimit = visibleLimit;
		if (this.visibleLimit > this.options.length - 1) {
			this.visibleLimit = this.options.length - 1;
		}
		if (this.children != null) {
			// Children above the limit are flagged and the rest unflagged, keeping the submenu in
			// step with the new limit.
			for (int i = 0; i < this.subItems.length; ++i) {
				if (i > visibleLimit) {
					this.subItems[i].setFlags(true, true);
				}
				else {
					this.subItems[i].setFlags(false, false);
				}
			}
		}
	}

	public final int getVisibleLimit() {
		return this.visibleLimit;
	}

	public final int getMaxIndex() {
		return this.options.length - 1;
	}

	public final String[] getOptions() {
		return this.options;
	}

	/**
	 * Out-of-range values wrap instead of clamping. Example: with 3 options, 3 becomes 0 and -1
	 * becomes 2.
	 */
	public final void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		if (this.selectedIndex > this.options.length - 1) {
			this.selectedIndex = 0;
		}
		if (this.selectedIndex < 0) {
			this.selectedIndex = this.options.length - 1;
		}
		this.updateValueText();
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final ListMenu getChildren() {
		return this.children;
	}

	public final void onMenuChanged(final ListMenu menu, final boolean reset) {
	}

	public final void onItemSelected(final MenuEntry entry) {
		// The chosen child is matched by identity; an entry that is not a child leaves the index
		// unchanged, but both notifications still fire.
		for (int i = 0; i < this.subItems.length; ++i) {
			if (entry == this.subItems[i]) {
				this.selectedIndex = i;
				this.updateValueText();
				break;
			}
		}
		this.parent.onMenuChanged(this.parentMenu, true);
		this.parent.onItemSelected(this);
	}

	/**
	 * Returns true once per activation and clears the flag, so a caller sees each action-1 press
	 * once.
	 */
	public final boolean consumeActivated() {
		if (this.activated) {
			this.activated = false;
			return true;
		}
		return this.activated;
	}
}
