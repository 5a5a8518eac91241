/*
 * Drives the town's build, worker and upkeep screens with real key presses, then checks gameState,
 * gold and the market store after each step. The @Before method gives each test a fresh town and
 * keeps the store and level arrays, so a test can edit them in place to stage a case before
 * pressing keys. The workers array is instead fetched anew through workers().
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BuildTest {
	MainApp app;
	int[] store;
	int[] levels;

	/**
	 * Runs before each test, so every test starts from a new town in state 1 with the guide closed
	 * and 500 gold.
	 */
	@Before
	public void town() throws Exception {
		app = Phone.start();
		Phone.newTown();
		store = Phone.store();
		levels = (int[]) Phone.get("buildingLevels");
	}

	int[] workers() throws Exception {
		return (int[]) Phone.get("workers"); // 保留分配时整个数组被换掉
	}

	@Test
	public void leftSoftBuildsWhenEveryCostIsMet() throws Exception {
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(5, app.gameState);
		Phone.key(KeyCodes.KEY_RIGHT, KeyCodes.KEY_5); // 伐木屋
		assertEquals(6, app.gameState);
		// Building costs 100 gold, taking 500 to 400, and sets the level to 0. Other tests write 0
		// directly to mark a building as built.
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(0, levels[1]);
		assertEquals(400, Phone.get("money"));
		// Two right soft presses back out through the build screens to the town, state 1.
		Phone.key(KeyCodes.KEY_SOFT_RIGHT, KeyCodes.KEY_SOFT_RIGHT);
		assertEquals(1, app.gameState);
	}

	@Test
	public void upgradeIsRefusedWhileOneCostIsShortAndStopsAtLevelTwo() throws Exception {
		// Level 0 with store[6] at 19, one short of the 20 the upgrade needs. The left soft press
		// must leave the level, the gold and the goods unchanged.
		levels[1] = 0;
		store[0] = 35;
		store[2] = 40;
		store[6] = 19; // 还差一个
		Phone.key(KeyCodes.KEY_SOFT_LEFT, KeyCodes.KEY_RIGHT, KeyCodes.KEY_5, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(0, levels[1]);
		assertEquals(500, Phone.get("money"));
		assertEquals(35, store[0]);
		// With exactly enough, the upgrade to level 1 takes 400 gold (500 to 100) and all 35 + 40
		// + 20 goods, so the three slots sum to zero.
		store[6] = 20;
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(1, levels[1]);
		assertEquals(100, Phone.get("money"));
		assertEquals(0, store[0] + store[2] + store[6]);
		// Level 2 is the top: even with 9999 gold, the press changes neither the level nor the
		// gold.
		levels[1] = 2;
		Phone.set("money", 9999);
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(2, levels[1]);
		assertEquals(9999, Phone.get("money"));
	}

	@Test
	public void cheatSequenceInTheGridGivesGoldUpTo9999() throws Exception {
		// Typing these eight keys in the build grid adds 500 gold, capped at 9999.
		int[] cheat = {KeyCodes.KEY_1, KeyCodes.KEY_9, KeyCodes.KEY_7, KeyCodes.KEY_8,
				KeyCodes.KEY_0, KeyCodes.KEY_8, KeyCodes.KEY_2, KeyCodes.KEY_1};
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		Phone.key(cheat);
		assertEquals(1000, Phone.get("money"));
		// A prefix that breaks off earns nothing. Only the full sequence typed afterwards pays:
		// 1000 + 500 = 1500.
		Phone.key(KeyCodes.KEY_1, KeyCodes.KEY_9, KeyCodes.KEY_3);
		Phone.key(cheat);
		assertEquals(1500, Phone.get("money")); // 打错的键从头开始
		// 9800 + 500 would be 10300, so the cap leaves 9999.
		Phone.set("money", 9800);
		Phone.key(cheat);
		assertEquals(9999, Phone.get("money"));
	}

	@Test
	public void upMovesAFreeWorkerAndLeftSoftKeepsIt() throws Exception {
		// KEY_7 opens the worker screen (state 7), and picking a built building gives state 8.
		Phone.key(KeyCodes.KEY_7);
		assertEquals(7, app.gameState);
		Phone.key(KeyCodes.KEY_DOWN, KeyCodes.KEY_RIGHT, KeyCodes.KEY_5); // 市场
		assertEquals(8, app.gameState);
		// The town starts with one free worker and one at the market. The first up moves the free
		// worker there (market 2), and the second up finds no free worker.
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_UP);
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(7, app.gameState);
		assertEquals(2, workers()[4]);
		assertEquals(0, Phone.get("freeWorkers"));
		// Reopening, pressing down and keeping it sends one back: market 1, free 1.
		Phone.key(KeyCodes.KEY_5, KeyCodes.KEY_DOWN, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(1, workers()[4]);
		assertEquals(1, Phone.get("freeWorkers"));
	}

	@Test
	public void housesHireForFoodAndGoldAndRightSoftDropsTheChange() throws Exception {
		Phone.key(KeyCodes.KEY_7, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_5); // 民宅
		Phone.key(KeyCodes.KEY_DOWN); // 没有新雇的工人可退
		// Up hires one worker and right soft throws it away, so gold 500, food store[3] 10 and
		// free workers 1 are all unchanged.
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_SOFT_RIGHT);
		assertEquals(500, Phone.get("money"));
		assertEquals(10, store[3]);
		assertEquals(1, Phone.get("freeWorkers"));
		// Two ups and one down keep one hire, which costs 10 gold and 1 food: 490 gold, 9 food, 2
		// free.
		Phone.key(KeyCodes.KEY_5, KeyCodes.KEY_UP, KeyCodes.KEY_UP, KeyCodes.KEY_DOWN, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(490, Phone.get("money"));
		assertEquals(9, store[3]);
		assertEquals(2, Phone.get("freeWorkers"));
	}

	@Test
	public void workersStayWithinTheBuildingsAndTheHousesLimits() throws Exception {
		// With this much food, only the houses' room limits hiring.
		store[3] = 100;
		Phone.key(KeyCodes.KEY_7, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_5);
		// Two workers already live there, so 28 of the 35 presses can hire. At 10 gold each that
		// is 280, and 500 - 280 = 220.
		for (int i = 0; i < 35; i++) {
			Phone.key(KeyCodes.KEY_UP);
		}
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(29, Phone.get("freeWorkers")); // 民宅最多住 30 人
		assertEquals(220, Phone.get("money"));
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_RIGHT, KeyCodes.KEY_5); // 市场
		// The market already holds one worker and takes four more, so 29 - 4 = 25 workers stay
		// free.
		for (int i = 0; i < 10; i++) {
			Phone.key(KeyCodes.KEY_UP);
		}
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(5, workers()[4]); // 市场最多 5 人
		assertEquals(25, Phone.get("freeWorkers"));
		Phone.key(KeyCodes.KEY_LEFT, KeyCodes.KEY_5); // 没有建造的建筑不能分配
		assertEquals(7, app.gameState);
	}

	@Test
	public void buildingKeyShowsItsDetailAndLeftSoftItsUpkeep() throws Exception {
		Phone.key(KeyCodes.KEY_1); // 木匠房还没有建造
		assertEquals(1, app.gameState);
		// Once the woodcutter is marked built, KEY_2 opens its detail (state 9) with cursorIndex
		// 1.
		levels[1] = 0;
		Phone.key(KeyCodes.KEY_2);
		assertEquals(9, app.gameState);
		assertEquals(1, Phone.get("cursorIndex"));
		// Left soft shows the upkeep screen (state 11). KEY_5 returns to the detail and right soft
		// to the town.
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(11, app.gameState);
		Phone.key(KeyCodes.KEY_5);
		assertEquals(9, app.gameState);
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		assertEquals(1, app.gameState);
	}

	@Test
	public void zeroShowsTheUpkeepOfAllBuildingsAndWorkersFood() throws Exception {
		// KEY_0 fills upkeepTotals for every built building and the workers, and KEY_5 closes it
		// back to state 1.
		levels[1] = 0;
		Phone.key(KeyCodes.KEY_0);
		assertEquals(12, app.gameState);
		int[] upkeep = (int[]) Phone.get("upkeepTotals");
		assertEquals(2, upkeep[3]); // 两个工人的食物
		assertEquals(5, upkeep[7]); // 伐木屋的金
		Phone.key(KeyCodes.KEY_5);
		assertEquals(1, app.gameState);
	}
}
