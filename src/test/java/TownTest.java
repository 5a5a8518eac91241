import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

public class TownTest {
	MainApp app;

	@Before
	public void town() throws Exception {
		app = Phone.start();
		Phone.newTown();
	}

	@Test
	public void everyHundredTicksTheDayGoesUp() throws Exception {
		Phone.set("tickCount", 95);
		Phone.await("day 2", () -> (Integer) Phone.get("dayCount") == 1);
		assertTrue((Integer) Phone.get("tickCount") >= 100);
	}

	@Test
	public void poundPausesTheTownAndAKeyGoesOn() throws Exception {
		Phone.key(KeyCodes.KEY_POUND);
		GameCanvas canvas = MainApp.getGameCanvas(app);
		assertFalse(canvas.dirty);
		assertTrue((Boolean) Phone.get("showIndices"));
		int ticks = (Integer) Phone.get("tickCount");
		Thread.sleep(400);
		assertEquals(ticks, Phone.get("tickCount"));
		Phone.key(KeyCodes.KEY_1);
		assertTrue(canvas.dirty);
		assertFalse((Boolean) Phone.get("showIndices"));
		assertEquals("天数", app.dateText);
		assertEquals(1, app.gameState); // 继续的键不做别的事
	}

	@Test
	public void townMusicLoopsAndStopsOnPauseAndLeaving() throws Exception {
		Sound music = (Sound) app.notifier.sounds[1];
		assertEquals(0, music.getState());
		Phone.key(KeyCodes.KEY_POUND);
		assertEquals(1, music.getState());
		Phone.key(KeyCodes.KEY_1);
		assertEquals(0, music.getState());
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("save prompt", () -> Phone.current() instanceof InfoCanvas);
		assertEquals(1, music.getState());
	}
}
