// Nokia UI API の代用品 (stand-in): Nokia の FullCanvas はどのレジストリにもないため、
// ゲームが使う分だけを書いています。画面全体を使う Canvas です。
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
