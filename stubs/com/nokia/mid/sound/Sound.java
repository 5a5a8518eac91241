// Nokia Sound API の代用品 (stand-in): 端末のトーン プレイヤーです。
// 音は鳴らさず、SoundPlayer が読む状態 (0: 再生中, 1: 停止) だけを保ちます。
package com.nokia.mid.sound;

public class Sound {
	private int state = 1;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
		state = 1;
	}

	public int getState() {
		return state;
	}

	public void play(int loop) {
		state = 0;
	}

	public void stop() {
		state = 1;
	}
}
