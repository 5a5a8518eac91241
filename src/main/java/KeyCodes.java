/**
 * MIDP のキーコード定数。
 */
public class KeyCodes
{
  /**
   * Digit, star and pound codes equal their ASCII character codes, for example '0' is 48 and '#'
   * is 35; navigation and soft keys use negative codes.
   */
  public static final int KEY_STAR = 42;      // * キー
  public static final int KEY_UP = -1;        // 上
  public static final int KEY_DOWN = -2;      // 下
  public static final int KEY_LEFT = -3;      // 左
  public static final int KEY_RIGHT = -4;     // 右
  public static final int KEY_FIRE = -5;      // 決定
  public static final int KEY_SOFT_LEFT = -6; // 左ソフトキー
  public static final int KEY_SOFT_RIGHT = -7;// 右ソフトキー
  public static final int KEY_CLEAR = -11;
  public static final int KEY_SELECT = -8;

  public static final int KEY_POUND = 35;     // # キー

  public static final int KEY_0 = 48;         // 0のキー
  public static final int KEY_1 = 49;         // 1のキー
  public static final int KEY_2 = 50;         // 2のキー
  public static final int KEY_3 = 51;         // 3のキー
  public static final int KEY_4 = 52;         // 4のキー
  public static final int KEY_5 = 53;         // 5のキー
  public static final int KEY_6 = 54;         // 6のキー
  public static final int KEY_7 = 55;         // 7のキー
  public static final int KEY_8 = 56;         // 8のキー
  public static final int KEY_9 = 57;         // 9のキー

  /**
   * These hold the same values as KEY_SOFT_LEFT and KEY_SOFT_RIGHT, so one switch cannot list both
   * pairs as cases.
   */
  public static final int KEY_SOFT_LEFT_ALT = -6; // 左ソフトキー
  public static final int KEY_SOFT_RIGHT_ALT = -7;// 右ソフトキー
}
