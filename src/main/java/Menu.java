/*
 * Implements one reusable on-screen panel whose behaviour and drawing are chosen by the integer
 * kind: a container of child panels, scrolling text and menus, a left/right picker, a settings
 * panel, equipment and inventory grids, a catch strip, fish viewers, a shop table and a quantity
 * picker. A set-up method fills items or entries, sizes the panel and usually sets kind;
 * setPosition then turns an anchor point into the top-left corner used for drawing. Each frame
 * update() runs processInput, which ticks the timers, reads input, moves the selection, reports
 * changes to the shared static screen through handleEvent and marks the panel for redraw. render()
 * calls paintSelf, which draws only when a redraw is pending and first repaints the backdrop on
 * the first paint after onEnter. A kind 0 container passes input and painting on to its children.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Menu extends BaseCanvas {

	/**
	 * Index 3, once true, is made to follow index 1 by setParent, so it is cleared whenever the
	 * parent is removed.
	 */
	private boolean[] flags = new boolean[4];		//0: confirm key enabled, 1: back key enabled

	/**
	 * Default colour for plain text rows, option labels and the scroll bar track; the same value
	 * is used as the side-text colour in the kind 4 picker.
	 */
	public int highlightColor = 13553358;
	/**
	 * Text colour of the selected row in a kind 1 menu.
	 */
	private int focusTextColor = 16777215;
	/**
	 * Outline colour for outlined text; in a timed kind 3 dialog, -1 switches to a plain
	 * drawString without outline.
	 */
	public int shadowColor = 0;
	/**
	 * frameColor, innerColor and glowColor go to drawFrame as the fill, top/left edge and
	 * right/bottom edge colours, in that order.
	 */
	public int frameColor = 4741542;
	public int innerColor = 16777215;
	public int glowColor = 0;
	/**
	 * padding, gap and borderWidth are fixed once, in the static block, from the screen height.
	 */
	private static int padding;
	public static final int gap;
	private static int borderWidth;
	/**
	 * Shared by every instance: the receiver of every handleEvent report and the scene painted
	 * beneath the current menu; focused input reads its fields, so it has to be assigned before
	 * update() runs.
	 */
	public static FishingScreen screen;
	/**
	 * Loaded by the first constructor call and shared by all instances; frame 0 is drawn at the
	 * top of scroll bars, 1 at the bottom, 2 on the left and 3 on the right.
	 */
	private static AnimatedSprite arrowIcon;
	/**
	 * Scene restored by setScene when back is pressed or the timeout runs out.
	 */
	public BaseCanvas parent;
	public FrameImage background;
	public FrameImage fishImage;
	/**
	 * Anchor mode and point used to draw the background in content coordinates; kinds 26 and 28
	 * also place the fish image at anchorY - 12, and kind 26 puts its table at anchorY * 2.
	 */
	public int anchor;
	public int anchorX;
	public int anchorY;
	/**
	 * Counts down once per update while no timeout is running, forcing redraws for five frames
	 * after construction or onEnter.
	 */
	private int cooldown;
	/**
	 * Chooses both the input branch in processInput and the drawing branch in paintSelf; most
	 * set-up methods overwrite it.
	 */
	public int kind;
	private int layoutFlags;//bit 1: no top margin, 2: no bottom margin, 4: no left padding, 8: no right padding
	/**
	 * Set by layoutText when there are more lines than fit; setText then rewraps narrower, and
	 * paintSelf draws the scroll bar.
	 */
	private boolean hasScroll;
	/**
	 * paintSelf returns at once unless this is set, and clears it before drawing, so anything that
	 * changes appearance must set it.
	 */
	private boolean needsRedraw;
	/**
	 * Makes the next paint of the current scene repaint screen (and sometimes parent) first;
	 * cleared after one paint.
	 */
	private boolean pendingPaint;
	/**
	 * Lets action 256 leave a text panel by moving to another page, and shows the key icon on kind
	 * 2 pages.
	 */
	public boolean closable;
	public String[] items;//字符串数组，用于储存对话框、菜单内的文字
	/**
	 * Anchor-adjusted position from setPosition, copied to drawX and drawY.
	 */
	private int requestedX;
	private int requestedY;
	public int width, height;//宽、高
	private int lineHeight;
	public int selected;//选定
	private int nextIndex;//下一个条目的索引
	private int prevIndex;//上一个条目的索引
	private int itemCount;//条目的数目
	/**
	 * Indexed [FishingScreen.rodLayout][slot][x or y]: the centre of each of the five equipment
	 * slots relative to the background's top-left in kind 21. The first layout lists the first two
	 * positions in swapped order and the last three in reverse compared with the other four
	 * layouts.
	 */
	private int[][][] slotOffsets = { 
			{{82, 21}, {26, 21}, {154, 40}, {110, 40}, {54, 40}}, 
			{{26, 21}, {82, 21}, {54, 40}, {110, 40}, {154, 40}}, 
			{{26, 21}, {82, 21}, {54, 40}, {110, 40}, {154, 40}}, 
			{{26, 21}, {82, 21}, {54, 40}, {110, 40}, {154, 40}}, 
			{{26, 21}, {82, 21}, {54, 40}, {110, 40}, {154, 40}} 
		};
	/**
	 * Top-left corner that paintSelf draws from; for children this is relative to the container's
	 * content origin.
	 */
	private int drawX;
	private int drawY;
	private int lineSpacing;//行间距
	private int halfSpacing;//行间的1/2
	private int scrollOffset;//滚动偏移
	private int visibleCount;//显示条目的数量
	/**
	 * Reset to zero by setTextWithImage.
	 */
	private int pendingOffset;
	/**
	 * Title wrapped to the text width; when present it takes rows above the body and is drawn with
	 * a divider line under it.
	 */
	private String[] titleLines;
	/**
	 * -1 means idle. Any other value counts down by Config.frameDelay per update and returns to
	 * the parent on expiry; while it runs, kinds 21 and 23 show their tooltip, and kind 3 text
	 * takes the timed style.
	 */
	public int timeout = -1;
	private int textTop;//文字在矩形的顶部
	/**
	 * Child panels of a kind 0 container, each updated and painted inside it.
	 */
	public Vector children;
	/**
	 * Child that receives input when the container is not fixedLayout; -1 means none.
	 */
	public int focusIndex = -1;//焦点索引
	/**
	 * findNextEnabled steps over children whose flag is false.
	 */
	public boolean selectable;
	/**
	 * Set for every kind 0 container; when true, focus does not move and every child takes input
	 * each frame.
	 */
	public boolean fixedLayout;
	/**
	 * Must be assigned before a kind 21 or 23 panel draws while its timeout runs, because
	 * drawTooltip reads its size.
	 */
	public static FrameImage tooltipImage;
	private int delay;
	/**
	 * In kind 4, true makes number keys 1 and 3 change the choice and shows both neighbours; false
	 * uses the left and right actions.
	 */
	private boolean arrowsEnabled;
	/**
	 * -1 centres menu rows; 0 or more draws every row from that x with the anchor used for kind 2.
	 */
	private int textAlignOverride = -1;
	/**
	 * Soft-key labels shared by all menus; drawSoftKeys skips a label that equals the empty
	 * string.
	 */
	private static String leftLabel;
	private static String rightLabel;
	/**
	 * Value shown by a kind 22 box; -1 hides it.
	 */
	private int number;
	/**
	 * FishData shown by the grid, strip, viewer and shop kinds; items stays the text source.
	 */
	public Vector entries;
	/**
	 * Grid geometry from setInventory and setCatchList: gridLeft is the x where cells start, gapX
	 * and gapY the spacing between 22-pixel cells.
	 */
	private int gridLeft;
	private int gridSize;
	private int gapX;
	private int gapY;
	private int rows;
	private int columns;
	private int totalCount;
	/**
	 * Selected size row (0 to 2) of the kind 26 shop table.
	 */
	public int rowIndex;
	public FishData selectedEntry;
	/**
	 * Values of the kind 6 settings rows, copied into Config.options after every change.
	 */
	public int[] counts; 
	
	static {
		// Screens up to 143 pixels high get tighter spacing; for example, a screen 128 pixels high
		// gives padding 5, gap 3 and border 1, and one 176 pixels high gives 8, 5 and 2.
		padding = ((BaseCanvas.screenHeight <= 143)?5:8);
		gap = ((BaseCanvas.screenHeight <= 143)?3:5);
		borderWidth = ((BaseCanvas.screenHeight <= 143)?1:2);
		leftLabel = "";
		rightLabel = "";
	}
	
	/**
	 * Re-arms the cooldown and both paint flags, then enters the screen and the parent so the
	 * whole backdrop redraws on the next paint.
	 */
	public final void onEnter() {
		this.cooldown = 5;
		this.needsRedraw = true;
		this.pendingPaint = true;
		if (screen != null) {
			screen.onEnter();
		}
		if (this.parent != null) {
			this.parent.onEnter();
		}
		// Children are entered too, but their pendingPaint is cleared so only the container
		// repaints the backdrop.
		if (this.kind == 0) {
			for (int i = 0; i < this.children.size(); i++) {
				Menu child = (Menu) this.children.elementAt(i);
				child.onEnter();
				child.pendingPaint = false;
			}
		}
	}
	
	public final void setFlag(int index, boolean value) {
		flags[index] = value;
	}
	
	/**
	 * Back is enabled exactly when a parent exists, so a panel without one never handles back
	 * itself.
	 */
	public final void setParent(BaseCanvas parent) {
		this.parent = parent;
		this.flags[1] = parent != null;
		if (this.flags[3]) {
			this.flags[3] = this.flags[1];
		}
	}
	
	/**
	 * Only kinds 0, 1 and 21 get defaults here; every other kind relies on a set-up method. The
	 * default background anchor is the left edge at half the screen height.
	 */
	public Menu(int kind, int flags) {
		this.kind = kind;
		this.layoutFlags = flags;
		if (arrowIcon == null) {
			arrowIcon = new AnimatedSprite("menu_arrow");
		}
		this.anchorX = 0;
		this.anchorY = FishingScreen.screenHeight >> 1;
		this.anchor = 6;
		this.cooldown = 5;
		if (kind == 0) {
			this.delay = FishingScreen.screenHeight;
			this.fixedLayout = true;
		} else if (kind == 1) {
			this.flags[0] = true;
			this.flags[1] = true;
		} else if (kind == 21) {
			// A kind 21 panel takes the full screen width and the background's height plus one
			// margin, with the background centred.
			this.background = new FrameImage("menu_bg_fishing_rod");
			this.itemCount = 0;
			this.width = FishingScreen.screenWidth;
			this.height = this.background.getHeight() + Config.margin;
			this.anchor = 3;
			this.anchorX = this.width >> 1;
			this.anchorY = this.height >> 1;
		}
		this.needsRedraw = true;
	}
	
	/**
	 * Positions the child with its current width and height, so the child must be sized first.
	 * Clearing the child's back flag leaves back handling to the container.
	 */
	public final void addChild(Menu child, int x, int y, int anchor) {
		if (this.children == null) {
			this.children = new Vector();
		}
		child.setPosition(x, y, anchor);
		child.flags[1] = false;
		this.children.addElement(child);
	}
	
	/**
	 * Subtracts half or all of the size according to the anchor bits; for example, x 100 with
	 * HCENTER and width 60 gives 70. HCENTER takes priority over RIGHT, and VCENTER over BOTTOM.
	 */
	public final void setPosition(int x, int y, int anchor) {
		this.requestedX = x;
		this.requestedY = y;
		if ((anchor & Graphics.HCENTER) != 0x0) {
		    this.requestedX -= this.width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0x0) {
		    this.requestedX -= this.width;
		}
		if ((anchor & Graphics.VCENTER) != 0x0) {
		    this.requestedY -= this.height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0x0) {
		    this.requestedY -= this.height;
		}
		this.drawX = this.requestedX;
		this.drawY = this.requestedY;
	}
	
	/**
	 * Wraps the text to the width minus padding on both sides, then forces kind 2 paged text with
	 * text at the top, left alignment at x 0 and no scroll bar even when the text overflows.
	 */
	public final void setTextWithImage(String title, String text, int width, int height, FrameImage image) {
		this.pendingOffset = 0;
		this.background = image;
		this.anchorX = 0;
		// The background sits centred on its own width, gap pixels above the content origin, or at
		// 0 when layout bit 1 removes the top margin.
		this.anchorY = -gap;
		if ((this.layoutFlags & 0x1) == 0x1) {
		    this.anchorY = 0;
		}
		this.anchor = 0x21;
		if (this.background != null) {
		    this.anchorX = this.background.getWidth() >> 1;
		}
		this.items = BaseCanvas.wrapText(text, width - (Menu.padding << 1), Config.font);
		this.layoutText(title, this.items, width, height);
		this.textTop = 1;
		this.textAlignOverride = 0;
		this.hasScroll = false;
		this.kind = 2;
	}
	
	/**
	 * Works out how many rows fit and, for a negative height, sizes the panel to those rows. It
	 * also sets kind 3 unless the panel is kind 5, so callers wanting another kind set it
	 * afterwards.
	 */
	public final void layoutText(String title, String[] lines, int width, int height) {
		this.width = width;
		this.height = height;
		this.itemCount = lines.length;//item个数
		this.selected = 0;
		this.scrollOffset = 0;
		this.hasScroll = false;
		int textWidth = width - (padding << 1);
		titleLines = null;
		if (title != null) {
		    titleLines = BaseCanvas.wrapText(title, textWidth, Config.font);
		}
		this.items = lines;
		this.lineHeight = Config.lineHeight; 
		this.lineSpacing = Config.margin;
		this.halfSpacing = this.lineSpacing / 2;
		int nHeight;
		// A height of 0 or less measures against the full screen height.
		if (height <= 0) {
			nHeight = FishingScreen.screenHeight;//高度为全屏高度
		} else {
		    nHeight = height;//采用指定高度
		}
		// Each margin not turned off by layout bits 1 and 2 costs one gap.
		if ((this.layoutFlags & 0x1) == 0x0) {
		    nHeight -= gap;
		}
		if ((this.layoutFlags & 0x2) == 0x0) {
		    nHeight -= gap;
		}
		if (title != null) {
		    nHeight -= titleLines.length * (lineHeight + lineSpacing);
		}
		// Two pixels are held back, matching the +2 added when the panel sizes itself. Example:
		// 100 high, gaps 5 each, no title, line height 12, spacing 4 gives (90 - 2) / 16 = 5 rows.
		this.visibleCount = (nHeight - 2) / (this.lineHeight + this.lineSpacing);//显示条目的数量
		if (this.visibleCount > this.items.length) {
			this.visibleCount = this.items.length;
		} else if (this.visibleCount < this.items.length) {
			this.hasScroll = true;
		}
		// A negative height sizes the panel to title rows plus visible rows plus margins plus 2,
		// with text from the top.
		if (height < 0) {
			if (titleLines != null) {
			    this.height = titleLines.length * (lineHeight + lineSpacing);
			}
			this.height += visibleCount * (lineHeight + lineSpacing);
			if ((this.layoutFlags & 0x1) == 0x0) {
			    this.height += gap;
			}
			if ((this.layoutFlags & 0x2) == 0x0) {
			    this.height += gap;
			}
			this.height += 2;
			this.textTop = 1;
		} else {
		    // Otherwise the spare height is split evenly above and below the rows.
		    this.textTop = (nHeight - this.visibleCount * (this.lineHeight + this.lineSpacing)) / 2;
		}
		if (kind != 5) { 
		    this.kind = 3;
		}
	}
	
	/**
	 * Text width is the panel width minus padding for each side not turned off by layout bits 4
	 * and 8.
	 */
	public final void setText(String title, String text, int width, int height) {
		int offset = width;
		if ((layoutFlags & 4) == 0) {
		    offset -= padding;
		}
		if ((layoutFlags & 8) == 0) {
		    offset -= padding;
		}
		items = BaseCanvas.wrapText(text, offset, Config.font);
		layoutText(title, items, width, height);
		// Once scrolling is needed, the text is rewrapped narrower by the arrow width so lines do
		// not run under the scroll bar, and laid out again.
		if (hasScroll) {
			items = BaseCanvas.wrapText(text, offset - arrowIcon.getCurrentWidth(), Config.font);
			layoutText(title, items, width, height);
		}
	}
	
	/**
	 * Builds a one-line kind 4 picker: width fits the widest item plus padding and two arrows, but
	 * is never below minWidth.
	 */
	public final void setListItems(String[] items, int minWidth, int unused, int selected, boolean arrowsEnabled) {
		this.arrowsEnabled = arrowsEnabled;
		this.items = items;
		this.itemCount = items.length;//条目的数目
		// Setting height to -1 makes the block below always recompute it as one row (or the arrow
		// height if larger) plus the enabled margins.
		this.height = -1;
		int textWidth = 0;
		for (int i = 0; i < items.length; ++i) {
			int itemWidth;
			if ((itemWidth = Config.font.stringWidth(items[i])) > textWidth) {
				textWidth = itemWidth;
			}
		}
		width = textWidth + (padding << 1) + (arrowIcon.getCurrentWidth() << 1);
		if (width < minWidth) {
			width = minWidth;
		}
		if (height < 0) {
			height = Config.lineHeight + Config.margin;
			if (arrowIcon.getCurrentHeight() > height) {
				height = arrowIcon.getCurrentHeight();
			}
			if ((layoutFlags & 0x1) == 0x0) {
				height += gap;
			}
			if ((layoutFlags & 0x2) == 0x0) {
				height += gap;
			}
		}
		this.selected = selected;
		// Neighbour indices wrap around; for example, 3 items with 0 selected give next 1 and
		// previous 2.
		this.nextIndex = this.selected + 1;
		if (this.nextIndex >= this.itemCount) {
			this.nextIndex = 0;
		}
		this.prevIndex = this.selected - 1;
		if (this.prevIndex < 0) {
			this.prevIndex = this.itemCount - 1;
		}
		kind = 4;
	}
	
	/**
	 * Builds a kind 1 vertical menu placed by anchor. Width is the widest label plus 4 plus
	 * padding on both sides, capped at the screen width.
	 */
	public final void setMenuItems(String[] labels, int posX, int posY, int minWidth, int maxHeight, int anchor, int align) {
		this.items = labels;
		this.itemCount = this.items.length;
		this.lineSpacing = Config.margin;
		this.lineHeight = Config.lineHeight;
		int maxTextWidth = 0;
		for (int i = 0; i < this.items.length; i++) {
			int len;
			if ((len = Config.font.stringWidth(this.items[i])) > maxTextWidth) {
				maxTextWidth = len;
			}
		}
		this.width = maxTextWidth + 4 + (Menu.padding << 1);
		if (this.width > FishingScreen.screenWidth) {
			this.width = FishingScreen.screenWidth;
		} else if (this.width < minWidth) {
			// With align 4, a menu widened to minWidth draws its rows from half the added width;
			// for example, width 60 and minWidth 100 put rows at x 20.
			if (align == 4) {
				this.textAlignOverride = (minWidth - this.width) / 2;
			}
			this.width = minWidth;
		}
		this.height = this.lineHeight * (this.items.length + this.lineSpacing) + (Menu.padding << 1);
		if (this.height > maxHeight || maxHeight != -1) {
			this.height = maxHeight;
		}
		// layoutText sets kind 3 and decides scrolling; the kind is set to 1 after it, and the
		// scroll bar width is added only while the menu is narrower than the screen.
		this.layoutText(null, this.items, this.width, this.height);
		if (this.width < FishingScreen.screenWidth && this.hasScroll) {
			this.width += arrowIcon.getCurrentWidth();
		}
		this.kind = 1;
		// Positioning comes last because it depends on the final width and height.
		this.setPosition(posX, posY, anchor);
	}
	
	// Steps through the children (wrapping around) until a selectable one is found.
	private int findNextEnabled(int offset) {
		int index;
		// Example: 4 children, focus 3, offset 1: index 4 wraps to 0 and is returned if that child
		// is selectable. Going past the end returns -1 instead when focus started at -1.
		int start = index = this.focusIndex;
		int n = this.children.size();//容器内的元素数量
		do {
			if ((index += offset) < 0) {
				index = n - 1;
			} else if (index >= this.children.size()) {
				if (start < 0) {
					return -1;
				}
				index = 0;
			}
		} while (!((Menu) this.children.elementAt(index)).selectable);
		return index;
	}
	
	/**
	 * The top-level panel is always focused; children are reached through processInput.
	 */
	public final void update() {
		processInput(true); 
	}
	
	/**
	 * Runs in order: timers, input reading, the branch for this kind, then the shared back
	 * handling at the end. A false focused ticks the timers only.
	 */
	private void processInput(boolean focused) {
		// Example: timeout 2000 with a frame delay of 50 expires after 40 frames, then shows the
		// screen's pending prompt or goes back to the parent.
		if (this.timeout >= 0) {
			this.timeout -= Config.frameDelay;
			if (this.timeout <= 0) {
				this.timeout = -1;
				if (this.parent != null) {
					if (FishingScreen.promptPending) {
						screen.showPrompt();
					} else {
						BaseCanvas.setScene(this.parent);
					}
				}
			}
			this.needsRedraw = true;
		} else {
			// With no timeout, the cooldown keeps forcing redraws, and any negative timeout is
			// reset to -1.
			if (this.cooldown > 0) {
				this.cooldown--;
				this.needsRedraw = true;
			}
			this.timeout = -1;
		}
		if (!focused) {
			return;
		}
		boolean confirm = false;
		boolean back = false;
		// Actions are taken only when the matching flag is on. Back also comes from key -6 when
		// this is the screen's soft-key menu.
		if (this.flags[0] && Config.consumeAction(16)) {
			confirm = true;
		}
		if (this.flags[1] && Config.consumeAction(64) || this == screen.softKeyMenu && Config.consumeKey(-6)) {
			back = true;
		}
		// Up and down move focus among selectable children. Both the old and new child are marked
		// for redraw, and onEnter repaints the whole scene.
		if (this.kind == 0) {
			if (!this.fixedLayout && this.focusIndex >= 0) {
				if (Config.consumeAction(1)) {
					((Menu) this.children.elementAt(this.focusIndex)).needsRedraw = true;
					this.focusIndex = findNextEnabled(-1);
					Menu child = (Menu) this.children.elementAt(this.focusIndex);
					// Grid children get a 2000 ms timeout when focused so their tooltip shows
					// straight away.
					if (child.kind == 23 || child.kind == 21) {
						child.timeout = 2000;
					}
					child.needsRedraw = true;
					this.onEnter();
				} else if (Config.consumeAction(2)) {
					((Menu) this.children.elementAt(this.focusIndex)).needsRedraw = true;
					this.focusIndex = findNextEnabled(1);
					Menu child = (Menu) this.children.elementAt(this.focusIndex);
					if (child.kind == 23 || child.kind == 21) {
						child.timeout = 2000;
					}
					child.needsRedraw = true;
					this.onEnter();
				}
			}
			for (int i = 0; i < this.children.size(); i++) {
				Menu child = (Menu) this.children.elementAt(i);
				boolean childFocused;
				// Kind 4 children always receive input, as does every child of a fixed-layout
				// container.
				if (!this.fixedLayout && child.kind != 4) {
					childFocused = i == this.focusIndex;
				} else {
					childFocused = true;
				}
				child.processInput(childFocused);
			}
			this.needsRedraw = true;
		} else if (this.kind == 5) {
			if (Config.consumeKey(Canvas.KEY_NUM1)) {
				Config.playEffect(1);
				screen.handleEvent(this, this.selected, null, 3);
				this.needsRedraw = true;
			}
			if (Config.consumeKey(Canvas.KEY_NUM2) || back) {
				Config.playEffect(1);
				screen.handleEvent(this, this.selected, null, 2);
				this.needsRedraw = true;
				back = false;
			}
		} else if (this.kind != 3 && this.kind != 2 && this.kind != 1 && this.kind != 7) {
			// Settings: up and down switch between rows 0 and 2 and skip row 1. Left sets
			// direction 4 to decrease; right or action 16 set direction 8 to increase.
			if (this.kind == 6) {
				int direction = -1;
				if (Config.consumeAction(1)) {
					if (this.selected == 2) {
						this.selected = 0;
					} else {
						this.selected = 2;
					}
					this.needsRedraw = true;
					Config.playEffect(0);
				} else if (Config.consumeAction(2)) {
					if (this.selected == 2) {
						this.selected = 0;
					} else {
						this.selected = 2;
					}
					this.needsRedraw = true;
					Config.playEffect(0);
				} else if (!Config.consumeAction(8) && !Config.consumeAction(16)) {
					if (Config.consumeAction(4)) {
						direction = 4;
					}
				} else {
					direction = 8;
				}
				if (direction != -1) {
					// Values wrap between 0 and a per-row maximum: 1 for row 0, 5 for row 1 and 2
					// for row 2. For example, row 2 at 2 going right becomes 0.
					int maxValue = 1;
					if (this.selected == 1) {
						maxValue = 5;
					} else if (this.selected == 2) {
						maxValue = 2;
					}
					if (direction == 4) {
						this.counts[this.selected]--;
						if (this.counts[this.selected] < 0) {
							this.counts[this.selected] = maxValue;
						}
					} else if (direction == 8) {
						this.counts[this.selected]++;
						if (this.counts[this.selected] > maxValue) {
							this.counts[this.selected] = 0;
						}
					}
					// Row 1 is always derived from row 0 (0 stays 0, anything else gives 3) before
					// all rows are copied to Config.options and the volume is applied.
					if (this.counts[0] == 0) {
						this.counts[1] = 0;
					} else {
						this.counts[1] = 3;
					}
					for (int i = 0; i < this.counts.length; i++) {
						Config.options[i] = this.counts[i];
					}
					Config.soundPlayer.setVolume(Config.options[1]);
					this.needsRedraw = true;
					if (this.counts[0] == 1) {
						Config.playEffect(1);
					}
				}
			} else if (this.kind == 4) {
				boolean prevPressed = false;
				boolean nextPressed = false;
				if (!this.arrowsEnabled) {
					if (Config.consumeAction(4)) {
						prevPressed = true;
					} else if (Config.consumeAction(8)) {
						nextPressed = true;
					}
				}
				if (Config.consumeKey(Canvas.KEY_NUM1) && this.arrowsEnabled || prevPressed) {
					if (this.itemCount > 1) {
						this.nextIndex = this.selected;
						this.selected = this.prevIndex;
						this.prevIndex--;
						if (this.prevIndex < 0) {
							this.prevIndex = this.itemCount - 1;
						}
						Config.playEffect(0);
						screen.handleEvent(this, this.selected, null, 2);
						this.needsRedraw = true;
					}
				} else if ((Config.consumeKey(Canvas.KEY_NUM3) && this.arrowsEnabled || nextPressed) && this.itemCount > 1) {
					this.prevIndex = this.selected;
					this.selected = this.nextIndex;
					this.nextIndex++;
					if (this.nextIndex >= this.itemCount) {
						this.nextIndex = 0;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				}
			} else if (this.kind == 21) {
				if (this.timeout == -1 && this.needsRedraw) {
					screen.handleEvent(this, this.selected, null, 2);
				}
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = 0;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.timeout = 2000;
					this.needsRedraw = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = this.itemCount - 1;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.timeout = 2000;
					this.needsRedraw = true;
				} else if (confirm) {
					Config.playEffect(3);
					screen.handleEvent(this, this.selected, null, 0);
					this.needsRedraw = true;
				}
			} else if (this.kind == 23) {
				if (this.timeout == -1 && this.needsRedraw) {
					screen.handleEvent(this, this.selected, null, 2);
				}
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = 0;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.timeout = 2000;
					this.needsRedraw = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = this.itemCount - 1;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.timeout = 2000;
					this.needsRedraw = true;
				}
				if (confirm) {
					Config.playEffect(3);
					screen.handleEvent(this, this.selected, null, 0);
					this.needsRedraw = true;
				}
			} else if (this.kind == 24) {
				boolean changed = false;
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = this.itemCount - 1;
					}
					Config.playEffect(0);
					this.needsRedraw = true;
					changed = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = 0;
					}
					Config.playEffect(0);
					this.needsRedraw = true;
					changed = true;
				}
				if (changed) {
					try {
						FishData fish = (FishData) this.entries.elementAt(this.selected);
						this.items[0] = fish.displayName;
						if (fish.category == 2) {
							this.items[1] = BaseCanvas.getText(151);
						} else if (fish.category == 1) {//普通鱼
							final String sizeLabel = "(" + BaseCanvas.getText(148 + fish.size) + ")";
							// Length is stored in hundredths: 1234 gives "12.34cm", built from
							// 1234 / 100, then 1234 / 10 % 10, then 1234 % 10.
							this.items[1] = sizeLabel + Integer.toString(fish.length / 100) + "." + Integer.toString(fish.length / 10 % 10) + Integer.toString(fish.length % 10) + "cm";
						}
						if (this.itemCount > 0) {
							this.items[2] = "编号 ( " + (this.selected + 1) + " / " + this.itemCount + " )";
						} else {
							this.items[2] = "编号 ( 0 / " + this.itemCount + " )";
						}
						if (fish.category == 1) {
							fishImage = new AnimatedSprite("fish", null, null, 1, 0, fish.value).frames[fish.value];
						} else if (fish.category == 2) {
							fishImage = new AnimatedSprite("aquarium_fish", null, null, 1, 0, fish.value).frames[fish.value];
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (this.kind == 25) {
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = 0;
						this.scrollOffset = 0;
					} else if (this.selected < this.scrollOffset) {
						this.scrollOffset--;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = this.itemCount - 1;
						this.scrollOffset = this.itemCount - this.visibleCount;
					} else if (this.selected >= this.scrollOffset + this.visibleCount) {
						this.scrollOffset++;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				}
				if (confirm) {
					Config.playEffect(3);
					screen.handleEvent(this, this.selected, null, 0);
					this.needsRedraw = true;
				}
			} else if (this.kind == 26) {
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = 0;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = this.itemCount - 1;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else if (Config.consumeAction(1)) {
					this.rowIndex--;
					if (this.rowIndex < 0) {
						this.rowIndex = 0;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.rowIndex, null, 2);
					this.needsRedraw = true;
				} else if (Config.consumeAction(2)) {
					this.rowIndex++;
					if (this.rowIndex >= 3) {
						this.rowIndex = 2;
					}
					Config.playEffect(0);
					screen.handleEvent(this, this.rowIndex, null, 2);
					this.needsRedraw = true;
				}
				// Confirm counts only when the row's price cell (items[4 + row * 3], e.g. items[7]
				// for row 1) is not the placeholder text 28 that setFishShop puts in when there is
				// no price.
				if (confirm) {
					if (!this.items[4 + this.rowIndex * 3].equals(BaseCanvas.getText(28))) {
						Config.playEffect(1);
						screen.handleEvent(this, this.rowIndex, null, 0);
					}
					this.needsRedraw = true;
				}
			} else if (this.kind == 27) {
				if (Config.consumeAction(2)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = 0;
					}
					this.items[0] = Integer.toString(this.selected);
					Config.playEffect(0);
					this.needsRedraw = true;
				} else if (Config.consumeAction(1)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = this.itemCount - 1;
					}
					this.items[0] = Integer.toString(this.selected);
					Config.playEffect(0);
					this.needsRedraw = true;
				}
				if (confirm && this.selected > 0) {
					Config.playEffect(1);
					screen.handleEvent(this, this.selected, null, 0);
					this.needsRedraw = true;
				}
				if (back) {
					this.selected = 0;
				}
			} else if (this.kind == 28) {
				if (Config.consumeAction(4)) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = this.itemCount - 1;
					}
					if (Config.options[0] == 0) {
						Config.playEffect(0);
					}
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else if (Config.consumeAction(8)) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = 0;
					}
					if (Config.options[0] == 0) {
						Config.playEffect(0);
					}
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				}
			}
		} else {
			boolean pageDown = false;
			if (Config.consumeAction(64)) {
				pageDown = true;
			}
			// A closable panel leaves on action 256: in a game it moves FishingGame.nextPage one
			// past the current page; otherwise it stores the page to return to and sets screen
			// state 3.
			if (Config.consumeAction(256) && this.closable) {
				if (screen.inGame) {
					FishingGame.nextPage = screen.currentPage + 1;
				} else {
					screen.returnPage = screen.currentPage;
					screen.state = 3;
				}
				screen.handleEvent(this, 0, null, 1);
			}
			// Confirm reports the selected index and its text as event 0, then returns, so the
			// back handling below does not run.
			if ((this.kind == 1 || this.kind == 3 || this.kind == 7) && confirm) {
				if (Config.options[0] == 0 || BaseCanvas.forceSound) {
					Config.playEffect(1);
				}
				screen.handleEvent(this, this.selected, this.items[this.selected], 0);
				return;
			}
			// Kind 1 moves the selection up with wrap; the wrap scrolls to the bottom, e.g. 10
			// items with 4 visible give offset 6. Kinds 3 and 7 just scroll up one line.
			if (this.kind != 2 && Config.consumeAction(1)) {
				if (this.kind == 1) {
					this.selected--;
					if (this.selected < 0) {
						this.selected = this.itemCount - 1;
						this.scrollOffset = this.itemCount - this.visibleCount;
					} else if (this.selected < this.scrollOffset) {
						this.scrollOffset--;
					}
					if (Config.options[0] == 0 || BaseCanvas.forceSound) {
						Config.playEffect(0);
					}
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else if (this.scrollOffset > 0) {
					this.scrollOffset--;
					this.needsRedraw = true;
				}
				// Clearing the input stops a held key from also moving down in the same frame.
				Config.clearInput();
			}
			// Kind 2 pages forward on down, page or confirm; kind 7 ignores this entirely.
			if (Config.consumeAction(2) || this.kind == 2 && pageDown || this.kind == 2 && confirm) {
				if (this.kind == 7) {
					return;
				}
				if (this.kind == 1) {
					this.selected++;
					if (this.selected >= this.itemCount) {
						this.selected = 0;
						this.scrollOffset = 0;
					} else if (this.selected >= this.scrollOffset + this.visibleCount) {
						this.scrollOffset++;
					}
					if (Config.options[0] == 0 || BaseCanvas.forceSound) {
						Config.playEffect(0);
					}
					screen.handleEvent(this, this.selected, null, 3);
					this.needsRedraw = true;
				} else {
					// Kind 2 closes with event 1 when the last line is already visible or page was
					// pressed; for example, 12 lines, 5 visible, offset 7.
					if (this.kind == 2 && (this.scrollOffset + this.visibleCount >= this.items.length || pageDown)) {
						screen.handleEvent(this, 0, null, 1);
						return;
					}
					if (this.scrollOffset + this.visibleCount < this.items.length) {
						this.scrollOffset++;
						this.needsRedraw = true;
					}
				}
				Config.clearInput();
			}
		}
		// Back clears the input, restores the queued music unless this is kind 3 or 27 or sound is
		// blocked, and returns to the parent.
		if (back) {
			Config.clearInput();
			if (this.parent != null) {
				if (Config.pendingTrack != -1 && this.kind != 3 && this.kind != 27 && !FishingScreen.soundBlocked) {
					Config.playMusic(Config.pendingTrack, true);
					Config.pendingTrack = -1;
				}
				BaseCanvas.setScene(this.parent);
			}
			if (this.items != null) {
				// For the screen's yes/no menu, back counts as confirming the last item (event 0);
				// other menus report their selected item as event 1, and a menu with no items
				// reports index -1.
				if (screen.yesNoMenu == this) {
					screen.handleEvent(this, this.selected, this.items[this.items.length - 1], 0);
					return;
				}
				screen.handleEvent(this, this.selected, this.items[this.selected], 1);
				return;
			}
			screen.handleEvent(this, -1, null, 1);
		}
	}
	
	/**
	 * Mixes each channel linearly toward target by percent (clamped to 0 to 100), truncating each
	 * term. Example: 0x000000 toward 0xFFFFFF at 50 gives 0x7F7F7F. With blend false the colour
	 * comes back unchanged.
	 */
	public static int blendColor(int color, boolean blend, int target, int percent) {
		if (!blend) {
			return color;
		}
		int r1 = color >> 16 & 0xFF;
		int g1 = color >> 8 & 0xFF;
		int b1 = color & 0xFF;
		int r2 = target >> 16 & 0xFF;
		int g2 = target >> 8 & 0xFF;
		int b2 = target & 0xFF;
		if (percent >= 100) {
			percent = 100;
		} else if (percent <= 0) {
			percent = 0;
		}
		return r2 * percent / 100 + r1 * (100 - percent) / 100 << 16 | g2 * percent / 100 + g1 * (100 - percent) / 100 << 8 | b2 * percent / 100 + b1 * (100 - percent) / 100;
	}
	
	/**
	 * Draws two overlapping rectangles, one a row shorter at each end and one a column narrower at
	 * each side, so the four corner pixels stay unpainted. Example: 10×10 at 0,0 leaves (0,0),
	 * (9,0), (0,9) and (9,9) empty. Heights of 2 or less are drawn as a plain rectangle.
	 */
	public static void fillBox(final Graphics g, final int x, final int y, final int width, final int height) {
		if (height <= 2) {
			g.fillRect(x, y, width, height);
			return;
		}
		g.fillRect(x, y + 1, width, height - 2);
		g.fillRect(x + 1, y, width - 2, height);
	}
	
	/**
	 * Layers three corner-cut boxes. outerColor remains only on the top and left edges,
	 * centerColor on the right and bottom edges, and borderColor fills the inside, so swapping the
	 * outer and center arguments swaps which edge pair gets which colour.
	 */
	public static void drawFrame(final Graphics graphics, final int posX, final int posY, final int width, final int height, final int borderColor, final int outerColor, final int centerColor, final int opacity) {
		graphics.setColor(outerColor);
		fillBox(graphics, posX, posY, width, height);
		graphics.setColor(centerColor);
		fillBox(graphics, posX + 1, posY + 1, width - 1, height - 1);
		graphics.setColor(borderColor);
		fillBox(graphics, posX + 1, posY + 1, width - 2, height - 2);
	}
	
	public static void setSoftKeys(String left, String right) {
		leftLabel = left;
		rightLabel = right;
	}
	
	/**
	 * Resets the clip first so an earlier clip cannot hide the labels. Each label is drawn four
	 * times at one-pixel offsets in one colour and then once on top in another, giving an outline,
	 * 5 pixels in from the bottom corners.
	 */
	public static void drawSoftKeys(final Graphics graphics) {
		int width = BaseCanvas.screenWidth;
		int height = BaseCanvas.screenHeight;
		graphics.setClip(0, 0, width, height);
		if (!leftLabel.equals("")) {
			graphics.setColor(255);
			graphics.drawString(leftLabel, 5, height - 1, 36);
			graphics.drawString(leftLabel, 5, height + 1, 36);
			graphics.drawString(leftLabel, 4, height, 36);
			graphics.drawString(leftLabel, 6, height, 36);
			graphics.setColor(16777215);
			graphics.drawString(leftLabel, 5, height, 36);
		}
		if (!rightLabel.equals("")) {
			graphics.setColor(255);
			graphics.drawString(rightLabel, width - 5, height - 1, 40);
			graphics.drawString(rightLabel, width - 5, height + 1, 40);
			graphics.drawString(rightLabel, width - 4, height, 40);
			graphics.drawString(rightLabel, width - 6, height, 40);
			graphics.setColor(16777215);
			graphics.drawString(rightLabel, width - 5, height, 40);
		}
	}
	
	/**
	 * Soft keys are set and drawn on every render, even when paintSelf skips drawing; mode 1 shows
	 * both labels, and any other mode blanks them.
	 */
	public final void render(final Graphics g) {
		paintSelf(g, false);
		if (BaseCanvas.softKeyMode == 1) {
			Menu.setSoftKeys("确定", "返回");
		} else {
			Menu.setSoftKeys("", "");
		}
		drawSoftKeys(g);
	}
	
	/**
	 * highlighted is true when a container paints its focused child.
	 */
	private void paintSelf(final Graphics graphics, final boolean highlighted) {
		if (!this.needsRedraw) {
			return;
		}
		this.needsRedraw = false;
		// On the first paint after entry, the current scene repaints the screen behind itself, and
		// also its parent for timed kind 3 and 7 popups, kind 5 and kind 27, so they show over
		// that parent. The casts hold because currentScene is this menu inside the branch.
		if (BaseCanvas.currentScene == this && this.pendingPaint) {
			screen.render(graphics);
			if (this.parent != null
					&& this.parent != screen
					&& ((((Menu) BaseCanvas.currentScene).kind == 3 || ((Menu) BaseCanvas.currentScene).kind == 7) && ((Menu) BaseCanvas.currentScene).timeout != -1
					|| ((Menu) BaseCanvas.currentScene).kind == 5 || ((Menu) BaseCanvas.currentScene).kind == 27)) {
				this.parent.render(graphics);
			}
		}
		this.pendingPaint = false;
		graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
		int x = this.drawX;
		int y = this.drawY;
		// Kind 28 has no frame.
		if (kind != 28) { 
		    drawFrame(graphics, x, y, this.width, this.height, this.frameColor, this.innerColor, this.glowColor, 1);
		    graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
		}
		int width = this.width;
		int height = this.height;
		// Content area inset: example gap 5, padding 8, a 120×60 frame at (10,20) gives origin
		// (18,25), width 104 and height 50.
		if ((this.layoutFlags & 0x1) == 0x0) {
			height -= Menu.gap;
			y += Menu.gap;
		}
		if ((this.layoutFlags & 0x2) == 0x0) {
		    height -= Menu.gap;
		}
		if ((this.layoutFlags & 0x4) == 0x0) {
			x += Menu.padding;
			width -= Menu.padding;
		}
		if ((this.layoutFlags & 0x8) == 0x0) {
		    width -= Menu.padding;
		}
		// Every later draw, including children's drawX and drawY, is relative to this content
		// origin.
		graphics.translate(x, y);
		if (this.background != null) {
		    this.background.drawAnchored(graphics, this.anchorX, this.anchorY, this.anchor);
		}
		// Focused kind 3 children of a container get a highlight fill behind their text.
		if (highlighted && this.kind == 3) {
			graphics.setColor(7373008);
			fillBox(graphics, 0, 0, width, height);
		}
		switch (this.kind) {
		case 0:
			// Each child draws only if its own needsRedraw is set; the container's update marks
			// only changed children.
			for (int i = 0; i < this.children.size(); i++) {
				((Menu) this.children.elementAt(i)).paintSelf(graphics, i == this.focusIndex);
			}
			break;
		case 1://可点击文字菜单
		case 2:
		case 3://文字对话框
		case 5:
		case 7:
			{
				// Title lines are centred with a divider under them; the clip then starts below
				// the title so the body text cannot draw over it.
				graphics.setClip(0, 0, width, height);
				int bottom = 0;
				int top = 0;
				if (titleLines != null) {
					for (int i = 0; i < titleLines.length; ++i) {
						FishingScreen.drawOutlinedString(graphics, titleLines[i], width / 2, top + halfSpacing, 17, 16777215, 0);
						top += lineHeight + lineSpacing;
					}
					graphics.setColor(10463131);
					graphics.drawLine(0, top, width - 1, top);
					bottom = top;
				}
				int first = this.scrollOffset;
				int last = this.scrollOffset + this.visibleCount;
				int lineY = top + textTop;
				graphics.setClip(0, bottom, width, height - bottom);
				if (this.kind != 7) {
					int textWidth = width;
					if (this.hasScroll) {
						textWidth -= arrowIcon.getCurrentWidth();
					}
					int centerX = textWidth / 2;
					for (int i = first; i < last; ++i) {
						int textY = lineY + halfSpacing;
						int textX = centerX;
						int textAnchor = 17;
						// Kind 2 pages and any textAlignOverride use anchor 20 instead of 17.
						if (this.kind == 2) {
							textAnchor = 20;
						}
						if (textAlignOverride >= 0) {
							textX = textAlignOverride;
							textAnchor = 20;
						}
						// The selected menu row gets a filled bar; the first row of the screen's
						// alert menu uses its own outline colours.
						if (this.kind == 1 && i == this.selected) {
							graphics.setColor(7373008);
							fillBox(graphics, 0, textY - halfSpacing, textWidth, this.lineHeight + this.lineSpacing);
							if (screen.alertMenu == this && this.selected == 0) {
								FishingScreen.drawOutlinedString(graphics, this.items[i], textX, textY, textAnchor, 16777215, Menu.blendColor(16711680, true, 7373008, 66));
							} else {
								FishingScreen.drawOutlinedString(graphics, this.items[i], textX, textY, textAnchor, this.focusTextColor, Menu.blendColor(this.shadowColor, true, 7373008, 66));
							}
						} else if (this.kind == 3 && this.timeout != -1) {
							// A timed single-line dialog is pushed down half a row to sit in the
							// middle.
							if (this.items.length < 2) {
								textY += (Config.lineHeight + Config.margin) / 2;
							}
							if (this.shadowColor != -1) {
								FishingScreen.drawOutlinedString(graphics, this.items[i], textX, textY, textAnchor, this.highlightColor, this.shadowColor);
							} else {
								graphics.setColor(this.highlightColor);
								graphics.drawString(this.items[i], textX, textY, textAnchor);
							}
						} else if (screen.alertMenu == this && i == 0) {
							FishingScreen.drawOutlinedString(graphics, this.items[i], textX, textY, textAnchor, 16777215, Menu.blendColor(16711680, true, 7373008, 66));
						} else {
							graphics.setColor(this.highlightColor);
							graphics.drawString(this.items[i], textX, textY, textAnchor);
						}
						// Each row moves down lineHeight + lineSpacing when the spacing is even;
						// e.g. line height 12 and spacing 4 give text at lineY + 2 and the next
						// row at lineY + 16.
						lineY = textY + (this.lineHeight + halfSpacing);
					}
					// The thumb height is visibleCount / itemCount of the track (at least 1) and
					// its top follows scrollOffset / itemCount. Example: track 42, 4 of 10
					// visible, offset 3 gives thumb 16 at arrowHeight + 14. Too short a track
					// shows only the arrows, each only when there is more text that way.
					if (this.hasScroll) {
						final int arrowHeight = arrowIcon.getCurrentHeight();
						final int arrowWidth = arrowIcon.getCurrentWidth();
						final int barWidth = arrowIcon.getCurrentWidth() / 2;
						final int barHeight = height - (arrowHeight << 1) - 2;
						final int barX = width - (arrowWidth + barWidth) / 2;
						if (barHeight > 2) {
							graphics.setColor(this.highlightColor);
							Menu.fillBox(graphics, barX, arrowHeight + 1, barWidth, barHeight);
							int thumbHeight;
							if ((thumbHeight = (barHeight - 2) * this.visibleCount / this.itemCount) <= 0) {
								thumbHeight = 1;
							}
							graphics.setColor(2370117);
							Menu.fillBox(graphics, barX + 1, arrowHeight + (barHeight - 2) * this.scrollOffset / this.itemCount + 2, barWidth - 2, thumbHeight);
							arrowIcon.paintAnchored(graphics, 0, width - arrowWidth, 0, 20);
							arrowIcon.paintAnchored(graphics, 1, width - arrowWidth, height, 36);
						} else { 
							if (this.scrollOffset > 0) {
								arrowIcon.paintAnchored(graphics, 0, width - arrowWidth, 0, 20);
							}
							if (this.scrollOffset + this.visibleCount < this.itemCount) {
								arrowIcon.paintAnchored(graphics, 1, width - arrowWidth, height, 36);
							}
						}
					}
					// Kind 2 draws its continue arrow below the content area with the clip reset,
					// and the key icon only when closable.
					if (this.kind == 2) {
						graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
						int h = height;
						if ((this.layoutFlags & 0x2) == 0x0) {
						    h += Menu.gap;
						}
						arrowIcon.paintAnchored(graphics, 1, width, h, 40);
						if (this.closable) {
							Config.keyIcon.paintAnchored(graphics, 5, width - 14, halfSpacing - 24, 17);
						}
					}
					// This break ends the case for every kind except 7, which draws no body lines
					// and instead shows fishImage centred at the top.
					break;
				}
				if (this.fishImage != null) {
					this.fishImage.drawWithOptions(graphics, (width - this.fishImage.getWidth()) / 2, 0, 0, false);
				}
				break;
			}
		case 4:
			{
				// The shift binds after the subtraction, so this is (height - lineHeight) / 2,
				// centring the line vertically.
				int textY = height - Config.lineHeight >> 1;
				// With number-key control, the neighbours are drawn at the quarter points with
				// arrows and digit hints 1 and 3; otherwise only the current item shows, with edge
				// arrows when there are two or more items.
				if (this.arrowsEnabled) {
					FishingScreen.drawOutlinedString(graphics, this.items[this.selected], width >> 1, textY, 17, 16777215, Menu.blendColor(0, true, 4741542, 66));
					FishingScreen.drawOutlinedString(graphics, this.items[this.prevIndex], width >> 2, textY, 24, 13553358, Menu.blendColor(0, true, 4741542, 66));
					FishingScreen.drawOutlinedString(graphics, this.items[this.nextIndex], width - (width >> 2), textY, 20, 13553358, Menu.blendColor(0, true, 4741542, 66));
					if (this.items.length >= 2) {
						final int arrowY = textY + (Config.lineHeight >> 1);
						arrowIcon.paintAnchored(graphics, 2, (width >> 1) - Config.charWidth * 3 - 3, arrowY, 6);
						Config.drawNumber(graphics, (width >> 1) - (Config.charWidth << 1), arrowY, 1, 1, 8);
						arrowIcon.paintAnchored(graphics, 3, (width >> 1) + Config.charWidth * 3 + 3, arrowY, 10);
						Config.drawNumber(graphics, (width >> 1) + (Config.charWidth << 1), arrowY, 3, 1, 4);
					}
					break;
				}
				FishingScreen.drawOutlinedString(graphics, this.items[this.selected], width >> 1, textY, 17, 16777215, Menu.blendColor(0, true, 4741542, 66));
				if (this.items.length >= 2) {
					final int arrowY = textY + (Config.lineHeight >> 1);
					arrowIcon.paintAnchored(graphics, 2, 3, arrowY, 6);
					arrowIcon.paintAnchored(graphics, 3, width - 3, arrowY, 10);
				}
				break;
			}
		case 6://设置
			{
				final int quarterWidth = width >> 2;
				// Rows are centred vertically; e.g. height 60, line height 12, margin 4 and 3 rows
				// give top 30 - 24 + 2 = 8.
				final int top = (height >> 1) - ((Config.lineHeight + Config.margin) * this.itemCount >> 1) + (Config.margin >> 1);
				final int rowHeight = Config.lineHeight + Config.margin;
				graphics.setColor(7373008);
				Menu.fillBox(graphics, 0, top + rowHeight * this.selected - (Config.margin >> 1), width, Config.lineHeight + Config.margin);
				for (int i = 0; i < this.itemCount; ++i) {
					// Row labels are texts 12 to 14; row 0 shows text 15 + value, row 2 shows text
					// 17 + value, and row 1 shows no value.
					FishingScreen.drawOutlinedString(graphics, BaseCanvas.getText(i + 12), quarterWidth, top + rowHeight * i, 17, this.highlightColor, this.shadowColor);
					if (i != 1) { 
						if (i == 2) { 
							FishingScreen.drawOutlinedString(graphics, BaseCanvas.getText(17 + counts[2]), quarterWidth + (width >> 1), top + rowHeight * i, 17, this.highlightColor, this.shadowColor);
						} else {
							FishingScreen.drawOutlinedString(graphics, BaseCanvas.getText(15 + counts[i]), quarterWidth + (width >> 1), top + rowHeight * i, 17, this.highlightColor, this.shadowColor);
						}
					}
				}
				break;
			}
		case 21:
			{
				int baseColor;
				// The base colour is brightened 25% only while the panel is focused; dark and
				// light edge shades are derived from it.
				int darkColor = Menu.blendColor(baseColor = Menu.blendColor(3158144, highlighted, 16777215, 25), true, 0, 50);
				int lightColor = Menu.blendColor(baseColor, true, 16777215, 50);
				int tipX = 0;
				int tipY = 0;
				int originX = (width >> 1) - (this.background.getWidth() >> 1);
				int originY = (height >> 1) - (this.background.getHeight() >> 1);
				for (int i = 0; i < this.entries.size(); i++) {
					FishData fd = (FishData) this.entries.elementAt(i);
					if (i == this.selected && highlighted) {
						// The 22-pixel selection frame is centred on the slot by subtracting 11,
						// and the tooltip is anchored 22 pixels lower, at its bottom edge.
						int slotX = originX + slotOffsets[FishingScreen.rodLayout][this.selected][0] - 11;
						int slotY = originY + slotOffsets[FishingScreen.rodLayout][this.selected][1] - 11;
						tipX = slotX;
						tipY = slotY + 22;
						drawFrame(graphics, slotX, slotY, 22, 22, 7373008, lightColor, darkColor, 1);
					}
					// A null slot draws no sprite; slots of subtype 5 also show their quantity.
					if (fd != null) {
						fd.sprite.drawAnchored(graphics, originX + slotOffsets[FishingScreen.rodLayout][i][0], originY + slotOffsets[FishingScreen.rodLayout][i][1], 3);
						if (fd.subtype == 5) {
							Config.drawNumber(graphics, originX + slotOffsets[FishingScreen.rodLayout][i][0] + 11, originY + slotOffsets[FishingScreen.rodLayout][i][1] + 11 - 7, fd.quantity, 0, 8);
						}
					}
				}
				if (highlighted) {
					this.drawTooltip(graphics, this.items, tipX, tipY, Config.margin, Config.margin, width, height - (Config.margin << 1));
				}
				break;
			}
		case 22:
			{
				// The value box fills the right half of the content; the number is drawn a margin
				// in from its right side.
				int w = width - (width >> 1);
				int h = Config.lineHeight - (Config.margin >> 1);
				int color = Menu.blendColor(1056864, true, 16777215, 50);
				int color2 = Menu.blendColor(1056864, true, 0, 50);
				int x2 = (width >> 1) - Menu.padding;
				int y2 = (this.height >> 1) - (h >> 1);
				drawFrame(graphics, x2, y2, w, h, 1056864, color, color2, 1);
				if (number != -1) {
					Config.drawNumber(graphics, width - Menu.padding - Config.margin, y2 + (h >> 1), number, 0, 8);
				}
				break;
			}
		case 23:
			{
				int tipX = 0;
				int tipY = 0;
				final int baseColor = Menu.blendColor(3158144, false, 16777215, 25);
				final int darkColor = Menu.blendColor(baseColor, true, 0, 50);
				final int lightColor = Menu.blendColor(baseColor, true, 16777215, 50);
				int cellY = Config.margin;
				for (int row = 0; row < this.rows; row++) {
					int cellX = this.gridLeft;
					for (int col = 0; col < this.columns; col++) {
						// Cells are filled row by row; with 6 columns, row 1 column 2 is index 8.
						// Cells past the last entry are drawn empty.
						int index = row * this.columns + col;
						if (index == this.selected && highlighted) {
							tipX = cellX + 11;
							tipY = cellY + 22;
							drawFrame(graphics, cellX, cellY, 22, 22, 7373008, lightColor, darkColor, 1);
						} else {
							drawFrame(graphics, cellX, cellY, 22, 22, baseColor, darkColor, lightColor, 1);
						}
						if (index < this.entries.size()) {
							final FishData fd = (FishData) this.entries.elementAt(index);
							fd.sprite.drawAnchored(graphics, cellX + 11, cellY + 11, 3);
							if (fd.subtype == 5 || fd.subtype == 9) {
								Config.drawNumber(graphics, cellX + 22 - 2, cellY + 22 - 7, fd.quantity, 0, 8);
							}
						}
						cellX += 22 + this.gapX;
					}
					cellY += 22 + this.gapY;
				}
				if (highlighted) {
					// The tooltip is kept within the grid area, from gridLeft to one gap before
					// the right edge.
					this.drawTooltip(graphics, this.items, tipX, tipY, this.gridLeft, Config.margin, width - this.gridLeft - this.gapX, height - (Config.margin << 1));
				}
				break;
			}
		case 24:
			{
				int baseColor;
				int darkColor = Menu.blendColor(baseColor = Menu.blendColor(3158144, false, 16777215, 25), true, 0, 50);
				int lightColor = Menu.blendColor(baseColor, true, 16777215, 50);
				int rowHeight = Config.lineHeight + (Config.margin << 1);
				int centerX = this.width >> 1;
				// The shift binds after the sum, so the first bar is two row heights above the
				// bottom; e.g. line height 12 and margin 4 give rows of 20 and y = height - 40.
				int firstRowY = this.height - (Config.lineHeight + (Config.margin << 1) << 1);
				Menu.drawFrame(graphics, 0, firstRowY, width, rowHeight, baseColor, lightColor, darkColor, 1);
				FishingScreen.drawOutlinedString(graphics, this.items[2], centerX, firstRowY + Config.margin, 17, 16777215, 0);
				int secondRowY = this.height - (Config.lineHeight + (Config.margin << 1));
				Menu.drawFrame(graphics, 0, secondRowY, width, rowHeight, baseColor, lightColor, darkColor, 1);
				FishingScreen.drawOutlinedString(graphics, this.items[3], centerX, secondRowY + Config.margin, 17, 16777215, 0);
				if (this.fishImage != null) {
					int imageX = this.width >> 1;
					int imageY = this.height >> 1;
					arrowIcon.paintAnchored(graphics, 2, imageX - (this.width >> 2), imageY - 43, 6);
					arrowIcon.paintAnchored(graphics, 3, imageX + (this.width >> 2), imageY - 43, 10);
					this.fishImage.drawAnchored(graphics, imageX, imageY - 43, 3);
					FishingScreen.drawOutlinedString(graphics, this.items[0], imageX, imageY - (Config.lineHeight >> 1), 17, 16777215, 0);
					FishingScreen.drawOutlinedString(graphics, this.items[1], imageX, imageY + 21 - (Config.lineHeight >> 1), 17, 16777215, 0);
				}
				break;
			}
		case 25:
			{
				// Only the visible window is drawn, with cells placed from gapX on every time so
				// the window slides over the entries; subtype 5 shows its pack size.
				int first = this.scrollOffset;
				final int last = this.scrollOffset + this.visibleCount;
				final int baseColor;
				final int darkColor = Menu.blendColor(baseColor = Menu.blendColor(3158144, false, 16777215, 25), true, 0, 50);
				int lightColor = Menu.blendColor(baseColor, true, 16777215, 50);
				int cellX = this.gapX;
				int cellY = (this.height >> 1) - 11; 
				for (int i = first; i < last; ++i) {
					if (i == this.selected && highlighted) {
						Menu.drawFrame(graphics, cellX, cellY, 22, 22, 7373008, lightColor, darkColor, 1);
					} else {
						Menu.drawFrame(graphics, cellX, cellY, 22, 22, baseColor, darkColor, lightColor, 1);
					}
					if (i < this.entries.size()) {
						final FishData fd = (FishData) this.entries.elementAt(i);
						fd.sprite.drawAnchored(graphics, cellX + 11, cellY + 11, 3);
						if (fd.subtype == 5) {
							Config.drawNumber(graphics, cellX + 22 - 2, cellY + 22 - 7, fd.packSize, 0, 8);
						}
					}
					cellX += 22 + this.gapX;
				}
				break;
			}
		case 26:
			{
				int baseColor;
				int darkColor = Menu.blendColor(baseColor = Menu.blendColor(3158144, false, 16777215, 25), true, 0, 50);
				int lightColor = Menu.blendColor(baseColor, true, 16777215, 50);
				// The table is split into sixths of the background width: labels are centred at
				// 1/6, prices and counts at 3/6 and 5/6 with a right-side anchor.
				int tableWidth = this.background.getWidth() / 6;
				int centerX = this.width >> 1;
				int posY = this.anchorY - 12;
				if (this.fishImage != null) {
					if (this.selected > 0) {
						arrowIcon.paintAnchored(graphics, 2, centerX - (this.width >> 2), posY, 6);
					}
					if (this.selected < this.itemCount - 1) {
						arrowIcon.paintAnchored(graphics, 3, centerX + (this.width >> 2), posY, 10);
					}
					this.fishImage.drawAnchored(graphics, centerX, posY, 3);
				}
				FishingScreen.drawOutlinedString(graphics, this.items[12], centerX, posY + 43 - Config.lineHeight / 2, 17, this.highlightColor, this.shadowColor);
				int posX = this.width - this.background.getWidth() >> 1;
				int tableY = this.anchorY << 1;
				drawFrame(graphics, posX, tableY, this.background.getWidth(), Config.lineHeight + Config.margin, baseColor, lightColor, darkColor, 1);
				int offset = posX + tableWidth;
				int textY = tableY + (Config.margin >> 1);
				FishingScreen.drawOutlinedString(graphics, this.items[0], offset, textY, 17, this.highlightColor, this.shadowColor);
				offset += tableWidth << 1;
				FishingScreen.drawOutlinedString(graphics, this.items[1], offset, textY, 17, this.highlightColor, this.shadowColor);
				FishingScreen.drawOutlinedString(graphics, this.items[2], offset + (tableWidth << 1), textY, 17, this.highlightColor, this.shadowColor);
				offset = this.width - this.background.getWidth() >> 1;
				for (int i = 0; i < 9; ++i) {
					offset += tableWidth << 1;
					if (i % 3 == 0) {
						int rowLeft = this.width - this.background.getWidth() >> 1;
						textY += Config.lineHeight + Config.margin;
						offset = rowLeft + tableWidth;
					}
					// The fill is drawn while i equals rowIndex, which happens during the first
					// table row, so its y adds rowIndex row heights. Because it comes before that
					// row's text, the text stays on top.
					if (i == this.rowIndex) {
						int fillX = this.width - this.background.getWidth() >> 1;
						int fillY = textY - (Config.margin >> 1) + this.rowIndex * (Config.lineHeight + Config.margin);
						graphics.setColor(7373008);
						Menu.fillBox(graphics, fillX, fillY, this.background.getWidth(), Config.lineHeight + Config.margin);
					}
					graphics.setColor(this.highlightColor);
					if (i % 3 == 0) {
						graphics.drawString(this.items[i + 3], offset, textY, 17);
					} else {
						int align = offset + Config.charWidth * (3 - i % 3);
						graphics.drawString(this.items[i + 3], align, textY, 24);
					}
				}
				break;
			}
		case 27:
			{
				// The amount sits between up and down arrows at a quarter of the width, with the
				// label drawn from the same point using a different anchor.
				final int textX = this.width >> 2;
				int textY = (this.height >> 1) - (Config.lineHeight + Config.margin >> 1);
				arrowIcon.paintAnchored(graphics, 0, textX, textY - Config.margin - 1, 3);
				arrowIcon.paintAnchored(graphics, 1, textX, textY + Config.lineHeight + Config.margin, 3);
				graphics.setColor(this.highlightColor);
				graphics.drawString(this.items[0], textX, textY, 17);
				graphics.drawString(this.items[1], textX, textY, 20);
				break;
			}
		case 28:
			{
				final int centerX = this.width >> 1;
				final int posY = this.anchorY - 12;
				arrowIcon.paintAnchored(graphics, 2, centerX - (this.width >> 2), posY, 6);
				arrowIcon.paintAnchored(graphics, 3, centerX + (this.width >> 2), posY, 10);
				// fishImage is always set for this kind by setCollection; items is null for a fish
				// not yet caught, so only the placeholder image shows.
				this.fishImage.drawAnchored(graphics, centerX, posY, 3);
				if (this.items != null) {
					FishingScreen.drawOutlinedString(graphics, this.items[0], centerX, posY + 43 - Config.lineHeight / 2, 17, this.highlightColor, this.shadowColor);
				}
				break;
			}
		default:
			break;
		} 
		// Undoing the translation and clip leaves the Graphics as the caller had it, which the
		// next sibling or overlay depends on.
		graphics.translate(-x, -y);
		graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
	}
	 
	private void drawTooltip(final Graphics graphics, final String[] lines, int targetX, int targetY, final int posX, final int posY, final int width, final int height) {
		// Drawn only while the timeout runs. The image is centred on the target x, clamped to the
		// area, and flipped above the 22-pixel cell when it would run past the bottom. Example:
		// width 80, target x 10, area x 5 gives left 5.
		if (this.timeout != -1 && lines != null) {
			int tooltipLeft = targetX - (Menu.tooltipImage.getWidth() >> 1);
			int tooltipTop = targetY;
			if (tooltipLeft <= posX) {
				tooltipLeft = posX;
			} else if (tooltipLeft + Menu.tooltipImage.getWidth() >= posX + width) {
				tooltipLeft = posX + width - Menu.tooltipImage.getWidth();
			}
			if (targetY + Menu.tooltipImage.getHeight() >= posY + height) {
				tooltipTop = targetY - (Menu.tooltipImage.getHeight() + 22);
			}
			Menu.tooltipImage.drawAt(graphics, tooltipLeft, tooltipTop);
			
			int firstTextYPos;
			int tooltipCenter = tooltipLeft + (Menu.tooltipImage.getWidth() >> 1);
			
			// One line is centred in the image; two lines are centred in its upper and lower
			// halves.
			if (lines[1] == null) {
				firstTextYPos = tooltipTop + (Menu.tooltipImage.getHeight() >> 1) - (Config.lineHeight >> 1);
			} else {
				firstTextYPos = tooltipTop + (Menu.tooltipImage.getHeight() >> 2) - (Config.lineHeight >> 1);
			}
			
			FishingScreen.drawOutlinedString(graphics, lines[0], tooltipCenter, firstTextYPos, 17, 16777215, 0);
			FishingScreen.drawOutlinedString(graphics, lines[1], tooltipCenter, firstTextYPos + (Menu.tooltipImage.getHeight() >> 1), 17, 16777215, 0);
		}
	}
	
	/**
	 * Takes exactly elements 0 to 4 of the array, while itemCount is the array length minus one;
	 * the order matches the slot positions in slotOffsets.
	 */
	public final void setEntriesWithSelection(FishData[] equipped, int selectedIndex) {
		this.selected = selectedIndex;
		this.itemCount = equipped.length - 1;
		this.selectable = true;
		this.entries = new Vector(equipped.length - 1);
		// slots are listed in display order, not array order
		this.entries.addElement(equipped[1]);
		this.entries.addElement(equipped[0]);
		this.entries.addElement(equipped[4]);
		this.entries.addElement(equipped[2]);
		this.entries.addElement(equipped[3]);

		FishingScreen.setTooltip(this, this.entries, selectedIndex);
	}

	/**
	 * Does not change kind; the background is anchored at a quarter of the width and half the
	 * height.
	 */
	public final void setNumber(int number, FrameImage background, final int width, final int height)
	{
		this.number = number;
		this.width = width;
		this.background = background;
		this.height = height;
		this.anchorX = this.width >> 2;
		this.anchorY = this.height >> 1;
		this.anchor = 3;
	}

	/**
	 * Uses 18 cells in 6 columns and 3 rows. Example: margin 4 and screen 240 give gaps of 2, grid
	 * width 132 + 14 = 146, gridLeft 94 and height 78. The timeout starts the tooltip at once, and
	 * the tooltip text comes from FishingGame.getBagItems, not from bag.
	 */
	public final void setInventory(final Vector bag) {
		background = new FrameImage("inven_title");
		this.entries = bag;
		this.selectable = true;
		this.selected = 0;
		this.itemCount = 18;
		this.width = FishingScreen.screenWidth;
		this.timeout = 2000;
		this.columns = this.itemCount / 3;
		this.rows = this.itemCount / this.columns;
		this.gapX = Config.margin >> 1;
		this.gapY = Config.margin >> 1;
		this.gridSize = 22 * this.columns + this.gapX * (this.columns + 1);
		this.gridLeft = this.width - this.gridSize;
		this.height = 22 * this.rows + this.gapY * (this.rows + 1) + Config.margin;
		this.anchorX = this.gridLeft >> 1;
		this.anchorY = this.height >> 1;
		this.anchor = 3;
		FishingScreen.setTooltip(this, FishingGame.getBagItems(), 0);
	}
	
	public final void setFishList(final Vector keepNet, final int capacity, final int height) {
		// items holds the name, size or category text, position "x / n" and total against
		// capacity; the first fish is shown. It does not change kind.
		this.items = new String[4];
		this.selected = 0;
		this.totalCount = capacity;
		this.itemCount = keepNet.size();
		this.entries = keepNet;
		this.fishImage = null;
		if (this.itemCount > 0) {
			final FishData fish = (FishData) keepNet.elementAt(this.selected);
			this.items[0] = fish.displayName;
			if (fish.category == 1) {//普通鱼
				fishImage = new AnimatedSprite("fish", null, null, 1, 0, fish.value).frames[fish.value];
			} else if (fish.category == 2) {
				fishImage = new AnimatedSprite("aquarium_fish", null, null, 1, 0, fish.value).frames[fish.value];
			}
			if (fish.category == 2) {
				this.items[1] = BaseCanvas.getText(151);
			} else if (fish.category == 1) {//普通鱼
				final String sizeLabel = "(" + BaseCanvas.getText(148 + fish.size) + ")";
				this.items[1] = sizeLabel + Integer.toString(fish.length / 100) + "." + Integer.toString(fish.length / 10 % 10) + Integer.toString(fish.length % 10) + "cm";
			}
			this.items[2] = "编号 ( " + (this.selected + 1) + " / " + this.itemCount + " )"; //编号 ( x / x )
		} else {
			this.items[2] = "编号 ( 0 / " + this.itemCount + " )"; //编号 ( x / x )
		}
		this.items[3] = "总量 ( " + this.itemCount + " / " + this.totalCount + " )";
		this.height = height;
        this.width = FishingScreen.screenWidth;
        // The screen's cursorBox is reused as background when set; otherwise a frame image is
        // loaded.
        if (Menu.screen.cursorBox == null) {
            this.background = new FrameImage("resoult");
        } else {
            this.background = Menu.screen.cursorBox;
        }
		this.anchorX = (this.width >> 1);
		this.anchorY = (this.height >> 1) - 20;
		this.anchor = 3;
	}
	
	public final void setCatchList(final FishData[] items) {
		// A null array gives 5 empty slots. Null elements are skipped, so entries can be shorter
		// than itemCount, which painting checks with i < entries.size().
		int size = 5;
		if (items != null) {
			size = items.length;
		}
		this.entries = new Vector(size);
		for (int i = 0; i < size; ++i) {
			if (items != null && items[i] != null) {
				this.entries.addElement(items[i]);
			}
		}
		System.gc();
		this.selectable = true;
		this.flags[0] = true;
		this.selected = 0;
		this.itemCount = size;
		this.scrollOffset = 0;
		if (size > 5) {
			this.visibleCount = 5;
		} else {
			this.visibleCount = size;
		}
		this.rows = 1;
		this.columns = this.visibleCount;
		this.width = FishingScreen.screenWidth;
		this.height = 22 + gap;
		// Cells are spread evenly: width 240 with 5 columns gives (240 - 110) / 6 = 21 pixels
		// between them.
		this.gapX = (this.width - 22 * this.columns) / (this.columns + 1);		
	}
	
	/**
	 * Groups the keep net by category and value into shop entries that hold a count and a price
	 * for each size, then fills the 13 table strings for the chosen page. The last 10 price rows
	 * are left out unless shopType is 1 and quest flag 19 is 3.
	 */
	public final void setFishShop(final int[][][] prices, final int shopType, int column, final Vector keepNet, final int height, int page, int row) {
		this.fishImage = null;
		this.width = FishingScreen.screenWidth;
		this.height = height;
		this.background = new FrameImage("fish_shop");
		this.anchorX = this.width >> 1;
		this.anchorY = (height - (Config.lineHeight + Config.margin) * 5 >> 1) + (Config.lineHeight + Config.margin >> 2);
		this.anchor = 3;
		int sellableCount = prices.length;
		if (shopType == 0 || shopType == 2 || shopType == 1 && FishingGame.questFlags[19] != 3) {
			sellableCount -= 10;
		}
		this.entries = new Vector();

		for (int i = 0; i < keepNet.size(); ++i) {
			boolean addItem = true;
			final FishData fish = (FishData) keepNet.elementAt(i);
			// A fish matching an existing entry's category and value (when that entry's value is
			// within sellableCount) only raises that entry's count for its size.
			for (int j = 0; j < this.entries.size(); ++j) {
				final FishData entry = (FishData) this.entries.elementAt(j);
				if (entry.value <= sellableCount && fish.category == entry.category && fish.value == entry.value) {
					entry.sizeCounts[fish.size]++;
					addItem = false;
				}
			}
			if (addItem && fish != null) {
				final FishData newEntry = FishData.loadFirst(fish.category, fish.subtype, fish.value, false);
				// Category 2 prices follow 29 category 1 rows: value 3 uses price row 32. Fish
				// whose row is past sellableCount are not listed.
				int priceIndex = newEntry.value;
				if (newEntry.category == 2) {
					priceIndex += 29;
				}
				if (priceIndex < sellableCount) {
					newEntry.size = -1;
					newEntry.sizePrices = new int[3];
					newEntry.sizeCounts = new int[3];
					newEntry.sizePrices[0] = prices[priceIndex][0][column];
					newEntry.sizePrices[1] = prices[priceIndex][1][column];
					newEntry.sizePrices[2] = prices[priceIndex][2][column];
					newEntry.sizeCounts[fish.size]++;
					this.entries.addElement(newEntry);
				}
			}
		}
		this.items = new String[13];
		this.items[0] = BaseCanvas.getText(145);
		this.items[1] = BaseCanvas.getText(146);
		this.items[2] = BaseCanvas.getText(147);
		// The page is clamped to the last entry; with no entries it and the selection become -1,
		// and placeholder text fills the table.
		if (page >= this.entries.size()) {
			page = this.entries.size() - 1;
		}
		if (this.entries.size() > 0) {
			final FishData shown = (FishData) this.entries.elementAt(page);
			if (shown.category == 1 && this.fishImage == null) {
				this.fishImage = new AnimatedSprite("fish", null, null, 1, 0, shown.value).frames[shown.value];
			} else if (shown.category == 2 && this.fishImage == null) {
				this.fishImage = new AnimatedSprite("aquarium_fish", null, null, 1, 0, shown.value).frames[shown.value];
			}
			for (int i = 0; i <= 2; ++i) {
				this.items[3 + i * 3] = BaseCanvas.getText(i + 148);
				// A size with no price shows text 28 in its price and count cells, which blocks
				// confirm for that row in kind 26.
				if (shown.sizePrices[i] != 0) {
					this.items[4 + i * 3] = Integer.toString(shown.sizePrices[i]);
					this.items[5 + i * 3] = Integer.toString(shown.sizeCounts[i]);
				} else {
					this.items[4 + i * 3] = BaseCanvas.getText(28);
					this.items[5 + i * 3] = BaseCanvas.getText(28);
				}
			}
			this.items[12] = shown.displayName;
		} else {
			for (int i = 0; i <= 2; ++i) {
				this.items[3 + i * 3] = BaseCanvas.getText(i + 148);
				this.items[4 + i * 3] = BaseCanvas.getText(28);
				this.items[5 + i * 3] = BaseCanvas.getText(28);
			}
			this.items[12] = BaseCanvas.getText(152);
		}
		this.selected = page;
		this.rowIndex = row;
		this.itemCount = this.entries.size();
	}

	public final void setDetail(final FishData selectedEntry, final int rowIndex, final BaseCanvas parent) {
		this.selectedEntry = selectedEntry;
		this.rowIndex = rowIndex;
		this.selected = 0;
		// The picker runs from 0 up to the number of fish of that size; confirm and back are both
		// enabled.
		this.itemCount = selectedEntry.sizeCounts[rowIndex] + 1;
		this.items = new String[2];
		this.items[0] = Integer.toString(this.selected);
		this.items[1] = BaseCanvas.getText(153);
		this.width = FishingScreen.screenWidth;
		this.height = (Config.lineHeight + Config.margin) * 3;
		this.flags[0] = true;
		this.flags[1] = true;
		this.setParent(parent);
	}

	public final void setCollection(final boolean[] caught, final int selected, final int height) {
		this.width = FishingScreen.screenWidth;
		this.height = height;
		this.background = new FrameImage("fish_shop");
		this.anchorX = this.width >> 1;
		this.anchorY = height >> 1;
		this.anchor = 3;
		this.selected = selected;
		// There are 39 fish: indices below 29 come from the fish sheet, the rest from the aquarium
		// sheet at index - 29. A fish not yet caught shows frame 29 and no name.
		this.itemCount = 39;
		if (caught[selected]) {
			if (selected < 29) {
				this.fishImage = new AnimatedSprite("fish", null, null, 1, 0, selected).frames[selected];
			} else {
				this.fishImage = new AnimatedSprite("aquarium_fish", null, null, 1, 0, selected - 29).frames[selected - 29];
			}
			this.items = new String[] { BaseCanvas.getText(selected + 165) };
			return;
		}
		this.fishImage = new AnimatedSprite("fish", null, null, 1, 0, 29).frames[29];
		this.items = null;
	}

	/**
	 * Copies Config.options into counts as a snapshot; the shift binds after the sum, so the
	 * height is four rows of line height plus margin.
	 */
	public final void setCounts(final int width, final BaseCanvas parent) {
		this.counts = new int[3];
		for (int i = 0; i < this.counts.length; ++i) {
            this.counts[i] = Config.options[i];
        }
		this.width = width;
		this.height = Config.lineHeight + Config.margin << 2;
		this.itemCount = this.counts.length;
		this.setParent(parent);
	}
}
