/*
 * Choosing quit from the menu must end the MIDlet, which shows as the emulator's current MIDlet no
 * longer being app.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void quitEndsTheMidlet() throws Exception {
		MainApp app = Phone.start();
		Phone.choose("退出");
		Phone.await("host ends the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != app);
	}
}
