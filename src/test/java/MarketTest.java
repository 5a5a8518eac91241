/*
 * Opens the market trade screen with two KEY_5 presses (state 2, then 3) and checks prices, limits
 * and confirmation against the store and the gold. Up buys one unit and down sells one, while a
 * held key trades ten. Left soft keeps the trade and right soft undoes it, and both return to
 * state 2.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MarketTest {
	MainApp app;
	int[] store;

	@Before
	public void trade() throws Exception {
		app = Phone.start();
		Phone.newTown();
		store = Phone.store();
	}

	void openTrade() throws Exception {
		Phone.key(KeyCodes.KEY_5);
		assertEquals(2, app.gameState);
		Phone.key(KeyCodes.KEY_5);
		assertEquals(3, app.gameState);
	}

	@Test
	public void upBuysDownSellsAndLeftSoftConfirms() throws Exception {
		openTrade();
		// Two buys at 7 and one sale at 3 net one unit: 500 - 7 - 7 + 3 = 489.
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_UP, KeyCodes.KEY_DOWN);
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(2, app.gameState);
		assertEquals(1, store[0]);
		assertEquals(500 - 7 - 7 + 3, Phone.get("money"));
	}

	@Test
	public void rightSoftCancelsTheTrade() throws Exception {
		openTrade();
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_SOFT_RIGHT);
		assertEquals(2, app.gameState);
		assertEquals(0, store[0]);
		assertEquals(500, Phone.get("money"));
	}

	@Test
	public void priceFollowsTheMarketsLevel() throws Exception {
		((int[]) Phone.get("buildingLevels"))[4] = 2;
		// At market level 2, food buys for 6 and sells for 3. One buy and two sales give 500 - 6 +
		// 3 + 3 = 500 and leave 9 of the 10 food.
		Phone.key(KeyCodes.KEY_5, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_5); // 食物
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(500 - 6 + 3 + 3, Phone.get("money"));
		assertEquals(9, store[3]);
	}

	@Test
	public void noBuyingPastCapacityOrGold() throws Exception {
		store[0] = 489; // 与 10 个食物共 499，容量 500
		openTrade();
		// Only one of the two buys fits under the capacity of 500, so store[0] ends at 490.
		Phone.key(KeyCodes.KEY_UP, KeyCodes.KEY_UP, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(490, store[0]);
		store[0] = 0;
		// 6 gold is below the price of 7, so the buy is refused and both values stay.
		Phone.set("money", 6);
		Phone.key(KeyCodes.KEY_5, KeyCodes.KEY_UP, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(0, store[0]);
		assertEquals(6, Phone.get("money"));
	}

	@Test
	public void noSellingPastStockOrGoldPast9999() throws Exception {
		store[0] = 2;
		Phone.set("money", 9990);
		openTrade();
		// Three sales with only two units on hand: the third is refused, and 9990 + 3 + 3 = 9996.
		Phone.key(KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(0, store[0]);
		assertEquals(9996, Phone.get("money"));
		store[0] = 5;
		// The first sale brings the gold to 9999, and the second is refused, leaving 4 units.
		Phone.key(KeyCodes.KEY_5, KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_SOFT_LEFT);
		assertEquals(4, store[0]); // 9999 不能再加 3
		assertEquals(9999, Phone.get("money"));
	}

	@Test
	public void aHeldKeyTradesTen() throws Exception {
		openTrade();
		// Each repeat event buys ten units: two give 20 units for 140 gold, so 500 - 140 = 360.
		Phone.hold(KeyCodes.KEY_UP);
		Phone.hold(KeyCodes.KEY_UP);
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(20, store[0]);
		assertEquals(360, Phone.get("money"));
		Phone.key(KeyCodes.KEY_5);
		// A held down sells ten units for 30 gold: 360 + 30 = 390, with 10 units left.
		Phone.hold(KeyCodes.KEY_DOWN);
		Phone.key(KeyCodes.KEY_SOFT_LEFT);
		assertEquals(10, store[0]);
		assertEquals(390, Phone.get("money"));
	}
}
