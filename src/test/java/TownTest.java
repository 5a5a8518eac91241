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
	public void townMusicLoopsAndPauseStopsIt() throws Exception {
		Sound music = (Sound) app.notifier.sounds[1];
		assertEquals(0, music.getState());
		Phone.key(KeyCodes.KEY_POUND);
		assertEquals(1, music.getState());
	}
}
