/*
 * Runs the game under MicroEmulator's headless mode and gives tests a shared MainApp, key
 * injection, waits on the display queue, condition polling and reflective access to private
 * fields. Tests call start first, then usually newTown or toMenu. key and hold return only after
 * the queue has drained, so the next assertion sees the handled event. frames halts the running
 * loop to step updateGame by hand, and get, set, store and lastSound reach state the tests cannot
 * otherwise see.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * テスト用: MicroEmulator のヘッドレス モードで MIDlet を起動し、キーを送ります。
 */
class Phone {
	/**
	 * Kept for the whole JVM, so every test class reuses the running MIDlet and sees whatever
	 * state earlier tests left.
	 */
	static MainApp app;

	/** MIDlet を起動し (JVM ごとに 1 回)、メイン メニューが出るまで待ちます。 */
	static MainApp start() throws Exception {
		if (app == null) {
			// Loading through the system class loader lets the cast to MainApp below succeed.
			Headless.main(new String[] {"--usesystemclassloader", "MainApp"});
			app = (MainApp) MIDletBridge.getCurrentMIDlet();
			await("main menu", () -> current() instanceof MenuCanvas);
		}
		return app;
	}

	static Displayable current() {
		return Display.getDisplay(app).getCurrent();
	}

	/** キーを押して離し、イベントが処理されるまで待ちます。 */
	static void key(int... codes) throws Exception {
		// Each code gets a press, a release and a flush before the next one, so a key that changes
		// screens is handled before the following key arrives.
		DisplayAccess da = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
		for (int code : codes) {
			da.keyPressed(code);
			da.keyReleased(code);
			flush();
		}
	}

	static void hold(int code) throws Exception {
		// Sends a repeat event with no press or release, which the game treats as a held key.
		MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyRepeated(code);
		flush();
	}

	/** setCurrent は画面を次のイベントで替えるので、イベント キューを 2 回空けます。 */
	static void flush() throws Exception {
		// Stops early once the MIDlet is no longer current, as after choosing quit.
		for (int round = 0; round < 2 && MIDletBridge.getCurrentMIDlet() == app; round++) {
			final boolean[] done = {false};
			// The callback runs after every event already queued, so its flag being set shows
			// those events are done.
			Display.getDisplay(app).callSerially(() -> {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			});
			synchronized (done) {
				// Each round gives up after 5 seconds instead of blocking the test run.
				long end = System.currentTimeMillis() + 5000;
				while (!done[0] && System.currentTimeMillis() < end) {
					done.wait(100);
				}
			}
		}
	}

	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Polls c every 20 ms for up to 20 seconds. The timeout error names the shown screen,
	 * currentScreen and gameState so a stuck test shows where the game stopped.
	 */
	static void await(String what, Cond c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " on " + current() + ", screen " + app.currentScreen + ", state " + app.gameState);
			}
			Thread.sleep(20);
		}
	}

	/** メニューの項目を選びます (最初のキーでメニュー枠を出します)。 */
	static void choose(String item) throws Exception {
		MenuCanvas menu = (MenuCanvas) current();
		// An inactive menu spends its first key on showing the box, so one extra down goes out
		// before the selection starts moving.
		if (!menu.active) {
			key(KeyCodes.KEY_DOWN);
		}
		// selectedRow counts within the visible window, so scrollOffset is added to index items.
		// Labels carry padding spaces, hence the trim.
		while (!menu.items[menu.selectedRow + menu.scrollOffset].trim().equals(item)) {
			key(KeyCodes.KEY_DOWN);
		}
		key(KeyCodes.KEY_SOFT_LEFT);
	}

	/** 新しいゲームを始めます (新手指南が出ていれば閉じます)。 */
	static void newTown() throws Exception {
		toMenu();
		choose("新游戏");
		awaitTown();
		// When the guide is up, waits for its pager to exist before right soft dismisses it.
		if (app.tipsShowing) {
			await("guide", () -> app.tipsPager != null);
			key(KeyCodes.KEY_SOFT_RIGHT);
		}
	}

	/** 町の画面が表示され、読み込みが終わるまで待ちます (読み込み中のキーは捨てられます)。 */
	static void awaitTown() throws Exception {
		// Besides the screen and state, busy must be clear and the game canvas shown.
		await("town", () -> app.currentScreen == 12 && app.gameState == 1 && !app.busy
				&& current() == MainApp.getGameCanvas(app));
	}

	/** ユーザーと同じキーでメイン メニューへ戻ります (町は保存しません)。 */
	static void toMenu() throws Exception {
		// Allows at most ten presses. On the save prompt (mode 31) left soft leaves without
		// saving, and elsewhere right soft backs out one screen.
		for (int i = 0; i < 10 && !(current() instanceof MenuCanvas); i++) {
			Displayable shown = current();
			if (shown instanceof InfoCanvas && ((InfoCanvas) shown).mode == 31) {
				key(KeyCodes.KEY_SOFT_LEFT);
			} else {
				key(KeyCodes.KEY_SOFT_RIGHT);
			}
		}
		await("main menu", () -> current() instanceof MenuCanvas);
	}

	/** ゲーム ループを止めて、MainApp.updateGame() を n フレーム実行します。 */
	static void frames(int n) throws Exception {
		GameCanvas canvas = MainApp.getGameCanvas(app);
		// The half-second sleep gives a frame already in progress time to finish before updateGame
		// runs on this thread.
		canvas.dirty = false;
		Thread.sleep(500);
		for (int i = 0; i < n; i++) {
			app.updateGame();
		}
		// Setting dirty again lets the game loop run on its own.
		canvas.dirty = true;
	}

	/** 市場の倉庫 (7 種の商品、[7] は金の一時置き場)。 */
	static int[] store() throws Exception {
		return ((int[][]) get("resourceAmounts"))[4];
	}

	/** SoundPlayer が最後に鳴らした音 (テーブル上の位置は ID と同じ)。 */
	static int lastSound() throws Exception {
		// Reads the private field current of the shared soundPlayer.
		Field f = SoundPlayer.class.getDeclaredField("current");
		f.setAccessible(true);
		return f.getInt(app.soundPlayer);
	}

	static Object get(String name) throws Exception {
		Field f = MainApp.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(app);
	}

	static void set(String name, Object value) throws Exception {
		Field f = MainApp.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(app, value);
	}
}
