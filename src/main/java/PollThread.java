// ゲーム中の経過カウンタを更新するスレッド クラス
class PollThread extends Thread {
	private final MainApp app;

	PollThread(MainApp app) {
		this.app = app;
	}

	public void run() {
		while (MainApp.getCanvas(app) != null) {
			try {
				if (app.gameState == 1
					&& app.currentScreen == 12) {
					Thread.sleep(100);
					// スリープ後も状態が変わっていないか確認します。
					if ((MainApp.getCanvas(app) != null)
						&& (app.gameState == 1)
						&& (app.currentScreen == 12)
						&& MainApp.getCanvas(app).dirty) {
						MainApp.incTicks(app);
						if ((MainApp.getTicks(app) % 100) == 0) {
							MainApp.incPlayDays(app);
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
