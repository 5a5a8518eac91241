/*
 * A full-screen canvas that works in one of two modes, chosen by flag 0x1000. With the flag set,
 * key events go to the app's handlers, and run() calls updateGame, repaints and throttles frames
 * while repeating is true. Without the flag, run() waits up to timeoutMillis and then sends
 * handleCommand with the flags OR 0x400; a key release can end the wait early. The worker thread
 * starts only through startRedraw, and painting always goes to app.render.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
	private MainApp app;
	private int timeoutMillis;
	private int flags; // 0x1000: 更新ループを持つ画面
	public boolean repeating;
	public boolean dirty;
	private long lastFrameTime;

	public GameCanvas(MainApp app, int timeoutMillis, int flags) {
		this.app = app;
		this.timeoutMillis = timeoutMillis;
		this.flags = flags;
	}

	/**
	 * Each call starts a new thread on this canvas.
	 */
	public void startRedraw(boolean b1, boolean b2) {
		repeating = b1;
		dirty = b2;
		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		app.render(g);
	}

	protected void keyPressed(int i) {
		if ((flags & 0x1000) != 0) {
			app.handleKeyPress(i);
		}
	}

	protected void keyRepeated(int i) {
		if ((flags & 0x1000) != 0) {
			app.handleRepeat(i);
		}
	}

	protected void keyReleased(int i) {
		if ((flags & 0x1000) != 0) {
			app.handleKeyRelease(i);
		} else {
			// A key release ends the wait with flags 4, so the command becomes 0x404. On a timeout
			// the constructor's flags are sent instead.
			flags = 4;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public void run() {
		try {
			if ((flags & 0x1000) != 0) {
				do {
					if (dirty) {
						app.updateGame();
						repaint();
						// serviceRepaints blocks until paint finishes, so render never overlaps
						// the next updateGame.
						serviceRepaints();
					}
                                        // 1 フレーム最低 100ms (最高 10FPS) に制限します。
					long cur = System.currentTimeMillis();
					// For example, if the last frame ended 30 ms ago, the loop sleeps 70 ms.
					if (cur - lastFrameTime < 100) {
						try {
							Thread.sleep(100 - (cur - lastFrameTime));
						} catch (Exception e) {
						}
					}
					// This is measured after any sleep, so the next frame's interval starts here.
					lastFrameTime = System.currentTimeMillis();
				} while (repeating);
			} else {
				synchronized (this) {
					// keyReleased's notifyAll wakes this wait before the timeout.
					wait(timeoutMillis);
				}
				app.handleCommand(flags | 0x400, false);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void hideNotify() {
		if (app.gameState == 1) {
			app.pendingRedraw = true;
		} else {
			app.redrawPending = true;
		}
	}

	public void showNotify() {
		if (app.currentScreen == 12
				&& app.gameState == 1) {
			app.busy = false;
		}
	}
}
