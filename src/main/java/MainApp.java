/*
 * Runs a town-economy game on a 176x208 screen: the player builds and upgrades nine buildings,
 * assigns workers, trades goods at a market and pays periodic upkeep. Screen 12 is the game
 * screen, and inside it gameState picks the sub-view (town, market, trade, upgrade grid, worker
 * grid and so on). A polling thread started by startPoller drives updateGame, which runs
 * production, transport, walker animation, upkeep, random events and autosave in that order.
 * handleKeyPress and handleRepeat change the same state, and render composes the view through
 * drawScreen into backImage before adding text. Most arrays are indexed by building (0..8), and a
 * table row is building*3+level, where level -1 means not yet built. Row 4 of resourceAmounts is
 * the market store, and its column 7 is borrowed to hold money during cost checks, then reset to
 * 0.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet is also the listener for the main menu, so MenuCanvas selections come back through
 * onSelect.
 */
public class MainApp extends MIDlet
        implements MenuCanvas.MenuListener {
    static final int SCREEN_WIDTH = 176;  // 屏幕宽度
    static final int SCREEN_HEIGHT = 208; // 屏幕高度
    /**
     * Main menu canvas; showMenu refills its items each time it is shown, because the item list
     * depends on whether a save exists.
     */
    MenuCanvas menu = new MenuCanvas();
    /**
     * Title canvas; releaseResources drops it, and showTitle creates a new one when it is null.
     */
    SplashCanvas titleScreen = new SplashCanvas();
    LogoCanvas splash = null; // 开场画面
    TextPager tipsPager = null; // 新手指南的分页文字
    /**
     * Cleared only by a soft key while the guide is open; render also needs continued to be false,
     * so a continued game never shows the guide.
     */
    boolean tipsShowing = true; // 是否显示新手指南
    Image tipsImage = null; // 新手指南背景图

    /**
     * Text table read through getText by index. The code reads 7 for the day label, 20 for game
     * over, 22 for help, 27 for the paused label, 28 for the wait screen, 29 for the score label,
     * 31 for the save question and 40 for the new-player guide; other slots are not read here.
     */
    final static String[] texts = {
            /*0*/ "信息",
            /*1*/ "小镇物语",
            /*2*/ "",
            /*3*/ "",
            /*4*/ "",
            /*5*/ "",
            /*6*/ "",
            /*7*/ "天数",
            /*8*/ "",
            /*9*/ "",
            /*10*/ "",
            /*11*/ "",
            /*12*/ "",
            /*13*/ "",
            /*14*/ "",
            /*15*/ "",
            /*16*/ "",
            /*17*/ "",
            /*18*/ "",
            /*19*/ "",
            /*20*/ "游戏结束!",
            /*21*/ "",
            //游戏中帮助的内容
            /*22*/ "作为一个镇长，你的权力和义务：\n"
            + "1.建立新的建筑物或升级过时的建筑物；\n"
            + "2.雇佣劳动力，并分配给他们不同的任务，让他们帮助你发展小镇的经济；\n"
            + "3.监管小镇的市场，随时调配最优资源，买到多余的产品，买入需要的资源等等，记住，这里才是小镇经济的心脏；\n"
            + "4.维持小镇的正常运转，每栋建筑物都需要维护，他们所需的资源都要从市场上获取。\n\n"
            + "提示：\n"
            + "1.绿颜色的感叹号表示建筑物的生产正常，黄颜色的感叹号表示建筑物即将需要维护（消耗资源），红色的则警告维护建筑物的资源数量不足，如果建筑物无法得到很好的维护会降级的呦。\n"
            + "按键说明：\n"
            + "左软键     -  进入建筑物升级菜单\n"
            + "\"0\" 键     -  当前小镇运营维护花费总览\n"
            + "\"#\" 键     -  游戏暂停（此时会显示出每个建筑物的编号）\n"
            + "\"1-9\" 键   -  选择指定建筑物\n"
            + "\n"
            + "---\n"
            + "客服热线：010-00000000\n"
            + "客服传真：010-00000001\n"
            + "客服邮箱：service@support.example\n",
            /*23*/ "",
            /*24*/ "",
            /*25*/ "",
            /*26*/ "",
            /*27*/ "",
            /*28*/ "请稍候",
            /*29*/ "小镇的综合实力:",
            /*30*/ "退出",
            /*31*/ "是否保存游戏?",
            /*32*/ "",
            /*33*/ "",
            /*34*/ "",
            /*35*/ "",
            /*36*/ "",
            /*37*/ "",
            /*38*/ "",
            /*39*/ "",
            //新手指南
            /*40*/ "        =新手指南=\n\n"
            + "1)游戏开始时最好能建造一间伐木屋然后建一个捕鱼场(按 左软键 进入建筑物选单)，同时指派两个工人到每一个建筑物(按 7 键进入分配工人选单)，这样你的小镇就可以自给自足的发展了。\n\n"
            + "2)一旦你通过木头和食品赚了足够的钱，你就可以动手建造一个木匠房了，它可以为你提供足够的木材。\n\n"
            + "3)要时刻确定你的市场有充足的人员在工作(按 5 键进入市场选单)，尽管这些人看起来没有从事生产，但他们实际上执行了一个很有用的任务：他们将工厂生产的货物运输到中心存储仓库。所以当市场没有足够的工人时，木头就会堆积在伐木的小屋里，木材就会堆积在木匠房，等等，这就意味着这些资源既不能用来交易也不能用来生产。\n\n"
            + "4)注意:别在你的木匠房里委派太多的工人，因为如果他们工作速度太快以致将所有木头都加工为木材，你就没有多余的木头用来维修了。时刻关注你的木头存储量，如果需要，可以将锯木厂的工人调出来委以他用。\n\n"
            + "5)最后一点，你应经常查看消耗明细(按 0 键进入消耗明细)以便维持最佳经营状态！\n\n"
            + "(按左右软键正式开始游戏)"
    };
    /**
     * Starts at -1 so flushState's first call matches no case. 12 is the game, 13 the
     * end-of-session summary, 14 the wait screen, and 4 shows the main menu.
     */
    public int currentScreen;    // app当前屏
    private Image splashImage;
    /**
     * One slot per image file: slot i is loaded from /res/i.png. Slots 0..26 are building sprites
     * at building*3+level. The other slots hold the town background, icons, buttons, event
     * pictures and animations. A null slot means not loaded, and the drawing code checks for null
     * before use.
     */
    private Sprite[] sprites;
    /**
     * Created once when screen 12 first appears and reused across gameState changes. Its dirty
     * flag is the running/paused switch: false freezes the day label and makes the next key resume
     * play.
     */
    private GameCanvas gameCanvas; // 游戏总区
    private Image backImage; // 后台缓冲图
    private Graphics backBuffer; // 所有内容都先画到这，然后一起投影到屏幕上
    SoundPlayer soundPlayer = null;
    private Random random; // 随机数
    private Font font; // 字体
    /**
     * When true, showScreen shows the wait screen and starts a GameStartThread after the display
     * has switched.
     */
    private boolean alertFlag;
    /**
     * Four switches read from BooleanStorage1. By use, [0] keeps sound players running, [1] turns
     * the backlight on, [2] enables vibration and [3] enables autosave.
     */
    public static boolean[] settings; // 设置开关
    private int dayCount; // 天数
    /**
     * alertTitle and alertText are non-null only during showAlert's call to showScreen; when both
     * are set, an Alert is shown in front of the target screen.
     */
    private String alertTitle;
    private String alertText;
    /**
     * Only changed by nextTick, checkAutoSave, resetFields and restoreState; autosave fires on
     * multiples of 1500.
     */
    private int tickCount;
    /**
     * Set to the target screen by showAlert and exposed through the static accessors.
     */
    private int selectedIndex;
    private boolean continued; // 是否继续存档的游戏
    private int selectedMenu;
    private byte[] unusedBytes;
    private int unusedCount;
    private int[] buildingLevels; // 各建筑等级，-1表示未建造
    /**
     * Workers per building. Slot 6 (the house) holds no assigned workers and is briefly set to
     * freeWorkers only so render can print it, then reset to 0.
     */
    private int[] workers = {0, 0, 0, 0, 0, 0, 0, 0, 0}; // 各建筑的工人数
    /**
     * Hired workers not placed in any building; the house level caps the total.
     */
    private int freeWorkers; // 空闲工人
    /**
     * Nine rows, one per building, with eight columns each. Row 4 is the market store: columns
     * 0..6 are goods and column 7 stays 0 except while money is copied in for comparisons. For the
     * other buildings, column 0 is output waiting to be carried to the store; building 5 also uses
     * column 1 for a second product.
     */
    private int[][] resourceAmounts = {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Saved as 16 bits; the cheat caps it at 9999 and trading keeps it below 10000, so it fits.
     */
    private int money;
    /**
     * Colour of the "!" markers: 65280 (0x00ff00) after production or transport, 0xffff00 for an
     * upcoming upkeep and 0xff0000 for a shortfall.
     */
    private int alarm;  // 警示颜色
    /**
     * Row building*3+level. Column 0 is worker capacity, 1 is storage capacity, 2 and 3 are the
     * minimum and maximum output per worker, and 4 is the production period in ticks. Example: row
     * 0 (building 0, level 0) takes 3 workers, holds 60 and makes 1..3 per worker every 300 ticks.
     * For the market rows 12..14, column 1 is the store capacity used by isStoreFull. For the
     * house rows 18..20, column 0 is the population limit.
     */
    int[][] buildingStats = {{3, 60, 1, 3, 300}, {6, 120, 1, 5, 250}, {9, 240, 1, 7, 250},
                             {4, 40, 2, 4, 300}, {7, 100, 1, 7, 250}, {10, 160, 2, 9, 200},
                             {4, 80, 1, 4, 300}, {7, 160, 1, 6, 250}, {12, 240, 1, 8, 250},
                             {3, 50, 1, 4, 300}, {6, 100, 1, 6, 300}, {10, 200, 1, 10, 300},
                             {5, 500, 8, 10, 200}, {10, 1000, 10, 15, 150}, {18, 2500, 15, 30, 100},
                             {4, 80, 1, 4, 350}, {8, 160, 1, 6, 300}, {12, 240, 1, 8, 300},
                             {30, 250, 0, 0, 600}, {60, 600, 0, 0, 600}, {99, 1500, 0, 0, 600},
                             {6, 100, 1, 8, 600}, {10, 200, 1, 12, 600}, {15, 250, 1, 14, 600},
                             {4, 80, 1, 3, 300}, {8, 160, 1, 4, 250}, {12, 240, 1, 6, 250}};
    /**
     * Sub-view inside screen 12: 1 town, 2 market stock, 3 trade, 4 game over, 5 building grid for
     * upgrades (also reads the cheat keys), 6 upgrade cost, 7 worker grid, 8 worker assignment, 9
     * building info, 10 town during autosave, 11 building upkeep, 12 upkeep totals. It is -1
     * before a game starts.
     */
    public int gameState;
    /**
     * -1 means no event is pending; 0..4 picks the event that updateEvents applies and the sprite
     * slot 36+eventNum that announces it.
     */
    private int eventNum;
    /**
     * Frames left to draw the autosave marker (slot 31); -1 when idle. drawScreen counts it down
     * and unloads the sprite when it reaches 0.
     */
    private int alertCount;
    /**
     * Eight x/y pairs for the stock grid used in states 2, 3 and 12: cells 0..3 form the left
     * column, 4..6 the right, and cell 7 is money.
     */
    private int[] cursorPositions = {28, 49, 28, 86, 28, 123, 28, 160, 88, 49, 88, 86, 88, 123, 88, 160};
    /**
     * 3x3 grid of x/y pairs used in state 5; cursor n sits in row n/3 and column n%3.
     */
    private int[] marketPositions = {28, 49, 78, 49, 128, 49, 28, 99, 78, 99, 128, 99, 28, 149, 78, 149, 128, 149};
    /**
     * Indexed by building; the same order is used by every per-building array in this class.
     */
    private String[] buildingNames = {"木匠房", "伐木屋", "铁匠铺", "捕鱼场",
            "市  场", "冶炼厂", "民  宅", "农  场", "采石场"};
    /**
     * Titles drawn at the top: 0 upgrade grid, 1 worker grid, 2 market stock, 3 trade, 4 upkeep
     * totals.
     */
    private String[] menuLabels = {"建筑升级", "分配工人", "市场商品",
            "商品交易", "消耗明细"};
    static final int POS_1 = 56;
    static final int POS_2 = 66;
    static final int POS_3 = 56;
    static final int POS_4 = 112;
    static final int baseX = 89;
    static final int baseX2 = 89;
    static final int POS_7 = 89;
    static final int POS_8 = 101;
    static final int POS_9 = 109;
    static final int POS_10 = 66;
    static final int POS_11 = 109;
    static final int POS_12 = 112;
    static final int POS_13 = 49;
    static final int POS_14 = 53;
    static final int POS_15 = 83;
    static final int POS_16 = 53;
    static final int POS_17 = 129;
    static final int POS_18 = 53;
    static final int POS_19 = 155;
    static final int POS_20 = 120;
    static final int POS_21 = 83;
    static final int POS_22 = 120;
    static final int POS_23 = 129;
    static final int POS_24 = 120;
    static final int POS_25 = 155;
    /**
     * Same 3x3 layout as marketPositions; used in states 7 and 8.
     */
    private int[] buildingPositions = {28, 49, 78, 49, 128, 49, 28, 99, 78, 99, 128, 99, 28, 149, 78, 149, 128, 149};
    /**
     * The first three pairs place the level icons in state 6 (only their y is used in state 11).
     * Pairs 3..6 are the y positions of the four cost rows.
     */
    private int[] upgradePositions = {28, 49, 78, 49, 128, 49, 28, 78, 28, 105, 28, 132, 28, 159};
    /**
     * In state 6 this refers to the same array as buildingLevels, not a copy, so level changes
     * show up immediately.
     */
    private int[] shownCounts;
    /**
     * Row building*3+level gives the cost to reach that level; columns 0..6 are goods and 7 is
     * money. Level 0 rows are build costs, because an unbuilt building at -1 looks up row
     * building*3. Example: row 10 (building 3 to level 1) needs 30 of good 0, 30 of good 2, 20 of
     * good 6 and 450 money.
     */
    int[][] upgradeCosts = {{2, 10, 0, 0, 0, 0, 0, 150}, {50, 0, 50, 0, 0, 0, 35, 450}, {120, 0, 120, 0, 0, 0, 75, 1800},
            {0, 0, 0, 0, 0, 0, 0, 100}, {35, 0, 40, 0, 0, 0, 20, 400}, {70, 0, 80, 0, 0, 0, 50, 1200},
            {10, 0, 10, 0, 0, 0, 0, 200}, {75, 0, 75, 0, 0, 0, 55, 850}, {175, 0, 165, 0, 0, 0, 100, 2500},
            {0, 5, 0, 0, 0, 0, 0, 50}, {30, 0, 30, 0, 0, 0, 20, 450}, {80, 0, 60, 0, 0, 0, 40, 1250},
            {0, 0, 0, 0, 0, 0, 0, 0}, {15, 0, 25, 0, 0, 0, 5, 300}, {75, 0, 70, 0, 0, 0, 45, 900},
            {10, 0, 10, 0, 0, 0, 0, 200}, {70, 0, 80, 0, 0, 0, 45, 850}, {130, 0, 120, 0, 0, 0, 85, 2250},
            {0, 0, 0, 0, 0, 0, 0, 0}, {40, 0, 40, 0, 0, 0, 20, 500}, {85, 0, 85, 0, 0, 0, 50, 1000},
            {25, 0, 30, 0, 0, 0, 0, 350}, {75, 0, 85, 0, 0, 0, 45, 1000}, {140, 0, 150, 0, 0, 0, 120, 2500},
            {0, 20, 0, 0, 0, 0, 0, 200}, {60, 0, 60, 0, 0, 0, 30, 550}, {115, 0, 120, 0, 0, 0, 85, 1800}};
    /**
     * Day label drawn in the town view; it is swapped for text 27 while paused.
     */
    public String dateText;
    /**
     * x/y pairs per building sprite slot 0..26; loadBuildingSprites uses them to place each
     * sprite.
     */
    private int[] spritePositions = {103, 112, 91, 106, 97, 104, 31, 143, 20, 138, 74, 134, 142, 90, 140, 88, 138, 92, 72, 129, 73,
            131, 73, 126, 65, 81, 64, 80, 62, 82, 87, 61, 97, 59, 87, 59, 36, 71, 31, 70, 34, 65, 13, 96, 6, 98, 2, 99,
            142, 64, 142, 64, 141, 64};
    private int tradeGoods; // 交易中的商品数量
    private int tradeMoney; // 交易中的金钱
    /**
     * Selected cell. It is 0..8 in the building grids and 0..6 in the stock and trade views. Key
     * handlers also set it to choose the building shown in state 9.
     */
    private int cursorIndex;
    /**
     * When true, render prints each building's number (1..9) over its sprite; set while paused.
     */
    private boolean showIndices;
    /**
     * One row per good 0..6. Buy price is column level*2 and sell price is level*2+1, where level
     * is the market level. Example: good 0 at market level 0 buys for 7 and sells for 3; at level
     * 2 it buys for 9 and sells for 5.
     */
    int[][] priceSteps = {{7, 3, 8, 4, 9, 5}, {5, 2, 6, 3, 7, 4}, {8, 4, 9, 5, 10, 6}, {3, 1, 5, 2, 6, 3}, {4, 2, 6, 3, 7, 4},
            {7, 3, 8, 4, 9, 5}, {15, 9, 17, 11, 20, 14}};
    /**
     * Key order checked in state 5; keySequence counts how many have matched so far.
     */
    private int[] cheatKeys = {KeyCodes.KEY_1, KeyCodes.KEY_9, KeyCodes.KEY_7, KeyCodes.KEY_8, KeyCodes.KEY_0, KeyCodes.KEY_8, KeyCodes.KEY_2, KeyCodes.KEY_1};
    private int keySequence;
    /**
     * Working free-worker count while state 8 is open; it only becomes freeWorkers when the
     * soft-left key commits.
     */
    private int savedWorkers;
    /**
     * Working copy of workers for state 8; slot 6 is overwritten with savedWorkers for display and
     * is left out of every sum.
     */
    private int[] savedWorkerCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per walker: [0] phase (0 idle, 1 going out, 2 paused at end, 3 coming back, 4 paused at
     * start), [1],[2] position, [3] waypoint index, [5] direction 0..3, [6] pause counter, [7]
     * step 0..3 within a stride, [8] frame of slot 41 drawn above it on the way back. Rows 0..2
     * are driven by buildings 1, 5 and 7; row 3 never leaves phase 0.
     */
    private int[][] walkerStates = {{0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 4}, {0, 0, 0, 0, 0, 0, 0, 0, 2},
            {0, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Draw list for drawWalkers: entries 0..8 are buildings and 9..12 are walkers. [0] is the
     * depth key (entries 9..11 get the walker's y each step) and [1] marks an entry as already
     * drawn in the current frame.
     */
    private int[][] walkerPositions = {{84, 0}, {76, 0}, {53, 0}, {102, 0}, {92, 0}, {69, 0}, {109, 0}, {85, 0}, {82, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}};
    static final int SPOT_1 = 130;
    static final int SPOT_2 = 26;
    static final int SPOT_3 = 111;
    static final int SPOT_4 = 156;
    static final int SPOT_5 = 134;
    static final int SPOT_6 = 181;
    static final int SPOT_7 = 9;
    static final int SPOT_8 = 155;
    static final int SPOT_9 = 79;
    static final int SPOT_10 = 141;
    static final int SPOT_11 = 69;
    static final int SPOT_12 = 139;
    static final int SPOT_13 = 69;
    static final int SPOT_14 = 167;
    static final int SPOT_15 = 72;
    static final int SPOT_16 = -100;
    static final int SPOT_17 = -100;
    static final int SPOT_18 = 120;
    static final int SPOT_19 = 43;
    static final int SPOT_20 = 121;
    static final int SPOT_21 = 47;
    static final int SPOT_22 = 3;
    static final int SPOT_23 = 194;
    static final int SPOT_24 = 162;
    static final int SPOT_25 = 194;
    /**
     * Per scenery animation 0..5: [0] phase (0 idle, 1 running, 2 running with slot 41 shown
     * above), [1] phase timer, [2] current frame, [3] frame timer, [4] frame count, [5] frame for
     * slot 41, [6],[7] position, and [8],[9] extra state for animations 2 and 3.
     */
    private int[][] animationStates = {{1, 0, 0, 0, 3, -1, 130, 26}, {0, 0, 0, 0, 2, 3, 111, 156}, {0, 0, 0, 0, 1, 3, 134, 181, 0},
            {0, 0, 0, 0, 2, 1, 155, 79, 155, 79}, {0, 0, 0, 0, 3, -1, 141, 69}, {0, 0, 0, 0, 3, -1, -100, -100}};
    /**
     * Frames left to show the announced event's sprite. It is set to 100 when an event is rolled,
     * counted down per repaint, and at 0 the event sprites are unloaded and it becomes -1.
     */
    private int eventState;
    /**
     * Repaints left to show the "!" marker over each building; render counts them down.
     */
    private int[] alertTimers = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Goods taken from the store per unit made, by building and good column. Example: building 0
     * uses 1 of good 1 per unit; building 2 uses one each of goods 1 and 5. Rows of zeros produce
     * from nothing.
     */
    int[][] resourceRates = {{0, 1, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 1, 0, 0, 0, 1, 0}, {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}, {0, 1, 0, 0, 1, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};
    /**
     * Ticks since each building last produced or transported, compared with buildingStats column
     * 4.
     */
    private int[] productionTimers = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Ticks since each building last paid upkeep, compared with buildingCosts column 8.
     */
    private int[] upkeepTimers = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Ticks until sound 1 is replayed after a warning sound; -1 means nothing is queued.
     */
    private int soundTimer;
    /**
     * While positive, updateGame skips production, walkers and animations and only counts this
     * down; event 2 sets it to 300.
     */
    private int stallTicks;
    /**
     * Waypoint x/y pairs for walkers 0..2; a walker starts at the first pair and turns back at the
     * last.
     */
    private int[][] walkerPaths = {{31, 166, 12, 155, 0, 150}, {111, 81, 123, 86, 67, 113, 13, 82}, {31, 121, 20, 129, 2, 129},
            {0, 0}};
    static final int ROW_LIMIT = 12;
    private int highScore;
    /**
     * Screens to return to; handleCommand pushes one on a 0x400 command and pops one on back.
     */
    private Vector returnStack;
    /**
     * Remembered list selection per screen, each packed as value | screen<<8.
     */
    private Vector itemStack;
    /**
     * Per direction 0..3, four (dx,dy) steps that make one stride. Direction 0 moves right and
     * down, 1 left and down, 2 right and up, 3 left and up, matching how updateWalkers picks it
     * from the signs of the offset.
     */
    private byte[][] walkSteps = {{2, 0, -1, 2, 4, 0, 1, 1}, {-2, 0, 1, 2, -4, 0, -1, 1}, {1, -1, 1, -1, 2, -1, 2, 0},
            {-1, -1, -1, -1, -2, -1, -2, 0}};
    /**
     * Whether ByteStorage1 exists; it decides if the menu offers "continue" and is cleared when
     * the game is lost.
     */
    private boolean hasSaveData;
    /**
     * Entry word of the last screenTable match. Bits 0..3 are the entry kind, and bits 4..7 == 1
     * asks showScreen to restore a list selection.
     */
    private int menuFlags;
    // 每屏的定义：两个int一组
    private int[] screenTable = {49152032, 1025, 81920064, 1026, 274, 4, -16481771, 1028, -16514523, 1028, -16694923, 1028,
            -16678491, 1028, -16662187, 1028, -16646139, 2052, -16760347, 4, 369, 5, 16842819, 1029, 33734739, 1029, 81,
            11, -16777179, 11, 33686131, 11, 16859539, 1035, 6706, 6, -16776699, 6, -16776827, 6, -16776619, 6,
            -16777163, 6, 16842819, 1030, 337, 7, -16776859, 7, 16842819, 1031, 589830, 8, 0, 4108, 481, 13, -16776715,
            13, 16941683, 13, -972930669, 13, 481, 15, -16777179, 15, 197235, 15, -956071533, 15, 0, 4110, 8722, 16,
            -16564091, 16, -16564059, 16, -16564027, 16, -16563995, 16, -16563963, 16, -16563931, 16, 16842819, 1040,
            545, 17, 17039427, 1041, 33735267, 17, 545, 18, -16776651, 18, 17039763, 1042, 33587827, 18};
    /**
     * When set on the game screen after the first run, updateGame shows the paused view instead of
     * advancing.
     */
    public boolean pendingRedraw;
    /**
     * Lets the first pendingRedraw after a (re)start be consumed without pausing.
     */
    private boolean firstRun;
    /**
     * Set while a state switch or autosave runs; handleKeyPress ignores keys meanwhile.
     */
    public boolean busy;
    public boolean restarting;
    /**
     * Marks the game canvas for release: showScreen drops it when screen 4 or 17 is shown, so the
     * next game creates a fresh canvas and poller.
     */
    private boolean saveDirty;
    /**
     * Cleared by every playSound; if still set when the town view is entered, sound 1 is started.
     */
    public boolean redrawPending;
    /**
     * Good columns shown in the cost list of states 6 and 11, filled by drawScreen and read by
     * render; -1 ends the list.
     */
    private int[] shownSlots;
    /**
     * Upkeep per building level: row building*3+level, columns 0..6 goods, 7 money, 8 period in
     * ticks. Example: building 0 at level 0 pays 1 of good 1 and 5 money every 1000 ticks.
     * enterGameState sums the first eight columns for the totals view.
     */
    int[][] buildingCosts = {{0, 1, 0, 0, 0, 0, 0, 5, 1000}, {5, 0, 5, 0, 0, 0, 1, 50, 1000}, {12, 0, 12, 0, 0, 0, 5, 130, 1000},
            {0, 0, 0, 0, 0, 0, 0, 5, 1000}, {0, 0, 3, 0, 0, 0, 1, 30, 1000}, {5, 0, 9, 0, 0, 0, 6, 130, 1000},
            {1, 0, 0, 0, 0, 0, 0, 10, 1000}, {5, 0, 0, 0, 0, 0, 2, 75, 1000}, {15, 0, 13, 0, 0, 0, 8, 220, 1000},
            {0, 1, 0, 0, 0, 0, 0, 5, 1000}, {0, 0, 2, 0, 0, 0, 1, 30, 1000}, {4, 0, 4, 0, 0, 0, 4, 100, 1000},
            {0, 0, 0, 0, 0, 0, 0, 0, 1000}, {0, 0, 1, 0, 0, 0, 1, 15, 1000}, {0, 0, 2, 0, 0, 0, 2, 40, 1000},
            {1, 0, 0, 0, 0, 0, 0, 10, 1000}, {5, 0, 4, 0, 0, 0, 2, 55, 1000}, {14, 0, 12, 0, 0, 0, 8, 200, 1000},
            {0, 0, 0, 0, 0, 0, 0, 0, 1000}, {0, 0, 1, 0, 0, 0, 1, 25, 1000}, {0, 0, 2, 0, 0, 0, 2, 50, 1000},
            {1, 0, 1, 0, 0, 0, 0, 10, 1000}, {6, 0, 6, 0, 0, 0, 2, 60, 1000}, {15, 0, 10, 0, 0, 0, 15, 200, 1000},
            {0, 1, 0, 0, 0, 0, 0, 10, 1000}, {0, 0, 3, 0, 0, 0, 2, 50, 1000}, {0, 0, 8, 0, 0, 0, 8, 130, 1000}};
    /**
     * Charged per hire in state 8 and refunded on unhire: 1 of good 3 and 10 money.
     */
    int[] hireCost = {0, 0, 0, 1, 0, 0, 0, 10}; // 雇佣一个工人的花费
    /**
     * Ticks spent on the game-over view; a key press returns to the menu only after 50.
     */
    private int idleTicks;
    /**
     * Units the trade has added to the store so far, passed to isStoreFull before buying more.
     */
    private int pendingDelta;
    /**
     * Ticks since the last event was resolved or skipped.
     */
    private int eventTick;
    /**
     * Tick at which the pending event fires; the roll for it happens 50 ticks earlier.
     */
    private int nextEventTick;
    /**
     * Event difficulty 0..2; it raises the chance of an event and shortens the gap between events.
     */
    private int eventLevel;
    private int unusedLevel;
    /**
     * Eight columns: goods 0..6 and money at 7.
     */
    private int[] upkeepTotals = {0, 0, 0, 0, 0, 0, 0, 0}; // 消耗明细
    /**
     * Store and money (at [7]) as they will be after the worker assignment is committed; hiring
     * costs are taken from this copy, not from the store.
     */
    private int[] backupResources;
    private int unusedIndex;
    /**
     * Cleared before starting or resuming a game; not read in this class.
     */
    public boolean showTips;
    private int unusedInt;
    private boolean unusedFlag;
    /**
     * Last displayable passed to the display by showScreen.
     */
    private Displayable currentDisplayable;
    private static final int STEP_0 = 0;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int initState = 4;
    private static final int STEP_5 = 5;
    private static final int STEP_6 = 6;
    private static final int STEP_7 = 7;

    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;
    private static final int MODE_5 = 5;
    private static final int MODE_6 = 6;
    private static final int MODE_7 = 7;
    private static final int MODE_8 = 8;
    private static final int CODE_0 = 0;
    private static final int CODE_1 = 1;
    private static final int CODE_2 = 2;
    private static final int CODE_3 = 3;
    private static final int CODE_4 = 4;
    private static final int CODE_5 = 5;
    private static final int CODE_6 = 6;
    private static final int CODE_7 = 7;
    private static final int CODE_8 = 8;
    private static final int CODE_9 = 9;
    private static final int CODE_10 = 10;
    private static final int CODE_11 = 11;
    private static final int CODE_12 = 12;
    private static final int CODE_13 = 13;
    private static final int CODE_14 = 14;
    private static final int CODE_15 = 15;
    private static final int CODE_16 = 16;
    private static final int CODE_17 = 17;
    private static final int CODE_18 = 18;
    private static final int CODE_19 = 19;
    private static final int CODE_20 = 20;
    private static final int CODE_21 = 21;
    private static final int CODE_22 = 22;
    private static final int CODE_23 = 23;
    private static final int CODE_24 = 24;
    private static final int CODE_25 = 25;
    private static final int CODE_26 = 26;
    private static final int CODE_27 = 27;
    private static final int CODE_28 = 28;
    private static final int CODE_29 = 29;
    private static final int CODE_30 = 30;
    private static final int CODE_31 = 31;
    private static final int CODE_32 = 32;
    private static final int CODE_33 = 33;
    private static final int CODE_34 = 34;
    private static final int CODE_35 = 35;
    private static final int CODE_36 = 36;
    private static final int CODE_37 = 37;
    private static final int CODE_38 = 38;
    private static final int unusedSlot = 39;
    private static final int CODE_40 = 40;
    private static final int CODE_41 = 41;
    private static final int CODE_42 = 42;
    private static final int CODE_43 = 43;
    private static final int CODE_44 = 44;
    private static final int CODE_45 = 45;
    private static final int CODE_46 = 46;
    private static final int CODE_47 = 47;
    private static final int CODE_48 = 48;
    private static final int CODE_49 = 49;
    private static final int CODE_50 = 50;

    /**
     * Sets defaults, applies the saved backlight setting, builds the off-screen buffer and loads
     * the high score. No game state exists until resetGame runs.
     */
    public MainApp() {
        firstRun = true;
        this.busy = false;
        restarting = false;
        saveDirty = false;
        showIndices = false;
        hasSaveData = false;
        continued = false;
        redrawPending = false;
        buildingLevels = new int[9];
        shownCounts = new int[9];
        shownSlots = new int[4];
        stallTicks = 0;
        // Small system font used for all HUD text and for the guide.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        eventTick = 0;
        nextEventTick = 0;
        eventState = 0;
        eventNum = -1;
        eventLevel = 0;
        selectedMenu = 0;
        showTips = false;
        alarm = 0;
        soundTimer = -1;
        alertCount = -1;
        highScore = 0;
        keySequence = 0;
        currentScreen = -1;
        gameState = -1;
        returnStack = new Vector();
        itemStack = new Vector();
        sprites = new Sprite[51];
        // Missing settings read as all true, so a first run has every switch on.
        settings = readBooleans(1, 4);
        soundPlayer = new SoundPlayer();

        // The same switch is applied again when leaving the settings screen in flushState;
        // failures of the device call are ignored.
        if (settings[1]) {
            try {
                DeviceControl.setLights(0, 100);// 设置屏灯亮度
            } catch (Exception e) {
            }
        } else {
            try {
                DeviceControl.setLights(0, 0);
            } catch (Exception e) {
            }
        }

        try {
            // The buffer has the screen size so drawScreen can draw at absolute coordinates and
            // render can copy it with one drawImage.
            backImage = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        } catch (Exception e) {
        }
        backBuffer = backImage.getGraphics();
        // Seeded from the clock, so event and production rolls differ between runs.
        random = new Random(System.currentTimeMillis()); // 随机数种子

        dateText = MainApp.getText(7);

        // Opened without create, so it throws when no save exists; the catch turns that into
        // hasSaveData = false.
        try {
            RecordStore store = RecordStore.openRecordStore("ByteStorage1", false);
            if (store != null) {
                store.closeRecordStore();
                hasSaveData = true;
            }
        } catch (Exception e) {
            hasSaveData = false;
        }
        // The high score is four bytes, low byte first. (b + 256) % 256 turns a signed byte into
        // 0..255; example: bytes {0xE8, 0x03, 0, 0} give 1000. A failed read returns one byte, so
        // the length check falls to 0.
        byte[] recordData = readRecord(2);
        if (recordData.length >= 3) {
            highScore = (recordData[3] + 256) % 256 << 24 | (recordData[2] + 256) % 256 << 16
                    | (recordData[1] + 256) % 256 << 8 | (recordData[0] + 256) % 256;
        } else {
            highScore = 0;
        }
    }

    /**
     * Called again when the MIDlet resumes; the existing splash shows that the app has already
     * started.
     */
    protected void startApp() {
        if (splash != null) // 暂停后恢复：留在当前画面
            return;
        splash = new LogoCanvas();
        splash.start(this);
    }

    /**
     * flushState runs for the screen being left before the menu appears; the title canvas is
     * dropped so its resources can be reclaimed.
     */
    public void releaseResources() {
        flushState();
        showMenu();
        titleScreen = null;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Linear search over the packed entries, comparing the key stored in the bits above the low
     * eight; returns -1 when the screen has no entry.
     */
    private int findEntry(int _key) {
        for (int i = 0; i < itemStack.size(); i++) {
            if (((Integer) itemStack.elementAt(i)).intValue() >>> 8 == _key)
                return i;
        }

        return -1;
    }

    // 记住某屏列表的选中项
    private void setEntry(int _key, int _value) {
        // The value must fit in 8 bits because getEntry masks with 0xff. Example: screen 12 with
        // value 3 packs to 3 | 12<<8 = 3075. An existing entry for the key is replaced, so each
        // key appears once.
        int entry = _value | _key << 8;
        int index = findEntry(_key);
        if (index == -1)
            itemStack.addElement(new Integer(entry));
        else
            itemStack.setElementAt(new Integer(entry), index);
    }

    /**
     * Returns 0 when nothing is stored, so an unvisited list starts at its first item.
     */
    private int getEntry(int screen) {
        int entryIndex = findEntry(screen);
        if (entryIndex == -1)
            return 0;
        return ((Integer) itemStack.elementAt(entryIndex)).intValue() & 0xff;
    }

    /**
     * Each push should be matched by one popReturn from the back command.
     */
    public void pushReturn(int screen) {
        returnStack.addElement(new Integer(screen));
    }

    /**
     * The stack must not be empty, because Vector.lastElement throws on an empty vector.
     */
    private int popReturn() {
        int screen = ((Integer) returnStack.lastElement()).intValue();
        returnStack.removeElementAt(returnStack.size() - 1);
        return screen;
    }

    // 切状态
    public void setGameState(int state) {
        // busy stops key input and clearing dirty pauses the canvas while leaveState releases the
        // old view's sprites and enterGameState loads the new ones. Without this order a repaint
        // could see half-loaded sprites.
        busy = true;
        if (gameCanvas != null)
            gameCanvas.dirty = false;

        leaveState();
        this.gameState = state;
        enterGameState();
        if (gameCanvas != null)
            gameCanvas.dirty = true;
        busy = false;
    }

    // 切窗口
    public void changeScreen(int screen) {
        // flushState must run before currentScreen changes, because it cleans up based on the
        // screen being left.
        flushState();
        this.currentScreen = screen;
        showScreen();
    }

    /**
     * selectedIndex is set to the screen number, and the title and text are cleared after
     * showScreen so later screen changes show no alert.
     */
    public void showAlert(int screen, String title, String text, boolean flag) {
        flushState();
        this.alertTitle = title;
        this.alertText = text;
        this.alertFlag = flag;
        selectedIndex = screen;
        currentScreen = screen;
        showScreen();
        this.alertTitle = null;
        this.alertText = null;
    }

    /**
     * Scans every (entry, info) pair in screenTable. A pair matches when info's low 10 bits equal
     * the screen. Kind 0 (entry bits 0..3) builds a GameCanvas from entry>>>14 and a value
     * combining info bits 10..13 with entry bits 4..13. Kinds 1 and 2 only record menuFlags. Only
     * kind 0 returns a displayable; the others give null. With several matches, the last one
     * decides menuFlags.
     */
    private Displayable createDisplayable(int screen) {
        GameCanvas canvas = null;

        for (int k = 0; k < screenTable.length; k += 2) {
            int entry = screenTable[k];
            int info = screenTable[k + 1];
            if (screen != (info & 0x3ff))
                continue;
            switch (entry & 0xf) {
                case 0:
                    // A later kind-0 match replaces the canvas made by an earlier one.
                    canvas = new GameCanvas(this, entry >>> 14, info & 0x3c00 | entry >> 4 & 0x3ff);
                    menuFlags = entry;
                    break;

                case 1:
                    menuFlags = entry;
                    break;

                case 2:
                    int listMode;
                    switch (entry >> 4 & 0xf) {
                        case 1:
                            listMode = 3;
                            break;
                        case 3:
                            listMode = 2;
                            break;
                        default:
                            listMode = 0;
                            break;
                    }
                    menuFlags = entry;
                    break;

                default:
                    break;
            }
        }

        return canvas;
    }

    /**
     * Shows the screen's displayable without flushState, the return stack or the special cases in
     * showScreen.
     */
    private void setDisplay(int screen) {
        Display.getDisplay(this).setCurrent(createDisplayable(screen));
    }

    /**
     * Builds the displayable for currentScreen, runs the per-screen setup, restores any remembered
     * list selection, then shows it behind an optional alert. The game screen 12 is not built here
     * from the table; case 12 reuses gameCanvas.
     */
    private void showScreen() {
        Displayable displayable = null;
        Thread thread = null;
        // The alert path always switches to wait screen 14, whatever screen was asked for, and
        // queues a GameStartThread to start once the wait screen is visible.
        if (alertFlag) {
            thread = new GameStartThread(this);
            currentScreen = 14;
            displayable = createDisplayable(currentScreen);
            ((GameCanvas) displayable).startRedraw(false, true);
        } else if (currentScreen != 12) {
            displayable = createDisplayable(currentScreen);
        }

        // Per-screen setup runs after the displayable exists; cases 1, 2 and 12 need it to start
        // redrawing.
        switch (currentScreen) {
            case 1:
                playSound(0);
                ((GameCanvas) displayable).startRedraw(true, true);
                break;

            case 2:
                ((GameCanvas) displayable).startRedraw(true, true);
                break;

            // After a save or quit, the game canvas is stopped and dropped so the next game builds
            // a new one. The menu is then shown by showMenu, not by the table.
            case 4:
                if (saveDirty) {
                    saveDirty = false;
                    gameCanvas.repeating = false;
                    gameCanvas.dirty = false;
                    gameCanvas = null;
                }
                showMenu();
                break;

            // The canvas and its poller thread are created only once; later visits just resume it
            // by setting dirty. That avoids a second poller driving updateGame twice per tick.
            case 12:
                if (gameCanvas == null) {
                    gameCanvas = (GameCanvas) createDisplayable(currentScreen);
                    startPoller();
                    gameCanvas.startRedraw(true, true);
                } else {
                    pendingRedraw = false;
                    gameCanvas.dirty = true;
                }

                playSound(1);
                pendingRedraw = false;
                dateText = MainApp.getText(7);
                showIndices = false;
                setGameState(1);
                displayable = gameCanvas;
                break;

            // Score is computed from the current town. Only a new best is written (4 bytes, low
            // byte first, record 2), then the save question and score are shown. The case then
            // falls into case 15 to stop sound 1.
            case 13: {
                int score = calcScore();
                String s = MainApp.getText(29) + " " + score + "\n";
                if (score > highScore) {
                    highScore = score;
                    byte[] byteArray = new byte[4];
                    byteArray[0] = (byte) (highScore & 0xff);
                    byteArray[1] = (byte) ((highScore >>> 8) & 0xff);
                    byteArray[2] = (byte) ((highScore >>> 16) & 0xff);
                    byteArray[3] = (byte) ((highScore >>> 24) & 0xff);
                    writeRecord(byteArray, 2);
                }
                InfoCanvas infoCanvas2 = new InfoCanvas(this);
                infoCanvas2.mode = 31;
                infoCanvas2.pager.text = MainApp.getText(31) + "\n" + s;
                infoCanvas2.show();
            }
            // 继续执行 case 15

            case 15:
                if (soundPlayer != null)
                    soundPlayer.stop(1);
                break;

            case 17:
                switch (selectedMenu) {
                    default:
                        if (saveDirty) {
                            pendingRedraw = false;
                            dateText = MainApp.getText(7);
                            saveDirty = false;
                            gameCanvas.repeating = false;
                            gameCanvas.dirty = false;
                            gameCanvas = null;
                        }
                        break;
                }
                break;

            default:
                break;
        }

        // Only a List whose menuFlags bits 4..7 equal 1 gets its remembered index. An index past
        // the end is clamped to the last item; setSelectedIndex errors are ignored.
        if (displayable != null) {
            if (displayable instanceof List && (menuFlags >> 4 & 0xf) == 1 && ((List) displayable).size() > 0) {
                int k = getEntry(currentScreen);

                if (k >= ((List) displayable).size()) {
                    k = ((List) displayable).size() - 1;
                }

                try {
                    ((List) displayable).setSelectedIndex(k, true);
                } catch (Exception e) {
                }
            }

            // The alert is shown first and the target displayable follows when it is dismissed.
            if (alertTitle != null && alertText != null) {
                Alert alert = new Alert(alertTitle);
                alert.setString(alertText);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(this).setCurrent(alert, displayable);
            } else {
                Display.getDisplay(this).setCurrent(displayable);
            }
            currentDisplayable = displayable;
        }

        // Started last so the wait screen is already current when the thread begins.
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * Cleans up for the screen being left: releases splash images or sprites, or, when leaving
     * settings screen 6, applies and saves the settings.
     */
    private void flushState() {
        switch (currentScreen) {
            case 1:
                splashImage = null;
                break;

            case 2:
                clearSprites();
                break;

            case 6:
                if (settings[1]) {
                    try {
                        DeviceControl.setLights(0, 100);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DeviceControl.setLights(0, 0);
                    } catch (Exception e) {
                    }
                }
                // Switching sound off stops all five players at once.
                if (!settings[0]) {
                    for (int i = 0; i < 5; i++) {
                        if (soundPlayer != null)
                            soundPlayer.stop(i);
                    }
                }
                // Settings are stored as soon as the settings screen is left, so they survive an
                // exit.
                writeBooleans(settings, 1);
                break;

            default:
                break;
        }

        // Every kind reaches the default case, so this has no effect.
        switch (menuFlags & 0xf) {
            default:
                break;
        }
    }

    /**
     * Command bits: 0x400 pushes the current screen and opens the screen in the low 10 bits; 0x800
     * only replaces the displayable; otherwise the low 10 bits pick an action. Example: 0x40C
     * (1036) remembers the current screen and opens screen 12.
     */
    public void handleCommand(int command, boolean flag) {
        System.out.println("command=" + command + ",flag=" + flag);

        // Return early so the action switch below does not also interpret the screen number.
        if ((command & 0x400) != 0) { // 记下返回屏并切屏
            pushReturn(currentScreen);
            changeScreen(command & 0x3ff);
            return;
        }
        if ((command & 0x800) != 0) { // 只切换显示
            setDisplay(command & 0x3ff);
            return;
        }
        // Back clears the selection remembered for the current screen and bits 4..7 of menuFlags
        // before returning to the pushed screen.
        if (flag && command == 6) { //  回退
            setEntry(currentScreen, 0);
            menuFlags &= ~0xf0;
            changeScreen(popReturn());
            return;
        }
        switch (command & 0x3ff) {
            case 1:  // 退出游戏
                destroyApp(true);
                break;

            // Both new game and continue go through the wait screen. continued tells resetGame
            // whether to load the save.
            case 2: // 新游戏
                continued = false;
                showAlert(12, null, null, true);
                break;

            case 5: // 继续游戏
                continued = true;
                showAlert(12, null, null, true);
                break;

            // Writes a zero high score in the same 4-byte format as showScreen case 13, then opens
            // screen 5.
            case 8: { // 清空最高分
                highScore = 0;
                byte[] byte2Array = new byte[4];
                byte2Array[0] = (byte) (highScore & 0xff);
                byte2Array[1] = (byte) ((highScore >>> 8) & 0xff);
                byte2Array[2] = (byte) ((highScore >>> 16) & 0xff);
                byte2Array[3] = (byte) ((highScore >>> 24) & 0xff);
                writeRecord(byte2Array, 2);
                changeScreen(5);
                break;
            }

            // Saves the full 116-byte state as record 1, then falls into the quit path so the game
            // is torn down the same way as without saving.
            case 10: // 保存游戏
                writeRecord(saveState(), 1);
                hasSaveData = true;
                // 继续执行

            case 9:
            // clearSaveState resets the town in memory but keeps the stored save; saveDirty makes
            // the target screen release the game canvas.
            case 12:
                clearSaveState();
                saveDirty = true;
                if ((command & 0x3ff) == 12)
                    changeScreen(16);
                else
                    changeScreen(4);
                break;

            // Used by the menu's new-game item; it also clears showTips.
            case 11:
                continued = false;
                showTips = false;
                showAlert(12, null, null, true);
                break;

            // Opens screen 17, where showScreen drops the canvas if saveDirty is set.
            case 13:
                changeScreen(17);
                break;

            // Resumes the running game: the canvas is marked running before screen 12 is shown
            // again.
            case 14:
                showTips = false;
                gameCanvas.dirty = true;
                changeScreen(12);
                break;

            default:
                break;
        }
    }

    /**
     * Loads or resets what the new gameState needs. loadSprite returns a cached sprite when the
     * slot is filled, so calling this again (as the upgrade view does) only loads what is missing.
     */
    private void enterGameState() {
        switch (gameState) {
            // Town view: drops the icon sprites used by the menus, then loads the background, the
            // sprite for each building's current level and the walker and animation sprites.
            case 1:
                unloadSprite(32);
                unloadSprite(33);
                unloadSprite(34);
                unloadSprite(35);
                unloadSprite(29);
                unloadSprite(28);
                sprites[27] = loadSprite(27, 1);
                loadBuildingSprites(buildingLevels);
                sprites[31] = loadSprite(31, 1);
                sprites[42] = loadSprite(42, 16);
                sprites[41] = loadSprite(41, 5);
                sprites[45] = loadSprite(45, 1);
                sprites[46] = loadSprite(46, 2);
                cursorIndex = 0;
                // Some playSound call clears redrawPending, so sound 1 starts here only if none
                // has run since the flag was set.
                if (redrawPending)
                    playSound(1);
                break;

            // Upkeep totals: for each column, the sum of the current-level upkeep of every built
            // building. Example at a new game: only the market and house exist, both level 0 with
            // zero upkeep, so totals are 0 except food (column 3), which gets one per worker: 1
            // assigned + 1 free = 2.
            case 12:
                for (int j = 0; j < upkeepTotals.length; j++)
                    upkeepTotals[j] = 0;

                for (int k = 0; k < upkeepTotals.length; k++) {
                    for (int l = 0; l < buildingLevels.length; l++) {
                        if (buildingLevels[l] > -1) {
                            int row = l * 3 + buildingLevels[l];
                            upkeepTotals[k] += buildingCosts[row][k];
                        }
                    }
                }

                // Column 3 is the good that payUpkeep takes one unit of per worker for the house.
                upkeepTotals[3] += totalWorkers();
                // 继续执行 case 2

            case 2:
                // The totals view falls through into the market view's sprite loading, since both
                // draw the same stock grid.
                sprites[28] = loadSprite(28, 8);
                sprites[32] = loadSprite(32, 1);
                sprites[33] = loadSprite(33, 1);
                pendingDelta = 0;
                break;

            // Trade starts from the current money and stock of the selected good; keys change only
            // these working values until the soft-left key commits them.
            case 3:
                tradeMoney = money;
                tradeGoods = resourceAmounts[4][cursorIndex];
                sprites[34] = loadSprite(34, 1);
                sprites[35] = loadSprite(35, 1);
                sprites[32] = loadSprite(32, 1);
                sprites[33] = loadSprite(33, 1);
                break;

            // Losing deletes the stored save so the lost game cannot be continued, and the menu
            // drops its continue item.
            case 4:
                hasSaveData = false;
                deleteSave();
                saveDirty = true;
                idleTicks = 0;
                break;

            case 5:
                keySequence = 0;
                sprites[29] = loadSprite(29, 9);
                sprites[32] = loadSprite(32, 1);
                sprites[33] = loadSprite(33, 1);
                break;

            // shownCounts now shares buildingLevels, so an upgrade made in this view shows at
            // once. The case falls into 11 to load the shared cost-view sprites.
            case 6:
                shownCounts = buildingLevels;
                sprites[32] = loadSprite(32, 1);
                // 继续执行 case 11
            case 11:
                sprites[29] = loadSprite(29, 9);
                sprites[30] = loadSprite(30, 9);
                sprites[28] = loadSprite(28, 8);
                sprites[33] = loadSprite(33, 1);

                // -1 everywhere makes render stop at the first slot that drawScreen did not fill.
                for (int i = 0; i < shownSlots.length; i++)
                    shownSlots[i] = -1;

                break;

            case 7:
                sprites[29] = loadSprite(29, 9);
                sprites[32] = loadSprite(32, 1);
                sprites[33] = loadSprite(33, 1);
                break;

            // Worker assignment works on copies: counts, free workers and the store plus money
            // (money in backupResources[7]). Cancel discards them and commit copies them back.
            case 8:
                sprites[34] = loadSprite(34, 1);
                sprites[35] = loadSprite(35, 1);
                sprites[32] = loadSprite(32, 1);
                sprites[33] = loadSprite(33, 1);
                savedWorkerCounts = new int[workers.length];
                System.arraycopy(workers, 0, savedWorkerCounts, 0, savedWorkerCounts.length);
                savedWorkers = freeWorkers;
                backupResources = new int[resourceAmounts[4].length];
                for (int i = 0; i < backupResources.length; i++)
                    backupResources[i] = resourceAmounts[4][i];

                backupResources[7] = money;
                break;

            case 9:
                sprites[28] = loadSprite(28, 8);
                sprites[29] = loadSprite(29, 9);
                sprites[33] = loadSprite(33, 1);
                sprites[45] = loadSprite(45, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Leaving the town unloads building and animation sprites; leaving the upgrade view unloads
     * the icon sheet in slot 28.
     */
    private void leaveState() {
        switch (gameState) {
            case 1:
                unloadAllSprites();
                break;

            case 6:
                unloadSprite(28);
                break;

            default:
                break;
        }
    }

    /**
     * One game tick, doing work only on screen 12. The town view runs the full simulation; the
     * game-over view only counts idle ticks.
     */
    public void updateGame() {
        switch (currentScreen) {
            case 12:
                switch (gameState) {
                    case 1:
                        // A pause request after the first run shows the paused label and building
                        // numbers and returns without advancing anything.
                        if (pendingRedraw) {
                            if (!firstRun) {
                                dateText = MainApp.getText(27);
                                showIndices = true;
                                gameCanvas.dirty = false;
                                gameCanvas.repaint();
                                gameCanvas.serviceRepaints();
                                return;
                            }
                            firstRun = false;
                            pendingRedraw = false;
                        }
                        // Counts down the gap after a warning sound, then restarts sound 1 once
                        // and sets the timer back to -1.
                        if (soundTimer > 0) {
                            soundTimer--;
                        } else if (soundTimer == 0) {
                            soundTimer = -1;
                            playSound(1);
                        }
                        // A stall event freezes production, transport and animation, but timers,
                        // upkeep and events still advance below.
                        if (stallTicks <= 0) {
                            updateResources();
                            updateWalkers();
                            animateWalkers();
                        } else {
                            stallTicks--;
                        }

                        // Upkeep, events and autosave run every tick, even during a stall.
                        updateTimers();
                        updateEvents();
                        checkAutoSave();
                        return;

                    case 4:
                        idleTicks++;
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

    // 交易界面按住键时每次以10为单位增减
    public void handleRepeat(int keyCode) {
        // Holding a key in the trade view moves 10 units at a time; when a 10-unit step is not
        // possible it falls back to a single step through handleKeyPress. Other states ignore
        // repeats except the worker view.
        if (currentScreen == 12 && gameState == 3) {
            switch (keyCode) {
                case KeyCodes.KEY_DOWN:
                case KeyCodes.KEY_8: {
                    // Selling 10 earns ten times the sell price. Example: good 0 at market level 0
                    // gives 3*10 = 30 money. At least 11 units must be held and the result must
                    // stay below 10000.
                    int j = priceSteps[cursorIndex][buildingLevels[4] * 2 + 1] * 10;
                    pendingDelta = tradeGoods - resourceAmounts[4][cursorIndex] + 10;
                    if (tradeGoods > 10 && tradeMoney + j < 10000) {
                        tradeMoney += j;
                        tradeGoods -= 10;
                        break;
                    }
                    handleKeyPress(keyCode);
                    break;
                }

                case KeyCodes.KEY_UP:
                case KeyCodes.KEY_2: {
                    // Buying 10 costs ten times the buy price (good 0 at market level 0: 70).
                    // pendingDelta includes the 10 new units so the capacity check covers the
                    // whole batch.
                    int i = priceSteps[cursorIndex][buildingLevels[4] * 2] * 10;
                    pendingDelta = tradeGoods - resourceAmounts[4][cursorIndex] + 10;
                    if (tradeMoney >= i && !isStoreFull(pendingDelta)) {
                        tradeMoney -= i;
                        tradeGoods += 10;
                        break;
                    }
                    handleKeyPress(keyCode);
                    break;
                }

                default:
                    break;
            }
            return;
        }
        // In worker assignment a held key repeats the single step.
        if (gameState == 8) {
            handleKeyPress(keyCode);
        }
    }

    /**
     * Routes a key press. The guide overlay takes every key while shown; otherwise keys are
     * ignored off screen 12 or while busy, and the first key on a paused game only resumes it.
     */
    public void handleKeyPress(int keyCode) {
        // Soft keys close the guide; up and down page through it, repainting only when the page
        // changes.
        if (tipsShowing && tipsPager != null) {
            switch (keyCode) {
                case KeyCodes.KEY_SOFT_RIGHT:
                case KeyCodes.KEY_SOFT_LEFT: // 软键，关闭新手指南
                    tipsShowing = false;
                    gameCanvas.repaint();
                    break;
                case KeyCodes.KEY_DOWN: // 下一页
                    if (tipsPager.nextPage()) {
                        gameCanvas.repaint();
                    }
                    break;
                case KeyCodes.KEY_UP: // 上一页
                    if (tipsPager.prevPage()) {
                        gameCanvas.repaint();
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        if (currentScreen != 12) {
            return;
        }
        if (busy) {
            return;
        }
        // dirty false means paused: this key restores the day label, hides the numbers, resumes
        // and restarts sound 1, and is not used for anything else.
        if (!gameCanvas.dirty) {
            dateText = MainApp.getText(7);
            showIndices = false;
            gameCanvas.dirty = true;
            pendingRedraw = false;
            playSound(1);
            return;
        }

        // States 5 and 7 end with break instead of return, so their keys also reach the shared 3x3
        // grid navigation after this switch.
        switch (gameState) {
            case 1: // 小镇主画面
                switch (keyCode) {
                    // Leaving the town pauses the canvas and opens screen 13 (score and save
                    // question).
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT:
                        gameCanvas.dirty = false;
                        changeScreen(13);
                        return;

                    case KeyCodes.KEY_SOFT_LEFT: // 建筑升级
                        setGameState(5);
                        break;

                    // Pausing shows the building numbers so the digit keys can be matched to
                    // buildings; sound 1 stops until the game resumes.
                    case KeyCodes.KEY_POUND: // 暂停并显示建筑编号
                        dateText = MainApp.getText(27);
                        showIndices = true;
                        gameCanvas.dirty = false;
                        pendingRedraw = false;
                        gameCanvas.repaint();
                        if (soundPlayer != null) {
                            soundPlayer.stop(1);
                        }
                        break;

                    case KeyCodes.KEY_0: // 消耗明细
                        setGameState(12);
                        break;

                    // Digit n opens the info view for building n-1, but only when it is built.
                    // Keys 5 and 7 open the market and worker views instead, and building 6 has no
                    // key.
                    case KeyCodes.KEY_1:
                        if (buildingLevels[0] > -1) {
                            cursorIndex = 0;
                            setGameState(9);
                        }
                        break;

                    case KeyCodes.KEY_2:
                        if (buildingLevels[1] > -1) {
                            cursorIndex = 1;
                            setGameState(9);
                        }
                        break;

                    case KeyCodes.KEY_3:
                        if (buildingLevels[2] > -1) {
                            cursorIndex = 2;
                            setGameState(9);
                        }
                        break;

                    case KeyCodes.KEY_4:
                        if (buildingLevels[3] > -1) {
                            cursorIndex = 3;
                            setGameState(9);
                        }
                        break;

                    // The market needs no built check, since resetFields starts it at level 0.
                    case KeyCodes.KEY_5: // 市场
                        setGameState(2);
                        break;

                    case KeyCodes.KEY_6:
                        if (buildingLevels[5] > -1) {
                            cursorIndex = 5;
                            setGameState(9);
                        }
                        break;

                    case KeyCodes.KEY_7: // 分配工人
                        setGameState(7);
                        break;

                    case KeyCodes.KEY_8:
                        if (buildingLevels[7] > -1) {
                            cursorIndex = 7;
                            setGameState(9);
                        }
                        break;

                    case KeyCodes.KEY_9:
                        if (buildingLevels[8] > -1) {
                            cursorIndex = 8;
                            setGameState(9);
                        }
                        break;

                    default:
                        break;
                }
                return;

            // Stock grid navigation over cells 0..6: left column 0..3, right column 4..6. Left and
            // right jump by 4, and cell 3 has no right-column partner so it ignores them. Up and
            // down wrap within a column. Example: 1 right gives 5; down from 6 gives 4.
            case 2: // 市场商品
                switch (keyCode) {
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT:
                        setGameState(1);
                        break;

                    case KeyCodes.KEY_SOFT_LEFT:
                    case KeyCodes.KEY_5: // 进入交易
                        setGameState(3);
                        break;

                    case KeyCodes.KEY_RIGHT:
                    case KeyCodes.KEY_6:
                        if (cursorIndex == 3) {
                            break;
                        }
                        if (cursorIndex < 3)
                            cursorIndex += 4;
                        else
                            cursorIndex -= 4;
                        break;

                    case KeyCodes.KEY_LEFT:
                    case KeyCodes.KEY_4:
                        if (cursorIndex == 3) {
                            break;
                        }
                        if (cursorIndex > 3)
                            cursorIndex -= 4;
                        else
                            cursorIndex += 4;
                        break;

                    case KeyCodes.KEY_DOWN:
                    case KeyCodes.KEY_8:
                        if (cursorIndex == 3)
                            cursorIndex = 0;
                        else if (cursorIndex == 6)
                            cursorIndex = 4;
                        else
                            cursorIndex++;
                        break;

                    case KeyCodes.KEY_UP:
                    case KeyCodes.KEY_2:
                        if (cursorIndex == 0)
                            cursorIndex = 3;
                        else if (cursorIndex == 4)
                            cursorIndex = 6;
                        else
                            cursorIndex--;
                        break;

                    default:
                        break;
                }
                return;

            // Trade view. Soft-left commits the working money and stock; soft-right or clear
            // returns to the market and discards them.
            case 3: // 商品交易
                switch (keyCode) {
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT: // 取消
                        setGameState(2);
                        break;

                    // The committed stock is the working value, so units bought here count against
                    // store capacity only through the isStoreFull checks made while trading.
                    case KeyCodes.KEY_SOFT_LEFT: // 确认交易
                        money = tradeMoney;
                        resourceAmounts[4][cursorIndex] = tradeGoods;
                        setGameState(2);
                        break;

                    // Sells one unit at the sell price; refused when nothing is left or money
                    // would reach 10000.
                    case KeyCodes.KEY_DOWN:
                    case KeyCodes.KEY_8: { // 卖出一个
                        int j2 = priceSteps[cursorIndex][buildingLevels[4] * 2 + 1];
                        pendingDelta = tradeGoods - resourceAmounts[4][cursorIndex];
                        if (tradeGoods > 0 && tradeMoney + j2 < 10000) {
                            tradeMoney += j2;
                            tradeGoods--;
                        }
                        break;
                    }

                    // Buys one unit at the buy price if money allows and one more unit still fits
                    // in the market store.
                    case KeyCodes.KEY_UP:
                    case KeyCodes.KEY_2: { // 买入一个
                        int i2 = priceSteps[cursorIndex][buildingLevels[4] * 2];
                        pendingDelta = tradeGoods - resourceAmounts[4][cursorIndex];
                        if (tradeMoney >= i2 && !isStoreFull(pendingDelta + 1)) {
                            tradeMoney -= i2;
                            tradeGoods++;
                        }
                        break;
                    }

                    default:
                        break;
                }
                return;

            // Any key returns to the menu only after more than 50 game-over ticks, so a held key
            // does not skip the screen at once.
            case 4: // 游戏结束
                if (idleTicks > 50) {
                    clearSaveState();
                    changeScreen(4);
                }
                return;

            case 5:
                // 秘籍按键序列，输完后加500金钱
                if (keyCode == cheatKeys[keySequence]) {
                    // Each match advances; completing the sequence adds 500 money (capped at 9999)
                    // and buzzes if vibration is on.
                    keySequence++;
                    if (keySequence >= cheatKeys.length) {
                        keySequence = 0;
                        if (settings[2]) {
                            try {
                                DeviceControl.startVibra(50, 300L);
                            } catch (Exception e) {
                            }
                        }
                        money += 500;
                        if (money > 9999)
                            money = 9999;
                    }
                    // Matched or not, the key also reaches the grid navigation below.
                    break;
                }
                // A wrong key resets the sequence without re-checking it as a first key.
                keySequence = 0;
                break;

            // Upgrade view for the building under the cursor; a building at -1 is built here using
            // its level-0 cost row.
            case 6: // 升级
                switch (keyCode) {
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT:
                        setGameState(5);
                        break;

                    case KeyCodes.KEY_SOFT_LEFT: {
                        // Level 2 is the highest, so the next-level row would belong to the
                        // following building.
                        if (buildingLevels[cursorIndex] >= 2) {
                            break; // 已是最高级
                        }
                        // i3 stays 1 only if every cost column, money included, can be paid.
                        int i3 = 1;
                        // Row for the next level. Example: building 3 at level 0 gives 3*3 + 0 + 1
                        // = 10.
                        int l7 = cursorIndex * 3 + buildingLevels[cursorIndex] + 1;
                        // Money is copied into store column 7 so one loop compares all eight cost
                        // columns, and column 7 is set back to 0 before any early exit.
                        resourceAmounts[4][7] = money;
                        for (int j7 = 0; j7 < upgradeCosts[l7].length; j7++)
                            if (resourceAmounts[4][j7] < upgradeCosts[l7][j7])
                                i3 = 0;

                        resourceAmounts[4][7] = 0;
                        if (i3 == 0) {
                            break;
                        }
                        // Pays every column, then moves the remaining money back out of column 7.
                        resourceAmounts[4][7] = money;
                        for (int i8 = 0; i8 < upgradeCosts[l7].length; i8++)
                            resourceAmounts[4][i8] -= upgradeCosts[l7][i8];

                        money = resourceAmounts[4][7];
                        resourceAmounts[4][7] = 0;
                        // upgradeBuilding raises the level; enterGameState reloads this view's
                        // sprites so the next cost is shown.
                        upgradeBuilding(cursorIndex);
                        enterGameState();
                        break;
                    }

                    default:
                        break;
                }
                return;

            // State 7 only navigates the grid; it leaves through the switch below.
            case 7:
                break;

            // Worker assignment on the working copies made in enterGameState. Cursor 6 (the house)
            // hires or unhires; any other cell moves a worker between the free pool and that
            // building.
            case 8: // 分配工人
                switch (keyCode) {
                    // Discards the edits: the working values are pointed back at the real ones,
                    // then the next entry into state 8 copies them again.
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT: // 撤回
                        savedWorkers = freeWorkers;
                        savedWorkerCounts = workers;
                        resourceAmounts[4][7] = 0;
                        setGameState(7);
                        break;

                    // Commits: the working arrays become the real ones, and the store and money
                    // take the values left after hiring costs.
                    case KeyCodes.KEY_SOFT_LEFT: // 完成
                        workers = savedWorkerCounts;
                        freeWorkers = savedWorkers;
                        for (int k = 0; k < backupResources.length; k++)
                            resourceAmounts[4][k] = backupResources[k];

                        resourceAmounts[4][7] = 0;
                        money = backupResources[7];
                        setGameState(7);
                        break;

                    case KeyCodes.KEY_DOWN:
                    case KeyCodes.KEY_8:
                        // Unhiring is allowed only while the working free count is above the
                        // committed freeWorkers, and it refunds hireCost into backupResources.
                        if (cursorIndex == 6) {
                            if (savedWorkers <= freeWorkers) {
                                break;
                            }
                            for (int k = 0; k < hireCost.length; k++)
                                backupResources[k] += hireCost[k];
                            savedWorkers--;
                            break;
                        }
                        // Takes a worker out of the building into the free pool if the free pool
                        // stays below the house limit.
                        if (savedWorkerCounts[cursorIndex] > 0 && savedWorkers < buildingStats[18 + buildingLevels[6]][0]) {
                            savedWorkerCounts[cursorIndex]--;
                            savedWorkers++;
                        }
                        break;

                    case KeyCodes.KEY_UP:
                    case KeyCodes.KEY_2:
                        // Hiring needs both free workers and assigned-plus-free workers below the
                        // house limit (row 18+level, since the cursor is 6) and enough goods and
                        // money in backupResources. Example at house level 0 (limit 30) with 2
                        // assigned and 1 free: hiring passes and takes 1 of good 3 and 10 money.
                        if (cursorIndex == 6) {
                            boolean flag = true;
                            int j1 = 0;
                            for (int k1 = 0; k1 < savedWorkerCounts.length; k1++) {
                                if (k1 != 6)
                                    j1 += savedWorkerCounts[k1];
                            }

                            if (savedWorkers < buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][0] && j1 + savedWorkers < buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][0]) {
                                for (int l1 = 0; l1 < hireCost.length; l1++)
                                    if (backupResources[l1] < hireCost[l1])
                                        flag = false;

                                if (flag) {
                                    for (int i2 = 0; i2 < hireCost.length; i2++)
                                        backupResources[i2] -= hireCost[i2];

                                    savedWorkers++;
                                }
                            }
                            break;
                        }
                        // j6 starts at 1 to count the worker being placed. The placement needs a
                        // free worker, room in the building, and the new assigned total to stay
                        // within the house limit.
                        int j6 = 1;
                        int i2 = buildingStats[18 + buildingLevels[6]][0];
                        for (int k6 = 0; k6 < savedWorkerCounts.length; k6++) {
                            if (k6 != 6)
                                j6 += savedWorkerCounts[k6];
                        }

                        if (savedWorkers > 0 && savedWorkerCounts[cursorIndex] < buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][0] && j6 <= i2) {
                            savedWorkers--;
                            savedWorkerCounts[cursorIndex]++;
                        }
                        break;

                    default:
                        break;
                }
                return;

            // Building info. Soft-left opens its upkeep list (state 11); soft-right or clear
            // returns to the town.
            case 9: // 建筑详情
                switch (keyCode) {
                    case KeyCodes.KEY_CLEAR:
                    case KeyCodes.KEY_SOFT_RIGHT:
                        setGameState(1);
                        break;

                    case KeyCodes.KEY_SOFT_LEFT:
                        setGameState(11);
                        break;

                    default:
                        break;
                }
                return;

            // Any key closes the upkeep list and the totals view.
            case 11:
                setGameState(9);
                return;

            case 12:
                setGameState(1);
                return;

            default:
                return;
        }

        // 建筑升级与分配工人界面的九宫格选择
        switch (keyCode) {
            // Shared 3x3 navigation for states 5 and 7. Moves wrap within the row or column.
            // Example: cursor 2 right gives 0; cursor 7 down gives 1; cursor 1 up gives 7.
            case KeyCodes.KEY_CLEAR:
            case KeyCodes.KEY_SOFT_RIGHT:
                setGameState(1);
                break;

            // From the upgrade grid any building opens the upgrade view; from the worker grid only
            // built buildings open assignment.
            case KeyCodes.KEY_SOFT_LEFT:
            case KeyCodes.KEY_5:
                if (gameState == 5) {
                    setGameState(6);
                    break;
                }
                if (buildingLevels[cursorIndex] > -1)
                    setGameState(8);
                break;

            case KeyCodes.KEY_RIGHT:
            case KeyCodes.KEY_6:
                if ((cursorIndex + 1) % 3 == 0)
                    cursorIndex -= 2;
                else
                    cursorIndex++;
                break;

            case KeyCodes.KEY_LEFT:
            case KeyCodes.KEY_4:
                if (cursorIndex % 3 == 0)
                    cursorIndex += 2;
                else
                    cursorIndex--;
                break;

            case KeyCodes.KEY_DOWN:
            case KeyCodes.KEY_8:
                if (cursorIndex > 5)
                    cursorIndex -= 6;
                else
                    cursorIndex += 3;
                break;

            case KeyCodes.KEY_UP:
            case KeyCodes.KEY_2:
                if (cursorIndex < 3)
                    cursorIndex = 6 + cursorIndex;
                else
                    cursorIndex -= 3;
                break;

            default:
                break;
        }
    }

    public void handleKeyRelease(int keyCode) {
    }

    /**
     * 10 selects the left soft button sprite (slot 32) and any other value the right one (slot
     * 33); each caller sets the position first.
     */
    private void drawButton(int button) {
        if (button == 10)
            sprites[32].draw(backBuffer);
        else
            sprites[33].draw(backBuffer);
    }

    /**
     * Draws the image part of the current view into the back buffer; render copies it to the
     * screen and adds text. Views with no case are left cleared to black.
     */
    private void drawScreen() {
        backBuffer.setColor(0);
        backBuffer.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        switch (currentScreen) {
            case 12:
                switch (gameState) {
                    // Town view: background, buildings and walkers sorted by depth, the announced
                    // event's picture, the autosave marker and the bottom-left sprite.
                    case 1:
                    case 10:
                        if (sprites[27] != null) {
                            sprites[27].draw(backBuffer);
                            drawWalkers();
                            // eventState counts down once per repaint, so the event picture's
                            // display time depends on the repaint rate.
                            if (eventState > 0 && eventNum >= 0) {
                                if (sprites[36 + eventNum] != null) {
                                    sprites[36 + eventNum].setPosition(88, 88);
                                    sprites[36 + eventNum].draw(backBuffer);
                                }
                                eventState--;
                            } else if (eventState == 0) {
                                eventState = -1;
                                unloadEventSprites();
                            }

                            // The autosave marker stays for 20 repaints, then is unloaded on the
                            // repaint after it reaches 0.
                            if (alertCount > 0) {
                                if (sprites[31] != null) {
                                    sprites[31].draw(backBuffer);
                                }
                                alertCount--;
                            } else if (alertCount == 0) {
                                alertCount--;
                                unloadSprite(31);
                            }

                            if (sprites[45] != null) {
                                sprites[45].setPosition(0, 192);
                                sprites[45].draw(backBuffer);
                            }
                        }
                        break;

                    // Stock grid: icon frame j at cell j, with frame 7 as money. The red cursor
                    // frame and the left button appear only in the market, because the totals view
                    // is read-only.
                    case 2:
                    case 12:
                        backBuffer.setColor(0);
                        backBuffer.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                        if (sprites[28] != null) {
                            for (int j = 0; j < 8; j++) {
                                int i2 = cursorPositions[j * 2];
                                int j3 = cursorPositions[j * 2 + 1];
                                sprites[28].setFrame(j);
                                sprites[28].setPosition(i2, j3);
                                sprites[28].draw(backBuffer);
                            }

                            int k = cursorPositions[cursorIndex * 2];
                            int k3 = cursorPositions[cursorIndex * 2 + 1];

                            if (gameState == 2) {
                                backBuffer.setColor(0xff0000);
                                backBuffer.drawRoundRect(k - 3, k3 - 3, sprites[28].frameWidth + 5, sprites[28].frameHeight + 5, 10, 10);
                            }
                        }

                        if (gameState == 2 && sprites[32] != null) {
                            sprites[32].setPosition(3, 194);
                            drawButton(10);
                        }
                        if (sprites[33] != null) {
                            sprites[33].setPosition(162, 194);
                            drawButton(11);
                        }
                        break;

                    // Trade view: the selected good's icon above the money icon, with the two
                    // arrow-like sprites beside them; render adds the numbers.
                    case 3:
                        if (sprites[28] != null) {
                            sprites[28].setFrame(cursorIndex);
                            sprites[28].setPosition(56, 66);
                            sprites[28].draw(backBuffer);
                            sprites[28].setFrame(7);
                            sprites[28].setPosition(56, 112);
                            sprites[28].draw(backBuffer);
                        }
                        if (sprites[34] != null) {
                            sprites[34].setPosition(89, 89);
                            sprites[34].draw(backBuffer);
                        }
                        if (sprites[35] != null) {
                            sprites[35].setPosition(89, 101);
                            sprites[35].draw(backBuffer);
                        }
                        if (sprites[32] != null) {
                            sprites[32].setPosition(3, 194);
                            drawButton(10);
                        }
                        if (sprites[33] != null) {
                            sprites[33].setPosition(162, 194);
                            drawButton(11);
                        }
                        break;

                    // 3x3 building grid: frame l of slot 29 for building l, with the cursor framed
                    // in red. In worker assignment, slots 34 and 35 are drawn left of the selected
                    // cell.
                    case 5:
                    case 7:
                    case 8:
                        backBuffer.setColor(0);
                        backBuffer.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        if (sprites[29] != null) {
                            for (int l = 0; l < 9; l++) {
                                int j2;
                                int k2;
                                if (gameState == 5) {
                                    j2 = marketPositions[l * 2];
                                    k2 = marketPositions[l * 2 + 1];
                                } else {
                                    j2 = buildingPositions[l * 2];
                                    k2 = buildingPositions[l * 2 + 1];
                                }

                                sprites[29].setFrame(l);
                                sprites[29].setPosition(j2, k2);
                                sprites[29].draw(backBuffer);
                            }

                            int l1;
                            int l2;
                            if (gameState == 5) {
                                l1 = marketPositions[cursorIndex * 2];
                                l2 = marketPositions[cursorIndex * 2 + 1];
                            } else {
                                l1 = buildingPositions[cursorIndex * 2];
                                l2 = buildingPositions[cursorIndex * 2 + 1];
                            }

                            backBuffer.setColor(0xff0000);
                            backBuffer.drawRoundRect(l1 - 3, l2 - 3, sprites[29].frameWidth + 5, sprites[29].frameHeight + 5, 10, 10);
                            if (gameState == 8 && sprites[34] != null && sprites[35] != null) {
                                sprites[34].setPosition(l1 - 12, l2 + 0);
                                sprites[35].setPosition(l1 - 12, l2 + 12);
                                sprites[34].draw(backBuffer);
                                sprites[35].draw(backBuffer);
                            }
                        }
                        if (sprites[32] != null) {
                            sprites[32].setPosition(3, 194);
                            drawButton(10);
                        }
                        if (sprites[33] != null) {
                            sprites[33].setPosition(162, 194);
                            drawButton(11);
                        }
                        break;

                    // Upgrade view (state 6) shows three icon slots for levels 0..2 and the upkeep
                    // view (state 11) one centered slot. A slot is drawn normally when its level
                    // is reached and with slot 30 otherwise. The red frame marks the first
                    // unreached level, the one an upgrade would buy.
                    case 6:
                    case 11: {
                        Font oldFont = backBuffer.getFont();
                        Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        backBuffer.setFont(smallFont);
                        if (sprites[29] != null) {
                            boolean flag = false;
                            int j4 = gameState != 6 ? 1 : 2;
                            for (int k4 = -1; k4 < j4; k4++) {
                                int i5;
                                int j5;
                                if (gameState == 6) {
                                    i5 = upgradePositions[(k4 + 1) * 2];
                                    j5 = upgradePositions[(k4 + 1) * 2 + 1];
                                } else {
                                    i5 = (SCREEN_WIDTH - sprites[29].frameWidth) / 2;
                                    j5 = upgradePositions[(k4 + 1) * 2 + 1];
                                }
                                // k4 runs from -1, so slot k4+1 is reached when k4 < level.
                                // Example at level 0 in state 6: slot 0 (k4 -1) is normal, and
                                // slots 1 and 2 use slot 30 with the frame on slot 1.
                                if (k4 < shownCounts[cursorIndex]) {
                                    sprites[29].setFrame(cursorIndex);
                                    sprites[29].setPosition(i5, j5);
                                    sprites[29].draw(backBuffer);
                                } else {
                                    if (gameState == 6) {
                                        sprites[30].setFrame(cursorIndex);
                                        sprites[30].setPosition(i5, j5);
                                        sprites[30].draw(backBuffer);
                                    }
                                    if (gameState == 6 && !flag) {
                                        backBuffer.setColor(0xff0000);
                                        backBuffer.drawRoundRect(i5 - 3, j5 - 3, sprites[30].frameWidth + 5, sprites[30].frameHeight + 5, 10, 10);
                                        flag = true;
                                    }
                                }
                            }
                        }
                        // Fills up to four cost rows from the non-zero columns of the relevant
                        // row. For each row, the while loop advances j3 past zero columns and
                        // stops after drawing one icon, recording its column in shownSlots for
                        // render.
                        int j3 = 0;
                        int slot = 0;
                        for (int k5 = 0; k5 < 4; k5++) {
                            int slotX = upgradePositions[(k5 + 3) * 2];
                            int slotY = upgradePositions[(k5 + 3) * 2 + 1];
                            // State 11 lists the current upkeep; state 6 lists the next level's
                            // cost. Clamping keeps the index inside upgradeCosts.
                            int l5 = cursorIndex * 3 + buildingLevels[cursorIndex];
                            if (gameState == 6) {
                                l5++;
                            }
                            if (l5 >= upgradeCosts.length) {
                                l5 = upgradeCosts.length - 1;
                            }
                            // In state 11 column 8 (the period) is excluded, and in state 6 all
                            // eight columns count. At level 2 the state-6 condition fails, so no
                            // costs are listed. Example: building 0 unbuilt in state 6 uses row 0
                            // {2,10,0,0,0,0,0,150}, giving shownSlots {0, 1, 7, -1}.
                            while (j3 < (gameState != 6 ? buildingCosts[l5].length - 1 : upgradeCosts[l5].length) && buildingLevels[cursorIndex] < (gameState != 6 ? 3 : 2)) {
                                int i6 = gameState != 6 ? buildingCosts[l5][j3] : upgradeCosts[l5][j3];
                                if (i6 <= 0 || sprites[28] == null) {
                                    j3++;
                                    continue;
                                }
                                shownSlots[slot] = j3;
                                slot++;
                                sprites[28].setFrame(j3);
                                sprites[28].setPosition(slotX, slotY);
                                sprites[28].draw(backBuffer);
                                j3++;
                                break;
                            }
                        }

                        if (gameState == 6 && sprites[32] != null) {
                            sprites[32].setPosition(3, 194);
                            drawButton(10);
                        }
                        if (sprites[33] != null) {
                            sprites[33].setPosition(162, 194);
                            drawButton(11);
                        }
                        backBuffer.setFont(oldFont);
                        break;
                    }

                    // Building info: the building icon, the worker icon (frame 6), and icons for
                    // the goods the building makes. Each icon matches the store column that
                    // updateResources delivers the building's output to, for example building 0's
                    // output goes to column 2.
                    case 9:
                        if (sprites[28] != null && sprites[29] != null) {
                            sprites[29].setFrame(cursorIndex);
                            sprites[29].setPosition((SCREEN_WIDTH - sprites[29].frameWidth) / 2, 49);
                            sprites[29].draw(backBuffer);
                            sprites[29].setFrame(6);
                            sprites[29].setPosition(53, 83);
                            sprites[29].draw(backBuffer);
                            sprites[28].setPosition(53, 129);
                            // Building 5 shows two goods, its normal product and the second
                            // product stored in its column 1.
                            switch (cursorIndex) {
                                case 0:
                                    sprites[28].setFrame(2);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 1:
                                    sprites[28].setFrame(1);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 2:
                                    sprites[28].setFrame(6);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 3:
                                    sprites[28].setFrame(3);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 5:
                                    sprites[28].setFrame(5);
                                    sprites[28].draw(backBuffer);
                                    sprites[28].setFrame(4);
                                    sprites[28].setPosition(53, 155);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 7:
                                    sprites[28].setFrame(3);
                                    sprites[28].draw(backBuffer);
                                    break;

                                case 8:
                                    sprites[28].setFrame(0);
                                    sprites[28].draw(backBuffer);
                                    break;

                                default:
                                    break;
                            }
                            if (sprites[33] != null) {
                                sprites[33].setPosition(162, 194);
                                drawButton(11);
                            }
                            // The bottom-left corner uses frame 4 of the building sheet.
                            if (sprites[29] != null) {
                                sprites[29].setPosition(0, SCREEN_HEIGHT - sprites[29].frameHeight);
                                sprites[29].setFrame(4);
                                sprites[29].draw(backBuffer);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    // 绘制新手指南
    void drawTips(Graphics g) {
        // The pager and background image are created on first use. If loading the image throws,
        // the pager already exists, so later calls do not retry and draw the text without the
        // image.
        try {
            int x = 20;
            int y = 20;
            int w = 136;
            int h = 168;
            if (tipsPager == null) {
                tipsPager = new TextPager(x + 8, y + 15, w - 16, h - 30);
                tipsPager.text = MainApp.getText(40);
                tipsImage = Image.createImage("/res/tipsbg.png");
            }
            if (tipsImage != null) {
                g.setClip(x, y, w + 1, h + 1);
                g.drawImage(tipsImage, x, y, 0);
            }
            // 255 is 0x0000ff, so the guide text and scroll marks are drawn blue.
            tipsPager.textColor = 255;
            tipsPager.scrollColor = 255;
            g.setFont(font);
            tipsPager.draw(g);
        } catch (Exception e) {
        }
    }

    /**
     * Draws one frame. Screen 12 copies the back buffer from drawScreen and adds the state's text.
     * The guide overlay is drawn last for a new game, and any exception ends the frame.
     */
    public void render(Graphics g) {
        try {
            switch (currentScreen) {
                // Screen 2 clears to black and then falls into screen 1's centered splash image.
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    // 继续执行 case 1

                case 1:
                    if (splashImage != null)
                        g.drawImage(splashImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 12:
                    drawScreen();
                    g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    switch (gameState) {
                        case 1:
                            // Text is drawn twice, black offset by one pixel and then white, for a
                            // shadow. While paused only the label is shown; while running the day
                            // is shown as dayCount+1, so the first day reads 1.
                            g.setFont(font);
                            g.setColor(0);
                            if (!gameCanvas.dirty) {
                                g.drawString(dateText, 2, 2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(dateText + " " + (dayCount + 1), 2, 2, Graphics.TOP | Graphics.LEFT);
                            }
                            g.setColor(0xffffff);
                            if (!gameCanvas.dirty) {
                                g.drawString(dateText, 1, 1, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(dateText + " " + (dayCount + 1), 1, 1, Graphics.TOP | Graphics.LEFT);
                            }

                            g.setColor(0);

                            // For each built building, shows its "!" marker and, when paused, its
                            // number (i+1), centered over the sprite.
                            for (int i9 = 0; i9 < buildingLevels.length; i9++) {
                                int j9 = i9 * 3 + buildingLevels[i9];
                                if (buildingLevels[i9] <= -1) {
                                    continue;
                                }
                                // The marker colour is the latest alarm value, shared by all
                                // buildings, and each marker counts down once per repaint.
                                if (alertTimers[i9] > 0) {
                                    int k9 = spritePositions[j9 * 2] + sprites[j9].frameWidth / 2;
                                    int l9 = spritePositions[j9 * 2 + 1] - sprites[j9].frameHeight / 2;
                                    g.setFont(Font.getDefaultFont());
                                    g.setColor(0);
                                    g.drawString("!", k9 + 1, l9 + 1, Graphics.TOP | Graphics.LEFT);
                                    g.setColor(alarm);
                                    g.drawString("!", k9, l9, Graphics.TOP | Graphics.LEFT);

                                    alertTimers[i9]--;
                                }

                                if (showIndices) {
                                    String s3 = "" + (i9 + 1);
                                    g.setFont(font);
                                    g.setColor(0);
                                    if (sprites[j9] != null) {
                                        g.drawString(s3, spritePositions[j9 * 2] + sprites[j9].frameWidth / 2 - font.stringWidth(s3) / 2 + 1, spritePositions[j9 * 2 + 1] + 1, Graphics.TOP | Graphics.LEFT);
                                        g.setColor(0xffffff);
                                        g.drawString(s3, spritePositions[j9 * 2] + sprites[j9].frameWidth / 2 - font.stringWidth(s3) / 2, spritePositions[j9 * 2 + 1], Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                            break;

                        case 2:
                        case 12: {
                            g.setColor(0xffffff);
                            g.setFont(font);
                            String s1 = menuLabels[2];

                            // Eight values right-aligned 32 pixels past each icon: stock in the
                            // market, or upkeep totals in state 12.
                            for (int i1 = 0; i1 < 8; i1++) {
                                if (gameState == 2) {
                                    if (i1 == 7) {
                                        g.drawString("" + money, cursorPositions[i1 * 2] + sprites[28].frameWidth + 32, cursorPositions[i1 * 2 + 1] + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                    } else {
                                        g.drawString("" + resourceAmounts[4][i1], cursorPositions[i1 * 2] + sprites[28].frameWidth + 32, cursorPositions[i1 * 2 + 1] + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                    }
                                } else {
                                    s1 = menuLabels[4];
                                    // Money goes into column 7 so the red shortage test treats
                                    // money like any good; column 7 is reset before drawing.
                                    resourceAmounts[4][7] = money;
                                    if (upkeepTotals[i1] > resourceAmounts[4][i1]) {
                                        g.setColor(0xff0000);
                                    } else {
                                        g.setColor(0xffffff);
                                    }
                                    resourceAmounts[4][7] = 0;
                                    g.drawString("" + upkeepTotals[i1], cursorPositions[i1 * 2] + sprites[28].frameWidth + 32, cursorPositions[i1 * 2 + 1] + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                }
                            }

                            MenuCanvas.drawOutlinedText(g, s1, (SCREEN_WIDTH - font.stringWidth(s1)) / 2, (49 - font.getHeight()) / 2, 0xff, 0xffffff);
                            break;
                        }

                        // Working trade values, not committed ones, so the player sees the result
                        // before confirming.
                        case 3: {
                            g.setColor(0xffffff);
                            g.setFont(font);
                            if (sprites[28] != null) {
                                g.drawString("" + tradeGoods, 109, 66 + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                g.drawString("" + tradeMoney, 109, 112 + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                            }
                            String s2 = menuLabels[3];
                            MenuCanvas.drawOutlinedText(g, s2, (SCREEN_WIDTH - font.stringWidth(s2)) / 2, (49 - font.getHeight()) / 2, 0xff, 0xffffff);
                            break;
                        }

                        // Game-over text centered on 64,64.
                        case 4: {
                            g.setColor(0xffffff);
                            g.setFont(Font.getDefaultFont());
                            String s = MainApp.getText(20);
                            g.drawString(s, 64 - Font.getDefaultFont().stringWidth(s) / 2, 64 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            break;
                        }

                        // In the upgrade grid, names are centered under each cell. In the worker
                        // views each built building shows count/capacity, with the house cell
                        // showing free workers because slot 6 is filled in just before formatting.
                        case 5:
                        case 7:
                        case 8: {
                            g.setColor(0xffffff);
                            g.setFont(font);
                            for (int i2 = 0; i2 < 9; i2++) {
                                if (gameState == 5) {
                                    int l1 = marketPositions[i2 * 2];
                                    int y1 = marketPositions[i2 * 2 + 1];
                                    int j2 = (font.stringWidth(buildingNames[i2]) - 20) / 2;
                                    g.drawString(buildingNames[i2], l1 - j2, y1 + 24, 0);
                                } else if (sprites[29] != null) {
                                    int k2 = i2 * 3 + buildingLevels[i2];
                                    if (buildingLevels[i2] > -1) {
                                        String s2;
                                        // State 7 shows committed counts and state 8 the working
                                        // copy.
                                        if (gameState == 7) {
                                            workers[6] = freeWorkers;
                                            s2 = "" + workers[i2] + "/" + buildingStats[k2][0];
                                        } else {
                                            savedWorkerCounts[6] = savedWorkers;
                                            s2 = "" + savedWorkerCounts[i2] + "/" + buildingStats[k2][0];
                                        }
                                        g.drawString(s2, buildingPositions[i2 * 2] + sprites[29].frameWidth / 2 - font.stringWidth(s2) / 2, buildingPositions[i2 * 2 + 1] + sprites[29].frameHeight + 3, Graphics.TOP | Graphics.LEFT);
                                        workers[6] = 0;
                                    }
                                }
                            }

                            String s4;
                            if (gameState == 5) {
                                s4 = menuLabels[0];
                            } else {
                                s4 = menuLabels[1];
                            }
                            MenuCanvas.drawOutlinedText(g, s4, (SCREEN_WIDTH - font.stringWidth(s4)) / 2, (49 - font.getHeight()) / 2, 0xff, 0xffffff);
                            break;
                        }

                        // Cost rows read shownSlots from the last drawScreen pass as
                        // "needed/available", red when short. Money is compared through store
                        // column 7.
                        case 6:
                        case 11: {
                            int l2 = 0;
                            g.setFont(font);
                            if (sprites[28] != null) {
                                for (; l2 < shownSlots.length && shownSlots[l2] > -1; l2++) {
                                    resourceAmounts[4][7] = money;
                                    g.setColor(0xffffff);
                                    String s5;
                                    if (gameState == 6) {
                                        s5 = "" + upgradeCosts[cursorIndex * 3 + buildingLevels[cursorIndex] + 1][shownSlots[l2]] + "/" + resourceAmounts[4][shownSlots[l2]];
                                        if (upgradeCosts[cursorIndex * 3 + buildingLevels[cursorIndex] + 1][shownSlots[l2]] > resourceAmounts[4][shownSlots[l2]]) {
                                            g.setColor(0xff0000);
                                        }
                                    } else {
                                        s5 = "" + buildingCosts[cursorIndex * 3 + buildingLevels[cursorIndex]][shownSlots[l2]] + "/" + resourceAmounts[4][shownSlots[l2]];
                                        if (buildingCosts[cursorIndex * 3 + buildingLevels[cursorIndex]][shownSlots[l2]] > resourceAmounts[4][shownSlots[l2]]) {
                                            g.setColor(0xff0000);
                                        }
                                    }
                                    g.drawString(s5, 154, upgradePositions[(3 + l2) * 2 + 1] + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                    resourceAmounts[4][7] = 0;
                                }
                                String s6 = buildingNames[cursorIndex];
                                MenuCanvas.drawOutlinedText(g, s6, (SCREEN_WIDTH - font.stringWidth(s6)) / 2, (49 - font.getHeight()) / 2, 0xff, 0xffffff);
                            }
                            break;
                        }

                        // Workers/capacity and stock/capacity for the selected building; building
                        // 5 gets a second line for its column-1 product against the same capacity.
                        case 9:
                            if (sprites[28] != null && sprites[29] != null) {
                                g.setColor(0xffffff);
                                g.setFont(font);
                                g.drawString("" + workers[cursorIndex] + "/" + buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][0], 120, 83 + sprites[29].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                g.drawString("" + resourceAmounts[cursorIndex][0] + "/" + buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][1], 120, 129 + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                if (cursorIndex == 5) {
                                    g.drawString("" + resourceAmounts[cursorIndex][1] + "/" + buildingStats[cursorIndex * 3 + buildingLevels[cursorIndex]][1], 120, 155 + sprites[28].frameHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                                }
                                String s6 = buildingNames[cursorIndex];
                                MenuCanvas.drawOutlinedText(g, s6, (SCREEN_WIDTH - font.stringWidth(s6)) / 2, (49 - font.getHeight()) / 2, 0xff, 0xffffff);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                // Wait screen used by the alert path of showScreen.
                case 14: {
                    String s = MainApp.getText(28);
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    g.setColor(0xffffff);
                    g.drawString(s, 64 - Font.getDefaultFont().stringWidth(s) / 2, 64 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    break;
                }

                default:
                    break;
            }

            // The guide is drawn over whatever view is current and keeps taking keys until closed.
            if (tipsShowing && !continued) {
                drawTips(g);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Clearing redrawPending here is what stops enterGameState from starting sound 1 a second
     * time.
     */
    public void playSound(int soundId) {
        if (soundPlayer != null)
            soundPlayer.play(soundId);
        redrawPending = false;
    }

    /**
     * Store "ByteStorage"+id holds its data in record number id. Any failure (no store, no record)
     * yields a one-byte array {0}, so callers check the length before reading fields.
     */
    private byte[] readRecord(int id) {
        byte[] byteArray;
        try {
            RecordStore store = RecordStore.openRecordStore("ByteStorage" + id, false);
            byteArray = store.getRecord(id);
            store.closeRecordStore();
        } catch (Exception e) {
            // A one-byte result is shorter than any real record, which is how callers tell that
            // nothing was stored.
            byteArray = new byte[1];
            byteArray[0] = 0;
        }
        return byteArray;
    }

    // 写入第i1号字节存储
    private void writeRecord(byte[] byteArray, int id) {
        // Creates the store if needed and pads it with one-byte records until record id exists,
        // then overwrites that record. Example: id 2 on a new store adds records 1 and 2, then
        // sets record 2. Errors are swallowed after trying to close.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ByteStorage" + id, true);

            while (store.getNumRecords() < id)
                store.addRecord(byteArray, 0, 1);

            // setRecord replaces the record's whole contents with the new length.
            store.setRecord(id, byteArray, 0, byteArray.length);
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    // 读取设置开关，读不到时全部为true
    private boolean[] readBooleans(int id, int count) {
        // Unreadable settings come back all true, which is the first-run default.
        boolean[] flags = new boolean[count];
        try {
            RecordStore store = RecordStore.openRecordStore("BooleanStorage" + id, false);
            byte[] byteArray = store.getRecord(id);
            // A stored 0 means true, the inverse of writeBooleans' encoding, so the two must
            // change together.
            for (int i = 0; i < count; i++)
                if (byteArray[i] == 0)
                    flags[i] = true;

            store.closeRecordStore();
        } catch (Exception e) {
            for (int i = 0; i < count; i++)
                flags[i] = true;
        }
        return flags;
    }

    // 保存设置开关
    private void writeBooleans(boolean[] flags, int id) {
        // Saves each switch as one byte (0 for true, 1 for false) in record id of
        // "BooleanStorage"+id, using the same padding rule as writeRecord.
        byte[] byteArray = new byte[flags.length];
        for (int i = 0; i < flags.length; i++)
            byteArray[i] = (byte) (flags[i] ? 0 : 1);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BooleanStorage" + id, true);
            while (store.getNumRecords() < id)
                store.addRecord(byteArray, 0, 1);
            store.setRecord(id, byteArray, 0, byteArray.length);
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
            return;
        }
    }

    // 重置与该建筑相关的人物和动画
    private void resetAnimations(int building) {
        // Sets the walkers and animations tied to a building back to idle, so the next tick
        // re-checks their worker and level conditions and picks positions for the new level.
        // Buildings 1, 5 and 7 drive walkers 0, 1 and 2; buildings 2, 3, 5 and 8 drive animations
        // 4, 1 and 2, 5, and 3.
        switch (building) {
            case 1:
                walkerStates[0][0] = 0;
                walkerStates[0][3] = 0;
                walkerStates[0][6] = 0;
                break;

            case 2:
                animationStates[4][0] = 0;
                break;

            case 3:
                animationStates[1][0] = 0;
                animationStates[2][0] = 0;
                break;

            case 5:
                walkerStates[1][0] = 0;
                walkerStates[1][3] = 0;
                walkerStates[1][6] = 0;
                animationStates[5][0] = 0;
                break;

            case 7:
                walkerStates[2][0] = 0;
                walkerStates[2][3] = 0;
                walkerStates[2][6] = 0;
                break;

            case 8:
                animationStates[3][0] = 0;
                break;

            default:
                break;
        }
    }

    //升级对应的建筑
    private void upgradeBuilding(int building) {
        // Also builds an unbuilt building, by going from -1 to 0; level 2 is the ceiling and
        // further calls do nothing.
        if (buildingLevels[building] < 2) {
            // Clears any cached sprite for the new level before the level changes; enterGameState
            // loads the current level sprites.
            unloadSprite(building * 3 + buildingLevels[building] + 1);
            buildingLevels[building]++;
            resetAnimations(building);
        }
    }

    //减级对应的建筑
    private void downgradeBuilding(int building) {
        // Lowers a building one level, or removes it at level 0. Stock is clamped to the new
        // capacity and workers over the new limit go back to the free pool, then timers and
        // animations restart.
        if (buildingLevels[building] > -1) {
            unloadSprite(building * 3 + buildingLevels[building]);
            buildingLevels[building]--;
            if (buildingLevels[building] > -1) {
                loadSprite(building * 3 + buildingLevels[building], 1);
            }
            if (buildingLevels[building] > -1) {
                // Stock over the lower storage capacity is discarded. Example: 80 held at row 1's
                // capacity of 120 dropping to row 0's 60 leaves 60.
                for (int j1 = 0; j1 < resourceAmounts[building].length; j1++)
                    if (resourceAmounts[building][j1] > buildingStats[building * 3 + buildingLevels[building]][1]) {
                        resourceAmounts[building][j1] = buildingStats[building * 3 + buildingLevels[building]][1];
                    }

                // A lower house releases every assigned worker to the free pool; other buildings
                // return only the workers over the new capacity.
                if (building == 6) {
                    for (int k1 = 0; k1 < workers.length; k1++) {
                        freeWorkers += workers[k1];
                        workers[k1] = 0;
                    }
                } else if (workers[building] > buildingStats[building * 3 + buildingLevels[building]][0]) {
                    // Example: 5 workers in a building whose new capacity is 3 leaves 3 and adds 2
                    // to the free pool.
                    int l1 = workers[building] - buildingStats[building * 3 + buildingLevels[building]][0];
                    workers[building] = buildingStats[building * 3 + buildingLevels[building]][0];
                    freeWorkers += l1;
                }
            } else {
                // A removed building loses its stock and all its workers go free.
                for (int i2 = 0; i2 < resourceAmounts[building].length; i2++)
                    resourceAmounts[building][i2] = 0;

                freeWorkers += workers[building];
                workers[building] = 0;
            }

            // The free pool is cut to the house limit, so workers above it are lost.
            if (freeWorkers > buildingStats[18 + buildingLevels[6]][0])
                freeWorkers = buildingStats[18 + buildingLevels[6]][0];
            // Both timers restart so the building's next production and upkeep are a full period
            // away.
            productionTimers[building] = 0;
            upkeepTimers[building] = 0;
            resetAnimations(building);
            // In the town view the sprites are reloaded at once so the lower level is drawn.
            if (gameState == 1)
                enterGameState();
        }
    }

    // 统计已建造的生产建筑数量（不含市场和民宅），至少为1
    private int countProducers() {
        // Counts built buildings other than the market (4) and house (6). The result is at least 1
        // because updateResources divides by it.
        int j = 0;
        for (int i = 0; i < buildingLevels.length; i++)
            if (buildingLevels[i] > -1 && i != 6 && i != 4)
                j++;

        if (j <= 0)
            return 1;
        return j;
    }

    // 工人总数
    private int totalWorkers() {
        // Free workers plus every building's workers; slot 6 is normally 0 here.
        int i = freeWorkers;
        for (int j = 0; j < workers.length; j++)
            i += workers[j];

        return i;
    }

    // 定期自动存档
    private void checkAutoSave() {
        // Runs when autosave is on and tickCount is a positive multiple of 1500. Increasing
        // tickCount means the same tick value cannot trigger a second save.
        if (settings[3] && tickCount % 1500 == 0 && tickCount > 0) {
            busy = true;
            tickCount++;
            // State 10 draws like the town while the marker is shown; busy and the paused canvas
            // keep keys and repaints from seeing a half-written state.
            gameState = 10;
            sprites[31] = loadSprite(31, 1);
            sprites[31].setPosition(116, 0);
            alertCount = 20;
            gameCanvas.dirty = false;
            writeRecord(saveState(), 1);
            gameState = 1;
            gameCanvas.dirty = true;
            hasSaveData = true;
            busy = false;
        }
    }

    //建造开始之后的隔一定的周期的消耗与生产
    private void updateResources() {
        // Advances every built building's production timer. When one reaches its period, the
        // market carries goods to the store and every other building except the house makes goods
        // from store inputs.
        for (int i3 = 0; i3 < buildingLevels.length; i3++) {
            if (buildingLevels[i3] <= -1)
                continue;
            int j3 = i3 * 3 + buildingLevels[i3];
            // Production fires on the tick after the counter reaches the period, so the cycle is
            // period+1 ticks long.
            if (productionTimers[i3] < buildingStats[j3][4]) {
                productionTimers[i3]++;
                continue;
            }
            productionTimers[i3] = 0;
            // Market: each producer's stock is carried to the store, so without market workers
            // goods pile up in the buildings.
            if (i3 == 4) {
                // 市场工人把各建筑的产品运到仓库
                if (workers[i3] <= 0)
                    continue;
                // Carry amount per producer is (min + random in [0, max-min)) * market workers /
                // number of producers. Example at market level 0 (row 12: 8..10) with 2 workers
                // and 3 producers: (8 + 0) * 2 / 3 = 5.
                int k3 = (buildingStats[j3][2] + randomInt(buildingStats[j3][3] - buildingStats[j3][2])) * workers[i3] / countProducers();
                // Rounding can give 0, so at least one unit is carried.
                if (k3 <= 0)
                    k3 = 1;
                // Unbuilt buildings have empty stock, so they contribute nothing.
                for (int k1 = 0; k1 < buildingLevels.length; k1++) {
                    if (k1 == 4 || k1 == 6)
                        continue;
                    int l3 = 0;
                    boolean flag = true;
                    // With less than the carry amount, the whole of column 0 is taken, or column 1
                    // if column 0 is empty; flag false marks the second product of building 5.
                    if (resourceAmounts[k1][0] < k3) {
                        if (!isStoreFull(0)) {
                            if (resourceAmounts[k1][0] > 0) {
                                l3 = resourceAmounts[k1][0];
                                resourceAmounts[k1][0] = 0;
                            } else if (resourceAmounts[k1][1] > 0) {
                                l3 = resourceAmounts[k1][1];
                                resourceAmounts[k1][1] = 0;
                                flag = false;
                            }
                        }
                    } else {
                        // With enough stock the full carry amount is taken from column 0, or from
                        // column 1 when column 0 is empty.
                        l3 = k3;
                        if (!isStoreFull(0)) {
                            if (resourceAmounts[k1][0] > 0)
                                resourceAmounts[k1][0] -= l3;
                            else if (resourceAmounts[k1][1] > 0) {
                                resourceAmounts[k1][1] -= l3;
                                flag = false;
                            }
                        }
                    }
                    // Each building's output goes to a fixed store column: 0 to 2, 1 to 1, 2 to 6,
                    // 3 and 7 to 3, 8 to 0, and 5 to 5 (or 4 for its second product).
                    if (!isStoreFull(0))
                        switch (k1) {
                            case 0:
                                resourceAmounts[4][2] += l3;
                                break;

                            case 1:
                                resourceAmounts[4][1] += l3;
                                break;

                            case 2:
                                resourceAmounts[4][6] += l3;
                                break;

                            case 3:
                            case 7:
                                resourceAmounts[4][3] += l3;
                                break;

                            case 5:
                                if (flag)
                                    resourceAmounts[4][5] += l3;
                                else
                                    resourceAmounts[4][4] += l3;
                                break;

                            case 8:
                                resourceAmounts[4][0] += l3;
                                break;

                            default:
                                break;
                        }

                    // These lines run once per producer and mark only the market (i3 is 4) in
                    // green.
                    alarm = 65280;
                    alertTimers[i3] = 10;
                }

                continue;
            }
            // The house makes nothing, and a building with no workers or a full stock is skipped
            // until its next period.
            if (i3 == 6 || workers[i3] <= 0 || resourceAmounts[i3][0] >= buildingStats[j3][1])
                continue;
            // Money is copied into store column 7 here and copied back at the end of this pass.
            boolean flag1 = true;
            int j1 = workers[i3];
            resourceAmounts[4][7] = money;
            int l = 0;
            // Output is the sum of one roll per worker in [min, max]. Example: building 0 at level
            // 0 with 2 workers makes 2..6.
            for (int l4 = 0; l4 < j1; l4++)
                l += buildingStats[j3][2] + randomInt(buildingStats[j3][3] - buildingStats[j3][2] + 1);

            // For each input good the output is lowered until the store can cover rate*output.
            // Example: building 0 needs 1 of good 1 per unit; planning 5 with 3 in store gives 3.
            // If no amount is affordable the output reaches 0, flag1 ends false and the later
            // goods are not checked.
            for (int j2 = 0; j2 < resourceRates[i3].length; j2++)
                for (; l > 0; l--) {
                    if (resourceAmounts[4][j2] >= resourceRates[i3][j2] * l) {
                        flag1 = true;
                        break;
                    }
                    flag1 = false;
                }

            // Takes the inputs, adds the output and trims it to the building's capacity.
            if (flag1) {
                for (int i5 = 0; i5 < resourceRates[i3].length; i5++)
                    resourceAmounts[4][i5] -= resourceRates[i3][i5] * l;

                resourceAmounts[i3][0] += l;
                if (resourceAmounts[i3][0] > buildingStats[j3][1])
                    resourceAmounts[i3][0] = buildingStats[j3][1];
                alarm = 65280;
                alertTimers[i3] = 10;
            } else if (i3 == 5) {
                // When inputs are short, building 5 instead makes its second product into column 1
                // without taking inputs and without a capacity trim.
                int j5 = 0;
                for (int l5 = 0; l5 < workers[i3]; l5++)
                    j5 += buildingStats[j3][2] + randomInt(buildingStats[j3][3] - buildingStats[j3][2] + 1);

                resourceAmounts[i3][1] += j5;
                alarm = 65280;
                alertTimers[i3] = 10;
            }
            // Column 7 was not changed by the input loop because resourceRates has only seven
            // columns, so money comes back unchanged.
            money = resourceAmounts[4][7];
            resourceAmounts[4][7] = 0;
        }
    }

    //检查某些建筑的警示
    private void checkUpkeepWarning(int building) {
        // Fires in the last 50 ticks before upkeep, at most every 10 ticks, and only when no
        // marker is showing. Example with period 1000: checks at 950, 960, 970 and so on.
        if (upkeepTimers[building] + 50 >= buildingCosts[building * 3 + buildingLevels[building]][8] && alertTimers[building] <= 0 && upkeepTimers[building] % 10 == 0) {
            boolean flag = false;
            // The house also warns when there is less food (good 3) than workers to feed.
            if (building == 6 && totalWorkers() > resourceAmounts[4][3])
                flag = true;
            // Money in column 7 lets the same loop test the money cost.
            resourceAmounts[4][7] = money;
            for (int j2 = 0; j2 < resourceAmounts[building].length; j2++) {
                if (resourceAmounts[4][j2] - buildingCosts[building * 3 + buildingLevels[building]][j2] < 0)
                    flag = true;
            }

            resourceAmounts[4][7] = 0;
            // A shortfall shows a red marker for 60 repaints and the warning sound; otherwise a
            // yellow marker for 20 shows that upkeep is coming. Both stop sound 1 and restart it
            // 20 ticks later through soundTimer.
            if (flag) {
                alarm = 0xff0000;
                alertTimers[building] = 60;
                if (soundPlayer != null)
                    soundPlayer.stop(1);
                playSound(2);
                soundTimer = 20;
            } else if (alertTimers[building] <= 0) {
                alarm = 0xffff00;
                alertTimers[building] = 20;
                if (soundPlayer != null)
                    soundPlayer.stop(1);
                playSound(4);
                soundTimer = 20;
            }
        }
    }

    // 建筑的定期维护消耗，资源不足时降级；民宅还要消耗食物
    private void payUpkeep(int building) {
        // Upkeep is due on the tick after the timer passes the period. The house first feeds the
        // workers, then every building pays its goods and money; any shortfall lowers the building
        // by one level.
        if (upkeepTimers[building] > buildingCosts[building * 3 + buildingLevels[building]][8]) {
            upkeepTimers[building] = 0;
            // The house eats one unit of good 3 per worker. Example: 5 workers with 3 food leaves
            // food at 0 and loses 2 workers, taken from the free pool first and then from random
            // buildings.
            if (building == 6) {
                int j2 = totalWorkers();
                resourceAmounts[4][3] -= j2;
                if (resourceAmounts[4][3] < 0) {
                    int i2 = resourceAmounts[4][3] * -1;
                    resourceAmounts[4][3] = 0;
                    for (int j3 = 0; j3 < i2; j3++) {
                        if (freeWorkers > 0) {
                            freeWorkers--;
                        } else {
                            boolean flag2 = false;
                            int tries = 0;
                            // Each lost worker gets up to 100 random picks to find a building that
                            // still has one.
                            while (!flag2 && tries < 100) {
                                int k3 = randomInt(9);
                                if (workers[k3] > 0) {
                                    workers[k3]--;
                                    flag2 = true;
                                }
                                tries++;
                            }
                        }
                    }
                }
                // With no workers left the game is lost: the end sound plays and state 4 is
                // entered, and no upkeep is charged.
                int l = freeWorkers;
                for (int i3 = 0; i3 < workers.length; i3++)
                    l += workers[i3];

                if (l <= 0) {
                    if (soundPlayer != null)
                        soundPlayer.stop(1);
                    playSound(3);
                    setGameState(4);
                    return;
                }
            }
            // Every column is paid even when one runs short; short columns are clamped at 0 and
            // flag the downgrade.
            boolean flag = false;
            resourceAmounts[4][7] = money;
            for (int j1 = 0; j1 < resourceAmounts[building].length; j1++) {
                resourceAmounts[4][j1] -= buildingCosts[building * 3 + buildingLevels[building]][j1];
                if (resourceAmounts[4][j1] < 0) {
                    resourceAmounts[4][j1] = 0;
                    flag = true;
                }
            }

            money = resourceAmounts[4][7];
            resourceAmounts[4][7] = 0;
            // The downgrade comes after the money is restored, since downgradeBuilding can reload
            // sprites and change workers.
            if (flag) {
                if (settings[2]) {
                    try {
                        DeviceControl.startVibra(50, 300L);
                    } catch (Exception exception) {
                    }
                }
                downgradeBuilding(building);
            }
        }
    }

    private void updateTimers() {
        // Only built buildings age and pay upkeep; checking the warning before payment lets the
        // last warning show on the due tick.
        for (int j = 0; j < upkeepTimers.length; j++) {
            if (buildingLevels[j] > -1) {
                upkeepTimers[j]++;
                checkUpkeepWarning(j);
                payUpkeep(j);
            }
        }
    }

    // 随机事件
    private void updateEvents() {
        // Two-phase event cycle. Fifty ticks before nextEventTick a chance roll, which grows with
        // eventLevel, either picks an event and shows its picture or reschedules. Once eventTick
        // passes nextEventTick, the pending event (if any) is applied and a new delay is drawn.
        if (eventTick > nextEventTick) {
            switch (eventNum) {
                // Loses part of one stored good (money included, through column 7).
                case 0: { // 损失部分库存
                    if (settings[2]) {
                        try {
                            DeviceControl.startVibra(50, 300L);
                        } catch (Exception exception1) {
                        }
                    }
                    // Up to 100 random draws look for a column holding more than 1; after that the
                    // last draw is used anyway.
                    int i = randomInt(resourceAmounts[4].length);
                    int j = 0;
                    for (; resourceAmounts[4][i] <= 1 && j < 100; i = randomInt(resourceAmounts[4].length), j++) {
                    }
                    resourceAmounts[4][7] = money;
                    // The loss is 0..60 percent, rounded down. Example: 50 units with a roll of 40
                    // lose 20.
                    int k = resourceAmounts[4][i] * randomInt(61) / 100;
                    resourceAmounts[4][i] -= k;
                    money = resourceAmounts[4][7];
                    resourceAmounts[4][7] = 0;
                    break;
                }

                // Removes a random building entirely; the market and house only drop to level 0,
                // and are left alone when already at level 0.
                case 1: { // 建筑被摧毁
                    if (settings[2]) {
                        try {
                            DeviceControl.startVibra(50, 700L);
                        } catch (Exception exception3) {
                        }
                    }
                    int b = randomInt(9);
                    int lowest = -1;
                    if (b == 6 || b == 4) {
                        lowest = 0;
                        if (buildingLevels[b] <= 0) {
                            break;
                        }
                    }
                    // Repeated single-level downgrades so each step clamps stock and returns
                    // workers.
                    while (buildingLevels[b] > lowest) {
                        downgradeBuilding(b);
                    }
                    break;
                }

                // A stall stops production, transport and animation for 300 ticks.
                case 2: // 停滞
                    if (settings[2]) {
                        try {
                            DeviceControl.startVibra(50, 300L);
                        } catch (Exception exception2) {
                        }
                    }
                    stallTicks = 300;
                    break;

                // Lowers one random built building by one level (up to 100 draws to find one); the
                // market and house are not lowered below level 0.
                case 3: { // 建筑倒塌
                    if (settings[2]) {
                        try {
                            DeviceControl.startVibra(50, 500L);
                        } catch (Exception exception5) {
                        }
                    }
                    int l1 = randomInt(9);
                    int k2 = 0;
                    for (; buildingLevels[l1] <= -1 && k2 < 100; l1 = randomInt(9), k2++) {
                    }
                    if (l1 != 6 && l1 != 4 || buildingLevels[l1] > 0) {
                        downgradeBuilding(l1);
                    }
                    break;
                }

                // Kills 0..60 percent of all workers. Each of up to 200 tries picks the free pool
                // (draw 9) or a building (0..8) and removes one worker if any are there.
                case 4: { // 工人死亡
                    if (settings[2]) {
                        try {
                            DeviceControl.startVibra(50, 600L);
                        } catch (Exception exception6) {
                        }
                    }
                    int k1 = totalWorkers() * randomInt(61) / 100;
                    for (int i1 = 0; k1 > 0 && i1 < 200; i1++) {
                        int j1 = randomInt(10);
                        if (j1 >= 9) {
                            if (freeWorkers > 0) {
                                freeWorkers--;
                                k1--;
                            }
                        } else if (workers[j1] > 0) {
                            workers[j1]--;
                            k1--;
                        }
                    }
                    break;
                }

                default:
                    break;
            }
            // Delay to the next event by difficulty: 3000..4500 at level 0, 2000..4000 at level 1,
            // 1500..4000 at level 2.
            eventTick = 0;
            switch (eventLevel) {
                case 0:
                    nextEventTick = 3000 + randomInt(1501);
                    break;

                case 1:
                    nextEventTick = 2000 + randomInt(2001);
                    break;

                case 2:
                    nextEventTick = 1500 + randomInt(2501);
                    break;

                default:
                    break;
            }
        } else if (eventTick > nextEventTick - 50 && eventState <= 0) {
            // Difficulty rises once the day passes 500 and again past 1000. The event chance is
            // 15, 25 or 40 percent of the roll in 0..100 by level. A miss clears eventNum and
            // starts a new delay.
            switch (eventLevel) {
                case 0:
                    if (dayCount > 500)
                        eventLevel++;
                    if (randomInt(101) < 15) {
                        eventNum = randomInt(5);
                        eventState = 100;
                        break;
                    }
                    eventNum = -1;
                    nextEventTick = 3000 + randomInt(1501);
                    eventTick = 0;
                    return;

                case 1:
                    if (dayCount > 1000)
                        eventLevel++;
                    if (randomInt(101) < 25) {
                        eventNum = randomInt(5);
                        eventState = 100;
                        break;
                    }
                    eventNum = -1;
                    nextEventTick = 2000 + randomInt(2001);
                    eventTick = 0;
                    return;

                case 2:
                    if (randomInt(101) < 40) {
                        eventNum = randomInt(5);
                        eventState = 100;
                        break;
                    }
                    eventNum = -1;
                    nextEventTick = 1500 + randomInt(2501);
                    eventTick = 0;
                    return;

                default:
                    break;
            }

            // Loads the picture for the chosen event; drawScreen shows it for the next eventState
            // repaints.
            sprites[36 + eventNum] = loadSprite(36 + eventNum, 1);
            eventTick++;
        } else {
            // Outside the announce window the counter just climbs toward nextEventTick.
            eventTick++;
        }
    }

    /**
     * Slots 36..40 hold the five event pictures.
     */
    private void unloadEventSprites() {
        for (int i = 0; i < 5; i++)
            unloadSprite(36 + i);
    }

    // 仓库加上i后是否超出市场容量
    private boolean isStoreFull(int i) {
        // Adds the store columns in order and returns true as soon as the running total plus i
        // exceeds the market's capacity (buildingStats row 12+level, column 1). Example at level 0
        // (capacity 500): 495 stored plus 10 gives true.
        int j = 0;
        for (int k = 0; k < resourceAmounts[4].length; k++) {
            j += resourceAmounts[4][k];
            if (j + i > buildingStats[12 + buildingLevels[4]][1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called only when screen 12 first builds its canvas.
     */
    private void startPoller() {
        new PollThread(this).start();
    }

    /**
     * Drops building slots 0..25 and animation slots 44 and 46..50; enterGameState reloads the
     * ones the town needs.
     */
    private void unloadAllSprites() {
        for (int i = 0; i < 26; i++)
            unloadSprite(i);

        unloadSprite(44);
        for (int j = 46; j <= 50; j++)
            unloadSprite(j);
    }

    /**
     * For each built building, loads its current sprite, positions it from spritePositions and
     * loads the extra sprites its animations draw. It then reloads the pending event picture.
     */
    private void loadBuildingSprites(int[] buildings) {
        for (int i = 0; i < buildings.length; i++)
            if (buildings[i] >= 0) {
                int j = i * 3 + buildings[i];
                if (sprites[j] == null)
                    sprites[j] = loadSprite(j, 1);
                // Building 2 and building 5 at levels 1 and 2 use slot 50 (animations 4 and 5).
                // Building 3 uses 47 and 48 at levels 0 and 1 but 44 at level 2. Building 8 uses
                // 49.
                switch (j) {
                    case 6:
                    case 7:
                    case 8:
                    case 16:
                    case 17:
                        sprites[50] = loadSprite(50, 3);
                        break;

                    case 9:
                    case 10:
                        sprites[47] = loadSprite(47, 1);
                        sprites[48] = loadSprite(48, 2);
                        unloadSprite(44);
                        break;

                    case 11:
                        unloadSprite(47);
                        unloadSprite(48);
                        sprites[44] = loadSprite(44, 1);
                        break;

                    case 24:
                    case 25:
                    case 26:
                        sprites[49] = loadSprite(49, 2);
                        break;

                    default:
                        break;
                }
                if (sprites[j] != null)
                    sprites[j].setPosition(spritePositions[j * 2], spritePositions[j * 2 + 1]);
            }

        if (eventNum >= 0)
            sprites[36 + eventNum] = loadSprite(36 + eventNum, 1);
    }

    /**
     * Keeps 23 low bits of a random int so the value is non-negative, then takes it modulo i,
     * giving 0..i-1. i must be positive. Example: randomInt(9) gives 0..8.
     */
    private int randomInt(int i) {
        return (random.nextInt() & 0x7fffff) % i;
    }

    private void clearSprites() {
        for (int i = 0; i < sprites.length; i++)
            unloadSprite(i);
    }

    /**
     * Returns the cached sprite when the slot is filled; otherwise loads /res/i.png cut into j
     * frames. Any failure returns null, which every drawing path checks.
     */
    private Sprite loadSprite(int i, int j) {
        if (sprites[i] != null)
            return sprites[i];
        try {
            return new Sprite(Image.createImage("/res/" + i + ".png"), j);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Offers continue only when a save exists; onSelect matches these labels after trimming.
     */
    public void showMenu() {
        Object obj = null;
        String[] so;
        if (hasSaveData) {
            so = new String[]{" 继续 ", " 新游戏 ", " 高分榜 ",
                    " 帮助 ", " 退出 "};
        } else {
            so = new String[]{" 新游戏 ", " 高分榜 ", " 帮助 ", " 退出 "};
        }
        // The menu occupies the screen from y = 80 down.
        menu.setBounds(0, 80, SCREEN_WIDTH, 148);
        menu.setItems(so, so.length, false, this);
        Display.getDisplay(this).setCurrent(menu);
    }

    /**
     * A canvas released by releaseResources is rebuilt here.
     */
    public void showTitle() {
        if (titleScreen == null) {
            titleScreen = new SplashCanvas();
        }
        titleScreen.app = this;
        Display.getDisplay(this).setCurrent(titleScreen);
        titleScreen.start();
    }

    public void onBack() {
    }

    /**
     * Dispatches by label text, so the labels here must match showMenu's. New game uses command
     * 11, continue command 5, and help and high score open an InfoCanvas with the matching text.
     */
    public void onSelect(String str) {
        String item = str.trim();
        if (item.compareTo("新游戏") == 0) {
            handleCommand(11, false);
        } else if (item.compareTo("继续") == 0) {
            handleCommand(5, false);
        } else if (item.compareTo("帮助") == 0) {
            // The mode value is the text index, so the info canvas knows which text it shows.
            InfoCanvas fh = new InfoCanvas(this);
            fh.pager.text = MainApp.getText(22);
            fh.mode = 22;
            fh.show();
        } else if (item.compareTo("高分榜") == 0) {
            InfoCanvas fh = new InfoCanvas(this);
            fh.mode = 29;
            fh.pager.text = MainApp.getText(29) + " " + highScore;
            fh.show();
        } else if (item.compareTo("退出") == 0) {
            handleCommand(1, false);
        }
    }

    /**
     * Prepares the model for a new or continued game with busy and restarting set; when
     * continuing, a save shorter than 116 bytes is ignored and the fresh defaults stand.
     */
    private void resetGame() {
        this.busy = true;
        restarting = true;
        firstRun = true;
        gameState = -1;
        resetFields();
        if (continued) {
            byte[] byteArray = readRecord(1);
            if (byteArray.length >= 116) { // 读不出存档时 readRecord 返回 1 字节
                restoreState(byteArray); // 恢复保存的状态
            }
        }
    }

    /**
     * Tears down the current game in memory: sprites, sound 1, walkers and animations, town fields
     * and the back buffer. The stored save is left in place and the settings are written again.
     */
    private void clearSaveState() {
        clearSprites();
        if (soundPlayer != null) {
            soundPlayer.stop(1);
        }

        for (int i = 0; i < walkerStates.length; i++) {
            walkerStates[i][0] = 0;
            walkerStates[i][3] = 0;
            walkerStates[i][6] = 0;
        }

        for (int j = 0; j < animationStates.length; j++) {
            animationStates[j][0] = 0;
            animationStates[j][1] = 0;
            animationStates[j][2] = 0;
        }

        writeBooleans(settings, 1);
        pendingRedraw = false;
        firstRun = true;
        resetFields();
        backBuffer.setColor(0);
        backBuffer.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Starts animation i when its building has workers (and the right level), setting its position
     * for that level. Otherwise the animation stays idle and is retried next tick.
     */
    private void updateAnimation(int i) {
        switch (i) {
            // Animation 0 depends on no building and restarts each time it finishes.
            case 0:
                animationStates[i][0] = 1;
                break;

            case 1:
                if (workers[3] > 0) {
                    animationStates[i][0] = 1;
                    animationStates[i][1] = 0;
                    animationStates[i][2] = 0;
                    animationStates[i][3] = 0;
                    animationStates[i][6] = 111;
                    animationStates[i][7] = 156;
                }
                break;

            // Animation 2 also needs building 3 at level 2; [8] starts its bob at the upper
            // position.
            case 2:
                if (workers[3] > 0 && buildingLevels[3] >= 2) {
                    animationStates[i][0] = 1;
                    animationStates[i][1] = 0;
                    animationStates[i][2] = 0;
                    animationStates[i][3] = 0;
                    animationStates[i][8] = 0;
                    animationStates[i][6] = 134;
                    animationStates[i][7] = 181;
                }
                break;

            // Animation 3 keeps two positions for its two frames.
            case 3:
                if (workers[8] <= 0) {
                    break;
                }
                animationStates[i][0] = 1;
                animationStates[i][1] = 0;
                animationStates[i][2] = 0;
                animationStates[i][3] = 0;
                animationStates[i][6] = 155;
                animationStates[i][7] = 79;
                animationStates[i][8] = 155;
                animationStates[i][9] = 79;
                break;

            // Animation 4's position follows building 2's level.
            case 4:
                if (workers[2] <= 0) {
                    break;
                }
                animationStates[i][0] = 1;
                animationStates[i][1] = 0;
                animationStates[i][2] = 0;
                animationStates[i][3] = 0;
                if (buildingLevels[2] == 0) {
                    animationStates[i][6] = 141;
                    animationStates[i][7] = 69;
                    break;
                }
                if (buildingLevels[2] == 1) {
                    animationStates[i][6] = 139;
                    animationStates[i][7] = 69;
                    break;
                }
                animationStates[i][6] = 167;
                animationStates[i][7] = 72;
                break;

            // Animation 5 runs only for building 5 at level 1 or 2.
            case 5:
                if (workers[5] <= 0) {
                    break;
                }
                if (buildingLevels[5] == 1) {
                    animationStates[i][6] = 120;
                    animationStates[i][7] = 43;
                    animationStates[i][0] = 1;
                    animationStates[i][1] = 0;
                    animationStates[i][2] = 0;
                    animationStates[i][3] = 0;
                    break;
                }
                if (buildingLevels[5] == 2) {
                    animationStates[i][6] = 121;
                    animationStates[i][7] = 47;
                    animationStates[i][0] = 1;
                    animationStates[i][1] = 0;
                    animationStates[i][2] = 0;
                    animationStates[i][3] = 0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Steps each animation once per tick: idle ones try to start, and running ones advance their
     * timers and frames.
     */
    private void animateWalkers() {
        for (int i = 0; i < animationStates.length; i++)
            switch (animationStates[i][0]) {
                case 0:
                    updateAnimation(i);
                    break;

                // Phase 1 lasts 50 ticks, then phase 2 shows slot 41 for another 50. After that
                // animation 0 returns to phase 1 and the others restart through updateAnimation,
                // which can stop them if their workers are gone.
                case 1:
                case 2:
                    animationStates[i][3]++;
                    animationStates[i][1]++;
                    // Animation 2 does not change frames; it moves 2 pixels up-left or back at
                    // random gaps of 21..70 ticks.
                    if (i == 2) {
                        if (animationStates[i][3] > 20 + randomInt(51)) {
                            animationStates[i][3] = 0;
                            if (animationStates[i][8] == 0) {
                                animationStates[i][8] = 1;
                                animationStates[i][6] -= 2;
                                animationStates[i][7] -= 2;
                            } else {
                                animationStates[i][8] = 0;
                                animationStates[i][6] += 2;
                                animationStates[i][7] += 2;
                            }
                        }
                    } else if (animationStates[i][3] > 5) {
                        // Other animations advance a frame every 6 ticks and wrap at the frame
                        // count in [4].
                        animationStates[i][3] = 0;
                        animationStates[i][2]++;
                        animationStates[i][2] %= animationStates[i][4];
                    }
                    if (animationStates[i][0] == 1) {
                        if (animationStates[i][1] > 50) {
                            animationStates[i][1] = 0;
                            animationStates[i][0] = 2;
                        }
                        break;
                    }
                    if (animationStates[i][1] <= 50) {
                        break;
                    }
                    animationStates[i][1] = 0;
                    if (i == 0) {
                        animationStates[i][0] = 1;
                        break;
                    }
                    updateAnimation(i);
                    break;

                default:
                    break;
            }
    }

    /**
     * Walker state machine per tick: start when the linked building has workers, walk the
     * waypoints out, pause 50 ticks, walk back, pause 50 ticks, go idle.
     */
    private void updateWalkers() {
        for (int i = 0; i < walkerStates.length; i++)
            switch (walkerStates[i][0]) {
                // Walkers 0, 1 and 2 start only while buildings 1, 5 and 7 have workers, beginning
                // at the first waypoint.
                case 0:
                    switch (i) {
                        case 0:
                            if (workers[1] > 0) {
                                walkerStates[i][0] = 1;
                                walkerStates[i][7] = 0;
                                walkerStates[i][6] = 0;
                                walkerStates[i][1] = walkerPaths[i][0];
                                walkerStates[i][2] = walkerPaths[i][1];
                            }
                            break;

                        case 1:
                            if (workers[5] > 0) {
                                walkerStates[i][0] = 1;
                                walkerStates[i][7] = 0;
                                walkerStates[i][6] = 0;
                                walkerStates[i][1] = walkerPaths[i][0];
                                walkerStates[i][2] = walkerPaths[i][1];
                            }
                            break;

                        case 2:
                            if (workers[7] > 0) {
                                walkerStates[i][0] = 1;
                                walkerStates[i][7] = 0;
                                walkerStates[i][6] = 0;
                                walkerStates[i][1] = walkerPaths[i][0];
                                walkerStates[i][2] = walkerPaths[i][1];
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 1:
                case 3:
                    // A step is taken only while both x and y differ from the waypoint, so
                    // reaching either coordinate counts as arrival.
                    if (walkerStates[i][1] != walkerPaths[i][walkerStates[i][3] * 2] && walkerStates[i][2] != walkerPaths[i][walkerStates[i][3] * 2 + 1]) {
                        walkerStates[i][1] += walkSteps[walkerStates[i][5]][walkerStates[i][7] * 2];
                        walkerStates[i][2] += walkSteps[walkerStates[i][5]][walkerStates[i][7] * 2 + 1];
                        walkerStates[i][7]++;
                        walkerStates[i][7] %= 4;
                        // The walker's y is copied into the draw list so drawWalkers sorts it
                        // against the buildings by depth.
                        if (sprites[42] != null)
                            walkerPositions[9 + i][0] = walkerStates[i][2];
                        break;
                    }
                    // Going out moves to the next waypoint; coming back moves to the previous one.
                    if (walkerStates[i][0] == 1)
                        walkerStates[i][3]++;
                    else
                        walkerStates[i][3]--;
                    // Past the last waypoint going out: pause 50 ticks and step the index back to
                    // the last waypoint for the return.
                    if (walkerStates[i][3] >= walkerPaths[i].length / 2 && walkerStates[i][0] == 1 || walkerStates[i][3] < 0 && walkerStates[i][0] == 3) {
                        if (walkerStates[i][0] == 1) {
                            walkerStates[i][0] = 2;
                            walkerStates[i][6] = 50;
                            walkerStates[i][3]--;
                            walkerStates[i][7] = 0;
                            break;
                        }
                        // Past the first waypoint coming back: pause, then reset the position to
                        // the path start for the next trip.
                        walkerStates[i][0] = 4;
                        walkerStates[i][6] = 50;
                        walkerStates[i][3]++;
                        walkerStates[i][1] = walkerPaths[i][0];
                        walkerStates[i][2] = walkerPaths[i][1];
                        walkerStates[i][7] = 0;
                        break;
                    }
                    // A new leg starts a fresh stride, and the direction comes from the signs of
                    // the offset to the next waypoint. Example: from (31,166) toward (12,155), x
                    // and y both shrink, giving direction 3. When either offset is zero no branch
                    // matches and the previous direction stays.
                    walkerStates[i][7] = 0;
                    if (walkerPaths[i][walkerStates[i][3] * 2] > walkerStates[i][1] && walkerPaths[i][walkerStates[i][3] * 2 + 1] > walkerStates[i][2])
                        walkerStates[i][5] = 0;
                    else if (walkerPaths[i][walkerStates[i][3] * 2] < walkerStates[i][1] && walkerPaths[i][walkerStates[i][3] * 2 + 1] > walkerStates[i][2])
                        walkerStates[i][5] = 1;
                    else if (walkerPaths[i][walkerStates[i][3] * 2] > walkerStates[i][1] && walkerPaths[i][walkerStates[i][3] * 2 + 1] < walkerStates[i][2])
                        walkerStates[i][5] = 2;
                    else if (walkerPaths[i][walkerStates[i][3] * 2] < walkerStates[i][1] && walkerPaths[i][walkerStates[i][3] * 2 + 1] < walkerStates[i][2])
                        walkerStates[i][5] = 3;
                    break;

                // Pauses count down; after the far-end pause the walker heads back, and after the
                // home pause it goes idle.
                case 2:
                case 4:
                    if (walkerStates[i][6] > 0) {
                        walkerStates[i][6]--;
                        break;
                    }
                    if (walkerStates[i][0] == 2) {
                        walkerStates[i][0] = 3;
                        break;
                    }
                    walkerStates[i][0] = 0;
                    break;

                default:
                    break;
            }
    }

    // 按y坐标由上到下绘制建筑和行人，再绘制动画
    private void drawWalkers() {
        // Repeated selection: each pass draws the undrawn entry with the smallest depth key, so
        // entries further up the screen are drawn first and lower ones overlap them. Animations
        // are drawn on top afterwards.
        int i = 0;
        for (int j = 0; j < walkerPositions.length; j++) {
            int k = Integer.MAX_VALUE;
            for (int l = 0; l < walkerPositions.length; l++)
                if (walkerPositions[l][0] < k && walkerPositions[l][1] <= 0) {
                    k = walkerPositions[l][0];
                    i = l;
                }

            // Marks the entry drawn so the next pass picks the next smallest key.
            walkerPositions[i][1] = 1;
            if (i < buildingLevels.length) {
                if (buildingLevels[i] >= 0 && sprites[i * 3 + buildingLevels[i]] != null)
                    sprites[i * 3 + buildingLevels[i]].draw(backBuffer);
            } else if (i >= buildingLevels.length && sprites[42] != null) {
                // Draw-list entries 9..12 map to walker rows 0..3; only walkers in motion are
                // drawn.
                int i1 = i - 9;
                if (walkerStates[i1][0] == 1 || walkerStates[i1][0] == 3) {
                    // Frame = step + direction*4, so slot 42 has four strides of four frames.
                    sprites[42].setFrame(walkerStates[i1][7] + walkerStates[i1][5] * 4);
                    sprites[42].setPosition(walkerStates[i1][1], walkerStates[i1][2]);
                    sprites[42].draw(backBuffer);
                    // On the way back the walker also shows slot 41 above its head, using frame
                    // [8].
                    if (walkerStates[i1][0] == 3 && sprites[41] != null) {
                        sprites[41].setFrame(walkerStates[i1][8]);
                        sprites[41].setPosition(walkerStates[i1][1], walkerStates[i1][2] - sprites[41].frameHeight);
                        sprites[41].draw(backBuffer);
                    }
                }
            }
        }

        // Drawn marks are cleared so the next frame sorts again.
        for (int j1 = 0; j1 < walkerPositions.length; j1++)
            walkerPositions[j1][1] = 0;

        for (int k1 = 0; k1 < animationStates.length; k1++)
            switch (animationStates[k1][0]) {
                case 1:
                case 2:
                    switch (k1) {
                        case 0:
                            // Animation 0's last frame is left undrawn, so it works as a gap in
                            // the loop.
                            if (sprites[46] != null && animationStates[k1][2] < animationStates[k1][4] - 1) {
                                sprites[46].setFrame(animationStates[k1][2]);
                                sprites[46].setPosition(animationStates[k1][6], animationStates[k1][7]);
                                sprites[46].draw(backBuffer);
                            }
                            break;

                        case 1:
                            if (sprites[47] != null && sprites[48] != null) {
                                sprites[47].setPosition(animationStates[k1][6], animationStates[k1][7]);
                                sprites[47].draw(backBuffer);
                                sprites[48].setFrame(animationStates[k1][2]);
                                sprites[48].setPosition(animationStates[k1][6] + 9, animationStates[k1][7] + 0);
                                sprites[48].draw(backBuffer);
                                if (animationStates[k1][0] == 2 && sprites[41] != null) {
                                    sprites[41].setFrame(animationStates[k1][5]);
                                    sprites[41].setPosition(animationStates[k1][6] + sprites[41].frameWidth / 2, animationStates[k1][7] - sprites[41].frameHeight);
                                    sprites[41].draw(backBuffer);
                                }
                            }
                            break;

                        case 2:
                            if (sprites[44] == null)
                                break;
                            sprites[44].setPosition(animationStates[k1][6], animationStates[k1][7]);
                            sprites[44].draw(backBuffer);
                            if (animationStates[k1][0] == 2 && sprites[41] != null) {
                                sprites[41].setFrame(animationStates[k1][5]);
                                sprites[41].setPosition(animationStates[k1][6] + sprites[41].frameWidth / 2, animationStates[k1][7] - sprites[41].frameHeight);
                                sprites[41].draw(backBuffer);
                            }
                            break;

                        case 3:
                            if (sprites[49] != null) {
                                sprites[49].setFrame(animationStates[k1][2]);
                                // Animation 3 uses the first position for frame 0 and the second
                                // one for other frames.
                                if (animationStates[k1][2] == 0) {
                                    sprites[49].setPosition(animationStates[k1][6], animationStates[k1][7]);
                                } else {
                                    sprites[49].setPosition(animationStates[k1][8], animationStates[k1][9]);
                                }
                                sprites[49].draw(backBuffer);
                            }
                            if (animationStates[k1][0] == 2 && sprites[41] != null) {
                                sprites[41].setFrame(animationStates[k1][5]);
                                sprites[41].setPosition(animationStates[k1][6] + sprites[41].frameWidth / 2, animationStates[k1][7] - sprites[41].frameHeight);
                                sprites[41].draw(backBuffer);
                            }
                            break;

                        case 4:
                        case 5:
                            if (sprites[50] != null) {
                                sprites[50].setFrame(animationStates[k1][2]);
                                sprites[50].setPosition(animationStates[k1][6], animationStates[k1][7]);
                                sprites[50].draw(backBuffer);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
    }

    /**
     * New-game defaults: day 0, 500 money, every building unbuilt except the market and house at
     * level 0, one market worker and one free worker, and 10 of good 3 (enough to feed them).
     */
    private void resetFields() {
        dayCount = 0;
        tickCount = 0;
        money = 500;
        for (int i = 0; i < resourceAmounts.length; i++) {
            for (int j = 0; j < resourceAmounts[i].length; j++)
                resourceAmounts[i][j] = 0;
        }

        for (int k = 0; k < upkeepTimers.length; k++)
            upkeepTimers[k] = 0;

        for (int l = 0; l < productionTimers.length; l++)
            productionTimers[l] = 0;

        for (int i1 = 0; i1 < workers.length; i1++)
            workers[i1] = 0;

        for (int j1 = 0; j1 < alertTimers.length; j1++)
            alertTimers[j1] = 0;

        alarm = 0;
        // The market and house must start at level 0, because the market's capacity and house
        // limit rows are read as 12+level and 18+level.
        buildingLevels[0] = -1;
        buildingLevels[1] = -1;
        buildingLevels[2] = -1;
        buildingLevels[3] = -1;
        buildingLevels[4] = 0;
        buildingLevels[5] = -1;
        buildingLevels[6] = 0;
        buildingLevels[7] = -1;
        buildingLevels[8] = -1;
        workers[0] = 0;
        workers[1] = 0;
        workers[2] = 0;
        workers[3] = 0;
        workers[4] = 1;
        workers[5] = 0;
        workers[7] = 0;
        workers[8] = 0;
        freeWorkers = 1;
        resourceAmounts[4][0] = 0;
        resourceAmounts[4][1] = 0;
        resourceAmounts[4][2] = 0;
        resourceAmounts[4][3] = 10;
        resourceAmounts[4][4] = 0;
        resourceAmounts[4][5] = 0;
        resourceAmounts[4][6] = 0;
        eventTick = 0;
        eventLevel = 0;  // 难度
        // The first event is at least 3000 ticks away.
        nextEventTick = 3000 + randomInt(1501);
        eventState = 0;
        eventNum = -1;
        for (int k1 = 0; k1 < walkerStates.length; k1++) {
            walkerStates[k1][0] = 0;
            walkerStates[k1][3] = 0;
            walkerStates[k1][6] = 0;
        }

        for (int l1 = 0; l1 < animationStates.length; l1++) {
            animationStates[l1][0] = 0;
            animationStates[l1][1] = 0;
            animationStates[l1][2] = 0;
        }
    }

    /**
     * Only clears the slot; a later loadSprite will create a new sprite.
     */
    private void unloadSprite(int i) {
        sprites[i] = null;
    }

    /**
     * Reads the 116-byte layout written by saveState: 32-bit values (day, tick, alarm) and 16-bit
     * values low byte first, 8-bit workers and marker timers. Levels, event state and event number
     * are read as signed bytes so -1 round-trips.
     */
    private void restoreState(byte[] barray) {
        // Example: bytes {10, 1, 0, 0} give 10 + 1*256 = 266 days.
        dayCount = (barray[3] + 256) % 256 << 24 | (barray[2] + 256) % 256 << 16 | (barray[1] + 256) % 256 << 8 | (barray[0] + 256) % 256;
        tickCount = (barray[7] + 256) % 256 << 24 | (barray[6] + 256) % 256 << 16 | (barray[5] + 256) % 256 << 8 | (barray[4] + 256) % 256;
        resourceAmounts[0][0] = (barray[9] + 256) % 256 << 8 | (barray[8] + 256) % 256;
        resourceAmounts[1][0] = (barray[11] + 256) % 256 << 8 | (barray[10] + 256) % 256;
        resourceAmounts[2][0] = (barray[13] + 256) % 256 << 8 | (barray[12] + 256) % 256;
        resourceAmounts[3][0] = (barray[15] + 256) % 256 << 8 | (barray[14] + 256) % 256;
        // Only store columns 0..6 are read back (bytes 16..29); column 7 stays 0 from resetFields.
        for (int i = 0; i < 7; i++)
            resourceAmounts[4][i] = (barray[16 + i * 2 + 1] + 256) % 256 << 8 | (barray[16 + i * 2] + 256) % 256;

        resourceAmounts[5][0] = (barray[32] + 256) % 256 << 8 | (barray[31] + 256) % 256;
        resourceAmounts[5][1] = (barray[34] + 256) % 256 << 8 | (barray[33] + 256) % 256;
        resourceAmounts[7][0] = (barray[36] + 256) % 256 << 8 | (barray[35] + 256) % 256;
        resourceAmounts[8][0] = (barray[38] + 256) % 256 << 8 | (barray[37] + 256) % 256;
        // Money is 16 bits, enough for the 9999 cap.
        money = (barray[40] + 256) % 256 << 8 | (barray[39] + 256) % 256;
        freeWorkers = (barray[41] + 256) % 256;
        for (int j = 0; j < upkeepTimers.length; j++)
            upkeepTimers[j] = (barray[42 + j * 2 + 1] + 256) % 256 << 8 | (barray[42 + j * 2] + 256) % 256;

        for (int k = 0; k < productionTimers.length; k++)
            productionTimers[k] = (barray[60 + k * 2 + 1] + 256) % 256 << 8 | (barray[60 + k * 2] + 256) % 256;

        for (int l = 0; l < workers.length; l++)
            workers[l] = (barray[78 + l] + 256) % 256;

        for (int i1 = 0; i1 < alertTimers.length; i1++)
            alertTimers[i1] = (barray[87 + i1] + 256) % 256;

        alarm = (barray[99] + 256) % 256 << 24 | (barray[98] + 256) % 256 << 16 | (barray[97] + 256) % 256 << 8 | (barray[96] + 256) % 256;
        // No masking here, so byte 0xFF becomes level -1 (unbuilt).
        for (int j1 = 0; j1 < buildingLevels.length; j1++)
            buildingLevels[j1] = barray[100 + j1];

        eventTick = (barray[110] + 256) % 256 << 8 | (barray[109] + 256) % 256;
        nextEventTick = (barray[112] + 256) % 256 << 8 | (barray[111] + 256) % 256;
        // Signed reads keep the -1 of eventState and eventNum.
        eventState = barray[113];
        eventNum = barray[114];
        eventLevel = (barray[115] + 256) % 256;
    }

    /**
     * Removes the whole save store; a missing store is ignored.
     */
    private void deleteSave() {
        try {
            RecordStore.deleteRecordStore("ByteStorage1");
        } catch (Exception exception1) {
        }
    }

    // 存档共116字节
    private byte[] saveState() {
        // Byte layout: 0-3 day, 4-7 tick, 8-15 stock of buildings 0..3, 16-29 store goods, 31-38
        // stock of building 5 (two products), 7 and 8, 39-40 money, 41 free workers, 42-59 upkeep
        // timers, 60-77 production timers, 78-86 workers, 87-95 marker timers, 96-99 alarm,
        // 100-108 levels, 109-115 event fields.
        byte[] byteArray = new byte[116];
        byteArray[0] = (byte) (dayCount & 0xff);
        byteArray[1] = (byte) ((dayCount >>> 8) & 0xff);
        byteArray[2] = (byte) ((dayCount >>> 16) & 0xff);
        byteArray[3] = (byte) ((dayCount >>> 24) & 0xff);
        byteArray[4] = (byte) (tickCount & 0xff);
        byteArray[5] = (byte) ((tickCount >>> 8) & 0xff);
        byteArray[6] = (byte) ((tickCount >>> 16) & 0xff);
        byteArray[7] = (byte) ((tickCount >>> 24) & 0xff);
        byteArray[8] = (byte) (resourceAmounts[0][0] & 0xff);
        byteArray[9] = (byte) ((resourceAmounts[0][0] >>> 8) & 0xff);
        byteArray[10] = (byte) (resourceAmounts[1][0] & 0xff);
        byteArray[11] = (byte) ((resourceAmounts[1][0] >>> 8) & 0xff);
        byteArray[12] = (byte) (resourceAmounts[2][0] & 0xff);
        byteArray[13] = (byte) ((resourceAmounts[2][0] >>> 8) & 0xff);
        byteArray[14] = (byte) (resourceAmounts[3][0] & 0xff);
        byteArray[15] = (byte) ((resourceAmounts[3][0] >>> 8) & 0xff);
        // The loop covers all eight store columns; column 7 is normally 0, and its high byte at 31
        // is then overwritten by the next field.
        for (int i = 0; i < resourceAmounts[4].length; i++) {
            byteArray[16 + i * 2] = (byte) (resourceAmounts[4][i] & 0xff);
            byteArray[16 + i * 2 + 1] = (byte) ((resourceAmounts[4][i] >>> 8) & 0xff);
        }

        // Building stocks are stored as 16 bits; a value over 65535 would come back reduced modulo
        // 65536.
        byteArray[31] = (byte) (resourceAmounts[5][0] & 0xff);
        byteArray[32] = (byte) ((resourceAmounts[5][0] >>> 8) & 0xff);
        byteArray[33] = (byte) (resourceAmounts[5][1] & 0xff);
        byteArray[34] = (byte) ((resourceAmounts[5][1] >>> 8) & 0xff);
        byteArray[35] = (byte) (resourceAmounts[7][0] & 0xff);
        byteArray[36] = (byte) ((resourceAmounts[7][0] >>> 8) & 0xff);
        byteArray[37] = (byte) (resourceAmounts[8][0] & 0xff);
        byteArray[38] = (byte) ((resourceAmounts[8][0] >>> 8) & 0xff);
        byteArray[39] = (byte) (money & 0xff);
        byteArray[40] = (byte) ((money >>> 8) & 0xff);
        // Single bytes: more than 255 workers in one slot would wrap on restore.
        byteArray[41] = (byte) (freeWorkers & 0xff);
        for (int j = 0; j < upkeepTimers.length; j++) {
            byteArray[42 + j * 2] = (byte) (upkeepTimers[j] & 0xff);
            byteArray[42 + j * 2 + 1] = (byte) ((upkeepTimers[j] >>> 8) & 0xff);
        }

        for (int k = 0; k < productionTimers.length; k++) {
            byteArray[60 + k * 2] = (byte) (productionTimers[k] & 0xff);
            byteArray[60 + k * 2 + 1] = (byte) ((productionTimers[k] >>> 8) & 0xff);
        }

        // Slot 6 of workers is saved too, normally as 0.
        for (int l = 0; l < workers.length; l++)
            byteArray[78 + l] = (byte) (workers[l] & 0xff);

        for (int i1 = 0; i1 < alertTimers.length; i1++)
            byteArray[87 + i1] = (byte) (alertTimers[i1] & 0xff);

        byteArray[96] = (byte) (alarm & 0xff);
        byteArray[97] = (byte) ((alarm >>> 8) & 0xff);
        byteArray[98] = (byte) ((alarm >>> 16) & 0xff);
        byteArray[99] = (byte) ((alarm >>> 24) & 0xff);
        // & 0xff stores -1 as 0xFF, which restoreState reads back as -1.
        for (int j1 = 0; j1 < buildingLevels.length; j1++) {
            byteArray[100 + j1] = (byte) (buildingLevels[j1] & 0xff);
        }

        byteArray[109] = (byte) (eventTick & 0xff);
        byteArray[110] = (byte) ((eventTick >>> 8) & 0xff);
        byteArray[111] = (byte) (nextEventTick & 0xff);
        byteArray[112] = (byte) ((nextEventTick >>> 8) & 0xff);
        byteArray[113] = (byte) (eventState & 0xff);
        byteArray[114] = (byte) (eventNum & 0xff);
        // eventLevel is read back unsigned, which is fine for 0..2.
        byteArray[115] = (byte) (eventLevel & 0xff);
        return byteArray;
    }

    /**
     * Score = 10 per worker + 100*(level+1) per built building + all stored goods + money + days
     * survived, capped at 500. Example for a fresh town: 2 workers (20) + market and house at
     * level 0 (200) + 10 food + 500 money + day 0 = 730.
     */
    private int calcScore() {
        int j4 = totalWorkers() * 10;
        for (int k4 = 0; k4 < buildingLevels.length; k4++)
            if (buildingLevels[k4] >= 0)
                j4 += 100 * (buildingLevels[k4] + 1);

        for (int l4 = 0; l4 < resourceAmounts[4].length; l4++)
            j4 += resourceAmounts[4][l4];

        j4 += money;
        // The day bonus stops growing after day 500.
        if (dayCount > 500)
            j4 += 500;
        else
            j4 += dayCount;
        return j4;
    }

    /**
     * An index outside the table returns null instead of throwing.
     */
    public static String getText(int key) {
        try {
            return texts[key];
        } catch (Exception exception1) {
            return null;
        }
    }

    /**
     * Static accessors let helper classes (for example the start thread or canvas) reach private
     * state without it being made public.
     */
    static int getSelectedIndex(MainApp app) {
        return app.selectedIndex;
    }

    /**
     * Entry point for the start sequence: resets the town and loads the save if continued is set.
     */
    static void prepareGame(MainApp app) {
        app.resetGame();
    }

    static int[] getBuildingLevels(MainApp app) {
        return app.buildingLevels;
    }

    static void loadSprites(MainApp app, int[] levels) {
        app.loadBuildingSprites(levels);
    }

    static boolean setAlertFlag(MainApp app, boolean flag) {
        app.alertFlag = flag;
        return flag;
    }

    static int setSelectedIndex(MainApp app, int index) {
        app.selectedIndex = index;
        return index;
    }

    static GameCanvas getGameCanvas(MainApp app) {
        return app.gameCanvas;
    }

    /**
     * Returns the tick before incrementing, so the first call gives 0.
     */
    static int nextTick(MainApp app) {
        return app.tickCount++;
    }

    static int getTickCount(MainApp app) {
        return app.tickCount;
    }

    /**
     * Returns the day before incrementing; render adds 1 when showing it.
     */
    static int nextDay(MainApp app) {
        return app.dayCount++;
    }
}
