/*
 * Animates a splash screen on a worker thread: the logo slides in from the left, then the text
 * drops in from the top. When the loop ends, the app's resources are released. The positions are
 * static so that MenuCanvas can draw the same images in their final places. A key press jumps to
 * the end positions.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {
	public MainApp app = null;
	boolean running = true;
	Image background = null;
	Image logo = null;
	Image text = null;
	static final int SPLASH_START = 0;
	static final int LOGO_TARGET_Y = 15;
	static final int TEXT_TARGET_X = 100;
	static final int TEXT_TARGET_Y = 90;

	static int logoX = 0;
	static int logoY = LOGO_TARGET_Y;
	static int textX = TEXT_TARGET_X;
	static int textY = 0;

	public SplashCanvas() {
		try {
			background = Image.createImage("/res/splashbk.png");
			logo = Image.createImage("/res/splashlogo.png");
			text = Image.createImage("/res/splashtext.png");
			// The images start just off-screen: the logo one width to the left, the text one
			// height above.
			logoX = -logo.getWidth();
			textY = -text.getHeight();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stopAnimation() {
		running = false;
	}

	public void paint(Graphics g) {
		try {
			g.drawImage(background, 0, 0, 0);
			g.drawImage(logo, logoX, logoY, 0);
			g.drawImage(text, textX, textY, 0);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void keyPressed(int keyCode) {
		// キー入力でアニメーションを最終位置まで進めます。
		logoX = 0;
		// The thread's next check sees both targets reached and ends the loop.
		textY = TEXT_TARGET_Y;
		repaint();
	}

	public void run() {
		while (running) {
			if (logoX < 0) {
				// Steps are 10 pixels, so logoX can overshoot 0. For example, a logo 95 wide goes
				// from -5 to 5.
				logoX += 10;
			}
			if (logoX >= 0 && textY < TEXT_TARGET_Y) {
				// The text moves only after the logo has arrived, in 15-pixel steps that can pass
				// 90.
				textY += 15;
			}
			repaint();
			try {
				Thread.sleep(5);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			if (logoX >= 0 && textY >= TEXT_TARGET_Y) {
				stopAnimation();
			}
		}
		if (app != null) {
			// This runs whether the animation finished or stopAnimation was called.
			app.releaseResources();
		}
	}
}
