// ゲーム中の経過カウンタを更新するスレッド クラス
class PollThread extends Thread {
	private final MainApp app;

	PollThread(MainApp app) {
		this.app = app;
	}

	/**
	 * The thread runs until the app's game canvas is null, polling about every 100 ms.
	 */
	public void run() {
		while (MainApp.getGameCanvas(app) != null) {
			try {
				if (app.gameState == 1
					&& app.currentScreen == 12) {
					Thread.sleep(100);
					// スリープ後も状態が変わっていないか確認します。
					if ((MainApp.getGameCanvas(app) != null)
						&& (app.gameState == 1)
						&& (app.currentScreen == 12)
						&& MainApp.getGameCanvas(app).dirty) {
						// A tick advances only in game state 1 on screen 12 while the canvas is
						// dirty. Every 100th tick, such as tick 200, also advances a day.
						MainApp.nextTick(app);
						if ((MainApp.getTickCount(app) % 100) == 0) {
							MainApp.nextDay(app);
						}
					}
				} else {
					Thread.sleep(100);
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}
}
