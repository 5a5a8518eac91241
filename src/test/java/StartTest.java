/*
 * Checks start-up and the menu. The splash and title animation have finished by the time the menu
 * shows, and menu keys move with wrap-around and scroll in long lists. The start tone can play
 * again, and a new game opens on day zero with the guide. Each test begins at the main menu.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	MainApp app;

	@Before
	public void menu() throws Exception {
		app = Phone.start();
		Phone.toMenu();
	}

	@Test
	public void startUpShowsSplashThenTitleThenMenu() throws Exception {
		assertTrue(app.splash.step > 5); // 开场画面已结束
		assertEquals(0, SplashCanvas.logoX); // 标题动画已到终点
		assertTrue(SplashCanvas.textY >= SplashCanvas.TEXT_TARGET_Y);
		assertTrue(Phone.current() instanceof MenuCanvas);
	}

	@Test
	public void firstKeyShowsMenuBoxAndArrowsMoveWrapping() throws Exception {
		MenuCanvas menu = (MenuCanvas) Phone.current();
		assertEquals(Arrays.asList(" 新游戏 ", " 高分榜 ", " 帮助 ", " 退出 "), Arrays.asList(menu.items));
		assertFalse(menu.active);
		// After the first key, ups and downs wrap over the four items, so two ups from row land on
		// (row + 3) % 4.
		int row = menu.selectedRow;
		Phone.key(KeyCodes.KEY_DOWN);
		assertTrue(menu.active);
		assertEquals(row, menu.selectedRow); // 第一个键只显示菜单框
		Phone.key(KeyCodes.KEY_DOWN);
		assertEquals((row + 1) % 4, menu.selectedRow);
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_UP);
		assertEquals((row + 3) % 4, menu.selectedRow);
	}

	@Test
	public void aLongMenuScrollsAndAShorterListKeepsTheSelectionInside() throws Exception {
		MenuCanvas menu = new MenuCanvas();
		String[] picked = {null};
		MenuCanvas.MenuListener listener = new MenuCanvas.MenuListener() {
			public void onSelect(String value) {
				picked[0] = value;
			}

			public void onBack() {
			}
		};
		// Seven items on a menu built here, driven by calling keyPressed directly rather than
		// through the emulator.
		String[] seven = {"a", "b", "c", "d", "e", "f", "g"};
		menu.setItems(seven, 5, true, listener);
		// Six downs from the top reach the seventh item, which scrolls the view.
		for (int i = 0; i < 6; i++) {
			menu.keyPressed(KeyCodes.KEY_DOWN);
		}
		menu.keyPressed(KeyCodes.KEY_SOFT_LEFT);
		assertEquals("g", picked[0]); // 往下滚动到最后一项
		// The selection sat on the seventh row, outside the two-item list.
		menu.setItems(new String[] {"a", "b"}, 5, true, listener);
		menu.keyPressed(KeyCodes.KEY_SOFT_LEFT);
		assertEquals("a", picked[0]); // 选中行不在新列表之内
		menu.setItems(seven, 5, true, listener);
		menu.keyPressed(KeyCodes.KEY_UP); // 从第一项回到最后一项
		menu.keyPressed(KeyCodes.KEY_SOFT_LEFT);
		assertEquals("g", picked[0]);
		// Five ups from the last item land on b.
		for (int i = 0; i < 5; i++) {
			menu.keyPressed(KeyCodes.KEY_UP);
		}
		menu.keyPressed(KeyCodes.KEY_SOFT_LEFT);
		assertEquals("b", picked[0]); // 往上滚动
	}

	@Test
	public void theStartToneLoadedAtStartPlaysAgain() throws Exception {
		// sounds[0] is the tone loaded at start. Sound reports 0 while playing and 1 once stopped,
		// so state 0 after the second playSound shows the tone started again.
		Sound tone = (Sound) app.soundPlayer.sounds[0];
		app.playSound(0);
		tone.stop(); // 响完了
		app.playSound(0);
		assertEquals(0, tone.getState());
	}

	@Test
	public void newGameShowsTownWithDayOneAndGuide() throws Exception {
		Phone.choose("新游戏");
		Phone.awaitTown();
		assertTrue(Phone.current() instanceof GameCanvas);
		assertEquals("天数", app.dateText);
		assertEquals(0, Phone.get("dayCount"));
		assertTrue(app.tipsShowing);
		Phone.await("guide", () -> app.tipsPager != null && app.tipsPager.lineCount > 1);
		// Guide pages move one per key: up on page 0 stays, two downs reach page 2 and one up
		// returns to page 1.
		Phone.key(KeyCodes.KEY_UP);
		assertEquals(0, app.tipsPager.pageIndex); // 已在第一页
		Phone.key(KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN);
		assertEquals(2, app.tipsPager.pageIndex);
		Phone.key(KeyCodes.KEY_UP);
		assertEquals(1, app.tipsPager.pageIndex);
		// Left soft closes the guide and is not passed on to the town.
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertFalse(app.tipsShowing);
		assertEquals(1, app.gameState); // 关闭指南的键不进入建筑菜单
	}
}
