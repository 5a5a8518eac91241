/*
 * Checks leaving a town with or without saving, bringing it back with continue, an empty save
 * store and the periodic save. savedGame reads record 1 of ByteStorage1. leave presses right soft
 * in the town and returns the save prompt it brings up.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
	MainApp app;

	@Before
	public void town() throws Exception {
		app = Phone.start();
		Phone.newTown();
	}

	static byte[] savedGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ByteStorage1", false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	InfoCanvas leave() throws Exception {
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("save prompt", () -> Phone.current() instanceof InfoCanvas);
		return (InfoCanvas) Phone.current();
	}

	@Test
	public void rightSoftSavesAndTheMenuOffersContinue() throws Exception {
		// A new town scores 730 with 500 gold and 1230 with 1000 gold, so each gold adds one
		// point.
		Phone.set("money", 1000);
		InfoCanvas prompt = leave();
		assertEquals(31, prompt.mode);
		assertEquals("是否保存游戏?\n小镇的综合实力: 1230\n", prompt.pager.text);
		assertEquals(1230, Phone.get("highScore"));
		// Right soft on the prompt saves. The menu then leads with continue, and the save is 116
		// bytes long.
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		assertEquals(" 继续 ", ((MenuCanvas) Phone.current()).items[0]);
		assertEquals(116, savedGame().length);
	}

	@Test
	public void leftSoftLeavesWithoutSavingAndALowerScoreKeepsTheHighScore() throws Exception {
		// A high score above the town's own score must survive leaving.
		Phone.set("highScore", 5000);
		byte[] before = savedGame();
		Phone.set("dayCount", 3);
		leave();
		// Left soft leaves without writing, so the saved bytes stay identical.
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		assertArrayEquals(before, savedGame());
		assertEquals(5000, Phone.get("highScore"));
	}

	@Test
	public void continueBringsTheSavedTownBack() throws Exception {
		int[] store = Phone.store();
		int[] levels = (int[]) Phone.get("buildingLevels");
		// Each value set here differs from a new town's, so seeing it after continue shows it came
		// from the save.
		Phone.set("dayCount", 7);
		Phone.set("money", 1234);
		store[2] = 33;
		levels[1] = 1;
		((int[]) Phone.get("workers"))[1] = 1;
		Phone.set("freeWorkers", 0);
		leave();
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		assertEquals(500, Phone.get("money")); // 离开时小镇被清空
		Phone.choose("继续");
		Phone.awaitTown();
		assertEquals(7, Phone.get("dayCount"));
		assertEquals(1234, Phone.get("money"));
		assertEquals(33, Phone.store()[2]);
		assertEquals(1, ((int[]) Phone.get("buildingLevels"))[1]);
		assertEquals(1, ((int[]) Phone.get("workers"))[1]);
		// The market worker, untouched above, is restored as well.
		assertEquals(1, ((int[]) Phone.get("workers"))[4]);
		assertEquals(0, Phone.get("freeWorkers"));
	}

	@Test
	public void continueWithAnUnreadableSaveStartsAFreshTown() throws Exception {
		leave();
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		RecordStore.deleteRecordStore("ByteStorage1");
		RecordStore.openRecordStore("ByteStorage1", true).closeRecordStore(); // 保存失败，只留下空的存储
		Phone.choose("继续");
		Phone.awaitTown();
		// Day 0 shows continue fell back to a fresh town.
		assertEquals(0, Phone.get("dayCount"));
	}

	@Test
	public void every1500TicksTheTownIsSavedWithTheSaveIcon() throws Exception {
		// At tick 1500, one frame saves. The first saved byte holds the day count of 15,
		// alertCount is set to 20 for the save icon, and the game stays in state 1.
		Phone.set("dayCount", 15);
		Phone.set("tickCount", 1500);
		Phone.frames(1);
		assertEquals(15, savedGame()[0]);
		assertEquals(20, Phone.get("alertCount"));
		assertEquals(1, app.gameState);
		Phone.toMenu();
		assertEquals(" 继续 ", ((MenuCanvas) Phone.current()).items[0]);
	}
}
