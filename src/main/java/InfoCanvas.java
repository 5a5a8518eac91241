/*
 * Shows the pager's text in a small font with soft-key labels chosen by mode. In mode 31 the left
 * key sends command 9 and the right key sends command 10. In mode 29 the left key sends command 8.
 * In every other mode the left key does nothing. The right key always returns to the menu. Up and
 * down scroll the pager one line and repaint only when it moved.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoCanvas extends FullCanvas{
	MainApp app;

	/**
	 * Modes other than 31 and 29 show only the back label.
	 */
	public int mode;	// 31: 保存確認, 29: 清空可能
	public String title = "信息"; // 見出し

	public TextPager pager = null;

	public InfoCanvas(MainApp mapp) {
		app = mapp;
                // 下部 20 ピクセルはソフトキー ラベル用に空けています。
		pager = new TextPager(0, 0, getWidth(), getHeight() - 20);
	}

        /**
         * この画面を表示します。
         */
	public void show() {
		if (app != null) {
			Display.getDisplay(app).setCurrent(this);
		}
	}

        /*
         * 画面を描画します。
         */
	public void paint(Graphics g) {
		// clear the screen
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		// set the font of the canvas

		Font backup = g.getFont();
		// The pager wraps lines against the font current at draw time, so this font sets the wrap
		// widths. The caller's font is restored at the end.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		pager.draw(g);

		g.setColor(0x0000FF);
		// reset the clip region
		// クリッピングのリセット
		g.setClip(0, 0, getWidth(), getHeight());

		if (mode == 31) {
			g.drawString("不保存", 2, getHeight() - g.getFont().getHeight() - 3,
					0);
                        // 保存ソフトキーのラベル
			String tmp = "保存";
			// Right-aligned with a 2-pixel margin: x is the screen width minus the label width
			// minus 2.
			g.drawString(tmp, getWidth() - g.getFont().stringWidth(tmp) - 2,
					getHeight() - g.getFont().getHeight() - 3,
					0);
		} else {
			if (mode == 29) {
				g.drawString("清空", 2, getHeight() - g.getFont().getHeight()
						- 3, 0);
			}
			String tmp = "返回";
			// 戻るソフトキーのラベル
			g.drawString(tmp, getWidth() - g.getFont().stringWidth(tmp) - 2,
					getHeight() - g.getFont().getHeight() - 2,
					0);
		}
		g.setFont(backup);
	}

        /**
         * キー押下を制御します。
         * @param keyCode 押下されたキーのコード
         */
	public void keyPressed(int keyCode) {
		if (keyCode == KeyCodes.KEY_UP) {
			if (pager.prevPage()) {
				repaint();
			}
		} else if (keyCode == KeyCodes.KEY_DOWN) {
			if (pager.nextPage()) {
				repaint();
			}
		} else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) { // 右ソフトキー
			if (mode == 31) {
				app.handleCommand(10, false);
			}
			// In mode 31 this runs after command 10; in other modes it is the only action.
			app.showMenu();
		} else if (keyCode == KeyCodes.KEY_SOFT_LEFT) { // 左ソフトキー
			if (mode == 31) {
				app.handleCommand(9, false);
				app.showMenu();
			} else if(mode == 29) {
				app.handleCommand(8, false);
				app.showMenu();
			}
		}
	}

}
