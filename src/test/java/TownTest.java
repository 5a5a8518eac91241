/*
 * Lets the live game loop run in a new town and polls for results. Covers day counting, pausing
 * with the pound key, the town music and the settings record for lights and vibration.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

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
		// From tick 95 the loop reaches 100 on its own, and the day counter goes from 0 to 1.
		Phone.set("tickCount", 95);
		Phone.await("day 2", () -> (Integer) Phone.get("dayCount") == 1);
		assertTrue((Integer) Phone.get("tickCount") >= 100);
	}

	@Test
	public void poundPausesTheTownAndAKeyGoesOn() throws Exception {
		// Pound clears the canvas's dirty flag, shows the indices and stops the ticks, so
		// tickCount is unchanged 400 ms later.
		Phone.key(KeyCodes.KEY_POUND);
		GameCanvas canvas = MainApp.getGameCanvas(app);
		assertFalse(canvas.dirty);
		assertTrue((Boolean) Phone.get("showIndices"));
		int ticks = (Integer) Phone.get("tickCount");
		Thread.sleep(400);
		assertEquals(ticks, Phone.get("tickCount"));
		// Any key resumes: dirty is set again, the indices are hidden and the date label is back
		// to 天数.
		Phone.key(KeyCodes.KEY_1);
		assertTrue(canvas.dirty);
		assertFalse((Boolean) Phone.get("showIndices"));
		assertEquals("天数", app.dateText);
		assertEquals(1, app.gameState); // 继续的键不做别的事
	}

	@Test
	public void townMusicLoopsAndStopsOnPauseAndLeaving() throws Exception {
		// Music state 0 means playing and 1 stopped. It stops on pause, plays again on resume and
		// stops at the save prompt.
		Sound music = (Sound) app.soundPlayer.sounds[1];
		assertEquals(0, music.getState());
		Phone.key(KeyCodes.KEY_POUND);
		assertEquals(1, music.getState());
		Phone.key(KeyCodes.KEY_1);
		assertEquals(0, music.getState());
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("save prompt", () -> Phone.current() instanceof InfoCanvas);
		assertEquals(1, music.getState());
	}

	@Test
	public void lightsAndVibrationFollowTheSettingsRecord() throws Exception {
		// With both turned off, the cheat sequence must still pay.
		MainApp.settings[1] = false; // 屏灯
		MainApp.settings[2] = false; // 振动
		Phone.key(KeyCodes.KEY_SOFT_LEFT, KeyCodes.KEY_1, KeyCodes.KEY_9, KeyCodes.KEY_7, KeyCodes.KEY_8,
				KeyCodes.KEY_0, KeyCodes.KEY_8, KeyCodes.KEY_2, KeyCodes.KEY_1);
		assertEquals(1000, Phone.get("money")); // 不振动也给金
		Phone.toMenu(); // 离开小镇时写下设置
		// Each flag is stored inverted, a 0 byte for true and 1 for false. readBooleans(1, 4)
		// reads the record back as {true, false, false, true}.
		RecordStore rs = RecordStore.openRecordStore("BooleanStorage1", false);
		assertArrayEquals(new byte[] {0, 1, 1, 0}, rs.getRecord(1));
		rs.closeRecordStore();
		Method read = MainApp.class.getDeclaredMethod("readBooleans", int.class, int.class);
		read.setAccessible(true);
		boolean[] atStart = (boolean[]) read.invoke(app, 1, 4); // 启动时按它设置屏灯
		assertArrayEquals(new boolean[] {true, false, false, true}, atStart);
		// settings is static and the MIDlet is shared, so both flags are set back for later tests.
		MainApp.settings[1] = true;
		MainApp.settings[2] = true;
	}
}
