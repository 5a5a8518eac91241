/*
 * Steps the town simulation by hand through Phone.frames and checks production, upkeep charges,
 * loss of a level, warning alarms and random events. Each test gets a new town plus direct handles
 * to the store, building levels and upkeep timers, which it edits to stage a case before running
 * frames.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class EconomyTest {
	MainApp app;
	int[] store;
	int[] levels;
	int[] timers;

	@Before
	public void town() throws Exception {
		app = Phone.start();
		Phone.newTown();
		store = Phone.store();
		levels = (int[]) Phone.get("buildingLevels");
		timers = (int[]) Phone.get("upkeepTimers");
	}

	@Test
	public void workersProduceAndMarketWorkersCarryGoodsToTheStore() throws Exception {
		levels[1] = 0; // 伐木屋，一个工人
		((int[]) Phone.get("workers"))[1] = 1;
		Phone.set("freeWorkers", 0);
		// After 450 frames, the worker has put wood into store[1] and a walker has set out. The
		// alarm then holds a value other than the yellow or red warnings.
		Phone.frames(450);
		assertTrue(store[1] > 0);
		assertEquals(0x00ff00, Phone.get("alarm"));
		assertNotEquals(0, ((int[][]) Phone.get("walkerStates"))[0][0]); // 伐木工出门了
	}

	@Test
	public void upkeepIsPaidFromTheStore() throws Exception {
		levels[1] = 0;
		// A timer of 1000 makes the next frame charge upkeep: level 0 costs 5 gold (500 to 495)
		// and the level stays.
		timers[1] = 1000;
		Phone.frames(1);
		assertEquals(495, Phone.get("money"));
		assertEquals(0, levels[1]);
	}

	@Test
	public void aBuildingThatCannotBeKeptUpLosesALevel() throws Exception {
		// Level 1 upkeep falls due while the store is short. The 30 gold and the goods on hand are
		// still taken (500 to 470, store[2] and store[6] to 0), and the level drops to 0.
		levels[1] = 1;
		store[2] = 3;
		store[6] = 0; // 还差 1 个
		timers[1] = 1000;
		Phone.frames(1);
		assertEquals(0, levels[1]);
		assertEquals(0, store[2]);
		assertEquals(0, store[6]);
		assertEquals(470, Phone.get("money"));
	}

	@Test
	public void upkeepDrawingNearWarnsYellowOrRedWhenTheStoreIsShort() throws Exception {
		levels[1] = 0;
		// One frame moves the timer into the warning window. Since the store can pay, the alarm
		// turns yellow and sound 4 plays.
		timers[1] = 959;
		Phone.frames(1);
		assertEquals(0xffff00, Phone.get("alarm"));
		assertEquals(4, Phone.lastSound());
		((int[]) Phone.get("alertTimers"))[1] = 0;
		// Clearing the alert timer lets a second warning fire. 4 gold is below the 5 gold upkeep,
		// so the alarm turns red and sound 2 plays.
		Phone.set("money", 4);
		timers[1] = 969;
		Phone.frames(1);
		assertEquals(0xff0000, Phone.get("alarm"));
		assertEquals(2, Phone.lastSound());
	}

	@Test
	public void aRandomEventComesDueAndIsPlayed() throws Exception {
		Phone.set("eventNum", 2); // 停滞
		// Pushing eventTick past nextEventTick makes the next frame play the preset event. Event 2
		// sets 300 stall ticks and resets eventTick to 0.
		Phone.set("eventTick", (Integer) Phone.get("nextEventTick") + 1);
		Phone.frames(1);
		assertEquals(300, Phone.get("stallTicks"));
		assertEquals(0, Phone.get("eventTick"));
	}
}
