import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
	int lineCount = 0; // 行数
	/**
	 * Index of the first line shown; prevPage and nextPage move it one line at a time.
	 */
	int pageIndex = 0; // 先頭に表示する行
	/**
	 * Toggles between 0 and 1 on each draw, shifting the arrows by one pixel.
	 */
	int scrollOffset = 0; // 矢印効果

	int height;
	int width;
	int x;
	int y;

	public String text = ""; // テキスト
	public int textColor = 0; // 文本色
	public int scrollColor = 0; // 滚动箭头色
        // テキストを x, y, width, height で示す四角形の中に表示します。

        /**
         * インスタンスを作成します。
         * @param x 表示範囲の左上の x 座標
         * @param y 表示範囲の左上の y 座標
         * @param width 表示範囲の幅
         * @param height 表示範囲の高さ
         */
	public TextPager(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

        /**
         * テキストを行に分割します。
         * @param text 解析する文字列
         * @param font フォント
         * @param width 解析幅
         * @return 各行の範囲 (LineRange) のリスト。font が null の場合は null
         */
	public Vector paginate(String text, Font font, int width) {
		// if font is null
		if (font == null)
			return null;

		int textWidth = 0;

		Vector lines = new Vector(7);
		int start = 0;
		int i;

		for (i = 0; i < text.length(); i++) {
			char target = text.charAt(i);
			int charWidth = font.charWidth(target);

			// 行の先頭の文字では区切らない (空の行を作らない)
			if (i > start && (textWidth + charWidth >= width || text.charAt(i) == '\n')) {
				lines.addElement(new LineRange(start, i - 1));

				start = i;
				textWidth = 0;
			}
			textWidth += charWidth;
		}

		// Adds the last line; empty text gives an empty Vector.
		if (start != i) {
			lines.addElement(new LineRange(start, i - 1));
		}

		return lines;

	}

        /**
         * リージョンにテキストを表示します。
         * @param text 表示する文字列
         * @param g 描画対象 Graphics
         * @param regionX 表示範囲の左上の x 座標
         * @param regionY 表示範囲の左上の y 座標
         * @param regionWidth 表示範囲の幅
         * @param regionHeight 表示範囲の高さ
         */
	public void drawText(String text, Graphics g, int regionX, int regionY,
			int regionWidth, int regionHeight) {
		int x = regionX;
		int y = regionY;
		int width = regionWidth;
                int height = regionHeight;
		// 呼び出し元のクリップを覚えておきます
		int clipX = g.getClipX();
		// The caller's clip is saved so it can be restored after drawing inside the region.
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// set the clip rectangle
		g.setClip(x, y, width, height);

		if (text == null || text.length() <= 0)
			return;

		// draw the text
		g.setColor(textColor);
		Font font = g.getFont();
		// A 1 pixel margin on each side: height 300 with a 14 pixel font gives 298 / 14 = 21 rows.
		int maxRows = (height - 2) / font.getHeight();
		Vector lines = paginate(text, font, width - 2);
		if (lines == null)
			return;
		// Stored so nextPage knows the last line it may scroll to.
		lineCount = lines.size();
		if (text.length() / lineCount <= 0)
			return;
		int ty = y + 1;
		int i = 0;
		for (i = 0; i < maxRows; i++) {
			// stop if all the lines have been painted
			if (pageIndex + i >= lines.size()) {
				break;
			}

			// get the limits of the next line to be painted
			LineRange range = (LineRange) lines.elementAt(pageIndex + i);

			if (range == null || range.start < 0 || range.start >= text.length()) {
				break;
			}

			if (range == null || range.end < 0 || range.end >= text.length()) {
				break;
			}
			String sub = text.substring(range.start, range.end + 1);
			// The '\n' that began a line is kept in its range but not drawn.
			if ( sub.charAt(0) == '\n') {
				if (sub.length() > 1) {
					sub = sub.substring(1, sub.length());
				} else {
					sub = "";
				}
			}
			g.drawString(sub, x + 1, ty, 0);
			ty += font.getHeight();
		}

		g.setColor(scrollColor);
		// A down arrow is drawn while lines remain below the page; the four lines shrink from 7 to
		// 1 pixels, forming a triangle.
		if (pageIndex + i < lines.size()) {
			for(int k=0; k < 4; k++) {
			g.drawLine(
				  x + (width - 10 - scrollOffset) + k,
				  y + (height - 5 - scrollOffset) + k,
				  x + width - 4 - scrollOffset - k,
				  y + (height - 5 - scrollOffset)  + k);
			}
		}
		// An up arrow is drawn once the page has scrolled; it is the same triangle, widening
		// downward.
		if (pageIndex > 0) {
			for(int k=0; k < 4; k++) {
			g.drawLine(
				  x + (width - 7 - scrollOffset) + k,
				  y + (height - 10 - scrollOffset) + k,
				  x + width - 7 - scrollOffset - k,
				  y + (height - 10 - scrollOffset)  + k);
			}
		}
		scrollOffset = 1 - scrollOffset;
		// reset the clip region
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void draw(Graphics g) {
		this.drawText(text, g, x, y, width, height);
	}

        /**
         * 1 行上へスクロールします。
         * @return スクロールした場合は、true。そうでない場合は false。
         */
	public boolean prevPage() {
		if (pageIndex > 0) {
			pageIndex--;
			return true;
		}
		return false;
	}

        /**
         * 1 行下へスクロールします。
         * @return スクロールした場合は、true。そうでない場合は false。
         */
	public boolean nextPage() {
		// Allows scrolling until the last line is at the top of the page.
		if ( pageIndex < (lineCount - 1)) {
			pageIndex++;
			return true;
		}
		return false;
	}
}
