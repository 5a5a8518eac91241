/*
 * A full-screen menu drawn over the splash images, showing a window of at most visibleRows items
 * inside a tiled, yellow-bordered box. setItems and setBounds mark the layout dirty, so the next
 * paint recomputes the box size and position from the current font. Up and down move the highlight
 * and shift scrollOffset, wrapping at both ends. Soft keys report the highlighted item or a back
 * event to the listener. While inactive, the box is not drawn, and the first key press only
 * activates the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
	boolean active;
	/**
	 * This is the index of the first visible item; the highlighted item is items[scrollOffset +
	 * selectedRow].
	 */
	int scrollOffset = 0;
	int visibleRows = MAX_VISIBLE_ROWS;
	/**
	 * This is a row within the visible window, from 0 to visibleRows - 1.
	 */
	int selectedRow = 0;
	int menuX;

	String[] items = null;

	public static final int COLOR_BLUE = 0x0000ff;
	public static final int COLOR_RED = 0xff0000;
	public static final int COLOR_CYAN = 0x00FFFF;
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_YELLOW = 0xffff00;
	public static final int COLOR_WHITE = 0xffffff;

	/**
	 * If this image is null, paint draws neither the tiled background nor the border.
	 */
	private Image bgTile;

	static final int MAX_VISIBLE_ROWS = 5;
	static final int LINE_PADDING = 3;

	int boxOriginX = 0;
	int boxOriginY = 0;
	int screenWidth = 0;
	int screenHeight = 0;
	int textX = 0;
	int textY = 0;
	int boxWidth = 0;
	int boxHeight = 0;

	boolean backVisible = false;
	/**
	 * When set, the next paint recalculates the box geometry before drawing.
	 */
	boolean layoutDirty = true;

	String title = "";

	public void setBackVisible(boolean visible) {
		backVisible = visible;
	}

	MenuCanvas.MenuListener listener = null;

	public MenuCanvas() {
		try {
			// All loads share one try block, so a failure leaves that image and every later one
			// null. Paint's own try block catches errors from drawing the splash images.
			bgTile = Image.createImage("/res/alpha_bg.png");
			boxOriginX = 0;
			boxOriginY = 0;
			screenWidth = getWidth();
			screenHeight = getHeight();

			splashBackground = Image.createImage("/res/splashbk.png");
			splashLogo = Image.createImage("/res/splashlogo.png");
			splashText = Image.createImage("/res/splashtext.png");
		} catch (Exception e) {
		}

	}

	public void setItems(String[] data, int visibleRows, boolean state, MenuCanvas.MenuListener listener) {
		this.items = data;
		// The row count is clamped to the item count; for example, 3 items with 5 requested gives
		// 3 rows.
		this.visibleRows = this.items.length > visibleRows ? visibleRows
				: this.items.length;
		this.active = state;
		this.listener = listener;
		// 選択行が新しいリストの外になる場合は先頭に戻します
		if (selectedRow >= this.visibleRows || scrollOffset + this.visibleRows > this.items.length) {
			selectedRow = 0;
			scrollOffset = 0;
		}
		layoutDirty = true;
	}

	public void setBounds(int x, int y, int w, int h) {
		boxOriginX = x;
		boxOriginY = y;
		screenWidth = w;
		screenHeight = h;
		layoutDirty = true;
	}

	public void setTitle(String text) {
		title = text;
	}

	/**
	 * 描画コンテキストにテキストを描画します。
	 * 
	 * テキストの周囲 8 方向に 1 ピクセルずらして輪郭色で描画し、その上に本体を描画します。
	 * これにより、色付きの背景の上にテキストが表示されたときにテキストが読みやすくなります。
	 * 
	 * @param graphics 描画コンテキスト
	 * @param text 描画するテキスト
	 * @param x テキストのアンカーポイントのX-座標
	 * @param y テキストのアンカーポイントのY-座標
	 * @param color テキストの色
	 * @param outlineColor テキストの輪郭の色（影）
	 */
	public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int color, int outlineColor) {
		// draw outline first
		graphics.setColor(outlineColor);

		graphics.drawString(text, x - 1, y - 1, 0);
		graphics.drawString(text, x - 1, y, 0);
		graphics.drawString(text, x - 1, y + 1, 0);

		graphics.drawString(text, x, y - 1, 0);
		graphics.drawString(text, x, y + 1, 0);

		graphics.drawString(text, x + 1, y + 1, 0);
		graphics.drawString(text, x + 1, y, 0);
		graphics.drawString(text, x + 1, y - 1, 0);

		// draw main text
		graphics.setColor(color);
		graphics.drawString(text, x, y, 0);
	}

	void layout(Font font) {
		// Without a font or items, the previous geometry is kept.
		if (font == null || items == null)
			return;

		int lineHeight = font.getHeight();
		int idx, width = 0, tmpWidth;

		// calculate menu box width
		for (idx = 0; idx < items.length; idx++) {
			tmpWidth = font.stringWidth(items[idx]);
			width = (width >= tmpWidth) ? width : tmpWidth;
		}
		// The extra 10 pixels give a 5-pixel margin on each side, matching the textX + 5 used in
		// paint.
		boxWidth = width + 10;

		// calculate menu box height
		boxHeight = (lineHeight + LINE_PADDING) * visibleRows + 10;

		// textX and textY are the box's top-left corner, centred in the bounds; for example, a
		// 176-wide area and a 100-wide box give x = 38.
		textX = boxOriginX + (screenWidth - boxWidth) / 2;
		textY = boxOriginY + (screenHeight - boxHeight) / 2;

	}

	public void paint(Graphics g) {
		if (items == null)
			return;
		Font backupFont = g.getFont();

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		// recompute the layout when needed
		if (layoutDirty) {
			layout(g.getFont());
			layoutDirty = false;
		}

		g.setColor(COLOR_WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		try {
			// same background as the splash screen
			g.drawImage(splashBackground, 0, 0, 0);
			g.drawImage(splashLogo, SplashCanvas.logoX, SplashCanvas.logoY, 0);
			g.drawImage(splashText, SplashCanvas.textX, SplashCanvas.textY,
					0);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		if (backVisible) {
			// show back label
			g.setColor(COLOR_WHITE);
			int w = g.getFont().stringWidth("返回");
			int h = g.getFont().getHeight();
			g.drawString("返回", getWidth() - w - 5, getHeight() - h - 2,
					0);
		}
		if (active) {
			// draw menu box
			int idx;
			if (bgTile != null) {
				int dx, dy;
				// Clipping keeps partial tiles inside the box. The +1 lets drawRect's right and
				// bottom edges show.
				g.setClip(textX, textY, boxWidth + 1, boxHeight + 1);
				// This is a ceiling division; for example, a 105-wide box with 20-wide tiles needs
				// 6 columns.
				dx = boxWidth / bgTile.getWidth();
				if ((boxWidth % bgTile.getWidth()) != 0) {
					dx++;
				}
				dy = boxHeight / bgTile.getHeight();
				if ((boxHeight % bgTile.getHeight()) != 0) {
					dy++;
				}
				for (int row = 0; row < dy; row++) {
					for (int i = 0; i < dx; i++)
						g.drawImage(bgTile, textX + bgTile.getWidth() * i,
								textY + bgTile.getHeight() * row, 0);
				}
				// draw border
				g.setColor(MenuCanvas.COLOR_YELLOW);
				g.drawRect(textX, textY, boxWidth, boxHeight);
				g.setClip(0, 0, getWidth(), getHeight());
			}
			// draw menu items
			for (idx = 0; idx < visibleRows; idx++) {
				if (idx == selectedRow) {
					g.setColor(MenuCanvas.COLOR_YELLOW);
				} else {
					g.setColor(MenuCanvas.COLOR_WHITE);
				}

				// The window starts at scrollOffset, so row idx shows item scrollOffset + idx.
				g.drawString(items[scrollOffset + idx], textX + 5, textY + 5
						+ (g.getFont().getHeight() + LINE_PADDING) * idx,
						0);
			}
			// restore backup font
			g.setFont(backupFont);
			// A garbage collection is requested after every paint that draws the box.
			System.gc();
		}
	}

	public void keyPressed(int keyCode) {
		// This key is consumed only to activate the menu and is not handled as a move or
		// selection.
		if (!active) {
			repaint();
			active = true;
		} else {
			if (keyCode == KeyCodes.KEY_UP) {
				selectedRow--;
				if (selectedRow < 0) {
					// Moving up past row 0 scrolls up one item if possible. At the top it wraps to
					// the last window. For example, 8 items with 5 rows moves from offset 0, row 0
					// to offset 3, row 4, which is item 7.
					selectedRow = scrollOffset > 0 ? 0 : visibleRows - 1;
					scrollOffset = (scrollOffset - 1) < 0 ? items.length - visibleRows : scrollOffset - 1;
				}
				repaint();
			} else if (keyCode == KeyCodes.KEY_DOWN) {
				selectedRow++;
				if (selectedRow >= visibleRows) {
					// Moving down past the last row scrolls down one item while more items remain.
					// Otherwise it wraps to offset 0, row 0. For example, 8 items with offset 3
					// wraps because 3 + 5 is not below 8.
					selectedRow = scrollOffset + visibleRows < items.length ? visibleRows - 1 : 0;
					scrollOffset = scrollOffset + visibleRows < items.length ? scrollOffset + 1 : 0;
				}
				repaint();
			}
			if (keyCode == KeyCodes.KEY_SOFT_LEFT) {
				if (listener != null && items != null) {
					// The string of the highlighted item, not its index, goes to the listener.
					String str = items[selectedRow + scrollOffset];
					listener.onSelect(str);
				}
			}
			if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
				// A back event is sent only while the back label is shown.
				if (backVisible) {
					listener.onBack();
				}
			}
		}
	}

	/**
	 * These are drawn at SplashCanvas's static positions, so the menu background matches the
	 * splash screen's final frame.
	 */
	Image splashBackground = null;
	Image splashLogo = null;
	Image splashText = null;

	/**
	 * Receives the chosen item's text, or a back request, from the soft keys.
	 */
	public static interface MenuListener {
		public void onSelect(String value);

		public void onBack();
	}
}
