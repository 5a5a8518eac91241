/*
 * Starves the town to check the game-over path. With no food in the store and the houses' upkeep
 * due, the live loop reaches state 4 and ignores keys until idleTicks passes 50. A key then
 * returns to a menu that no longer offers the continue item.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void lastWorkerGoneEndsGameAndKeyReturnsToMenu() throws Exception {
		MainApp app = Phone.start();
		Phone.newTown();
		// 仓库没有食物，民宅的维护期已到
		((int[][]) Phone.get("resourceAmounts"))[4][3] = 0;
		((int[]) Phone.get("upkeepTimers"))[6] = 1000;
		Phone.await("game over", () -> app.gameState == 4);
		assertEquals(3, Phone.lastSound()); // 游戏结束的声音
		Phone.key(KeyCodes.KEY_5);
		assertEquals(4, app.gameState); // 等待中按键无效
		Phone.await("the wait", () -> (Integer) Phone.get("idleTicks") > 50);
		Phone.key(KeyCodes.KEY_5);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		assertFalse(Arrays.asList(((MenuCanvas) Phone.current()).items).contains(" 继续 "));
	}
}
