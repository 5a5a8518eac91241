// Nokia UI API の代用品 (stand-in): 端末のバックライトとバイブレーターです。
// 実機がないので何もしません。ゲームが呼ぶメンバーだけを持ちます。
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
	}
}
