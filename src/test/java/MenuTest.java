/*
 * Checks the main menu's high-score and help screens and the TextPager that shows their text. Each
 * test starts at the menu. open() picks an item and waits for the InfoCanvas it brings up, whose
 * pager text and page position the tests then read.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	MainApp app;

	@Before
	public void menu() throws Exception {
		app = Phone.start();
		Phone.toMenu();
	}

	InfoCanvas open(String item) throws Exception {
		Phone.choose(item);
		Phone.await(item, () -> Phone.current() instanceof InfoCanvas);
		return (InfoCanvas) Phone.current();
	}

	@Test
	public void highScoreShowsTheStrengthAndClearKeepsZero() throws Exception {
		Phone.newTown();
		Phone.toMenu(); // 离开时的分数成为最高分
		// 730 is the strength of an untouched new town.
		assertEquals("小镇的综合实力: 730", open("高分榜").pager.text);
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		Phone.key(KeyCodes.KEY_SOFT_RIGHT); // 菜单没有返回键
		assertTrue(Phone.current() instanceof MenuCanvas);
		open("高分榜");
		Phone.key(KeyCodes.KEY_SOFT_LEFT); // 清空
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
		assertEquals("小镇的综合实力: 0", open("高分榜").pager.text);
		// Clearing writes record 2 of ByteStorage2 as four zero bytes, and the screen then shows a
		// score of 0.
		RecordStore rs = RecordStore.openRecordStore("ByteStorage2", false);
		assertArrayEquals(new byte[4], rs.getRecord(2));
		rs.closeRecordStore();
	}

	@Test
	public void helpScrollsWithinTheTextAndRightSoftReturns() throws Exception {
		InfoCanvas help = open("帮助");
		assertEquals(MainApp.getText(22), help.pager.text);
		// Waits until the pager reports more than one line before scrolling.
		Phone.await("help text", () -> help.pager.lineCount > 1);
		// Up on the first line stays at 0.
		Phone.key(KeyCodes.KEY_UP);
		assertEquals(0, help.pager.pageIndex);
		// More downs than there are lines stop at the last line, lineCount - 1. One up then moves
		// back a single line.
		for (int i = 0; i < help.pager.lineCount + 5; i++) {
			Phone.key(KeyCodes.KEY_DOWN);
		}
		assertEquals(help.pager.lineCount - 1, help.pager.pageIndex);
		Phone.key(KeyCodes.KEY_UP);
		assertEquals(help.pager.lineCount - 2, help.pager.pageIndex);
		Phone.key(KeyCodes.KEY_SOFT_RIGHT);
		Phone.await("menu", () -> Phone.current() instanceof MenuCanvas);
	}

	@Test
	public void thePagerDrawsTextThatStartsWithALineBreakAndGivesTheClipBack() throws Exception {
		// The pager area starts at 8,35 and is 120 wide, matching the region sampled below. It is
		// drawn straight into a 176 by 208 image, with no screen involved.
		TextPager pager = new TextPager(8, 35, 120, 138);
		pager.text = "\n" + MainApp.getText(22);
		Image image = Image.createImage(176, 208);
		Graphics g = image.getGraphics();
		pager.draw(g);
		assertEquals(176, g.getClipWidth()); // 之后的绘制不被裁掉
		assertEquals(208, g.getClipHeight());
		int[] rgb = new int[120 * 60];
		image.getRGB(rgb, 0, 120, 8, 35, 120, 60); // 文字的前几行，不含滚动箭头
		// Any non-white pixel in that area shows the text was drawn despite the leading line
		// break.
		boolean drawn = false;
		for (int pixel : rgb) {
			drawn |= (pixel & 0xffffff) != 0xffffff;
		}
		assertTrue(drawn);
	}
}
