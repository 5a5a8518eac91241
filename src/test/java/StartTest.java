import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startUpReachesMenuAndNewGameReachesTown() throws Exception {
		MainApp app = Phone.start();
		Phone.choose("新游戏");
		Phone.await("town", () -> app.currentScreen == 12 && app.gameState == 1);
		assertTrue(Phone.current() instanceof GameCanvas);
		assertEquals("天数", app.dateText);
	}
}
