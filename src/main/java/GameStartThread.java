// 選択された項目を別スレッドで処理します。
class GameStartThread extends Thread {
	/**
	 * Selected index 12 first prepares the game and loads sprites using the building levels. Only
	 * then does the screen change and the selection reset to -1.
	 */
	private final MainApp app;

	GameStartThread(MainApp app) {
		this.app = app;
	}

	public void run() {
		try {
			if (MainApp.getSelectedIndex(app) == 12) {
				MainApp.prepareGame(app);
				MainApp.loadSprites(app, MainApp.getBuildingLevels(app));
			}

			// 現在の選択項目に応じた処理を実行します。
			MainApp.setAlertFlag(app, false);
			app.changeScreen(MainApp.getSelectedIndex(app));
			MainApp.setSelectedIndex(app, -1);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
