import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * サウンド再生用クラス。読み込み済みサウンドと必要な再生パターンを管理します。
 */
public class SoundPlayer {

    /** 再生するサウンドのテーブル上のインデックス。 */
    private int current;

    /**
     * サウンド定義テーブル。各行の列:
     * [0] サウンド ID
     * [1] サウンドファイル番号 (/sounds/番号.ott)
     * [2] 1: 生成時に読み込む、0: 再生時に読み込む
     * [3] 0: 再生後に破棄する
     * [5] 再生回数 - 1 (負の値はループ再生)
     * [7] 1: 別スレッドで再生する
     */
    private byte table[][] = {
            {0, 0,  1,  1, 0, 0, 0, 0},
            {1, 1,  1,  1, 0,-1, 0, 0},
            {2, 2,  0,  0, 0, 0, 0, 0},
            {3, 3,  0,  0, 0, 0, 0, 0},
            {4, 4,  0,  0, 0, 0, 0, 0}
    };
    /** サウンドのリスト。 */
    Object sounds[] = new Object[table.length];

    /** サウンドプレイヤーのインスタンスを作成します。 */
    public SoundPlayer() {
        // 常駐パラメーター = 1 のサウンドを読み込みます。
        for (int i = 0; i < table.length; i++ ) {
            // In this table, rows 0 and 1 are preloaded.
            if ( table[i][2] == 1 ) {
                loadSound(i);
            }
        }
    }

    /**
     * サウンドを再生します。
     * @param soundID サウンド ID。
     */
    public void play(int soundID) {
        // サウンドが使用されない場合は何もしない。
        if(!MainApp.settings[0]) return;
        // An ID not in column 0 gives -1, and the call returns with nothing played.
        current = findIndex(soundID);

        // 指定されたサウンドが table 上に未定義の場合は何もしない。
        if ( current < 0 ) return;
        if ( table[current][7] == 1 ) {
            SoundPlayTask task = new SoundPlayTask(this);
            task.start();
        } else if ( table[current][2] == 1 ) {
            playSound(current);
        } else {
            loadSound(current);
            playSound(current);
        }
    }

    public void stop(int soundID) {
        current = findIndex(soundID);
        if ( current < 0 ) return;
        stopSound(current);
    }

    private void stopSound(int idx) {
        if (sounds[idx] != null) {
            ((Sound) sounds[idx]).stop();
        }
    }

    /**
     * This keeps reading until the buffer is full or the stream ends. It returns the byte count,
     * or -1 for a null stream or an IOException. For example, a 600-byte stream into a 1000-byte
     * buffer returns 600.
     */
    public static int readFully(DataInputStream is, byte[] buf) {
        try {
            if (is == null) {
                return -1;
            }
            int byteCount = 0;
            for (;;) {
                int count = is.read(buf, byteCount, buf.length - byteCount);
                if (count == -1) {
                    break;
                }
                byteCount += count;
                if (byteCount >= buf.length) {
                    break;
                }
            }
            return byteCount;
        } catch (IOException ioe) {
            return -1;
        }
    }

    private void loadSound(int idx) {
        InputStream is
                = getClass().getResourceAsStream("/sounds/" + table[idx][1] + ".ott");
        if (is != null) {
            try {
                // At most 1000 bytes of the file are read, and any unused tail of the buffer stays
                // zero.
                byte[] buf = new byte[1000];
                DataInputStream dis = new DataInputStream(is);
                readFully(dis, buf);
                is.close();
                // 1: トーン形式
                Sound snd = new Sound(buf, 1);
                snd.init(buf, 1);
                if ( snd != null ) {
                    // If anything throws, sounds[idx] keeps its previous value.
                    sounds[idx] = snd;
                }

            } catch (Exception ex) {
            }
        }
    }

    private void playSound(int idx) {
        if (sounds[idx] != null ) {
        // 再生するのは停止状態 (1) の時だけ
            if ( ((Sound)sounds[idx]).getState() == 1) {
                // A negative column 5 plays with count 0 (row 1 in this table); otherwise the
                // count is column 5 + 1, so 0 plays once.
                if ( table[idx][5] < 0 ) {
                    ((Sound)sounds[idx]).play(0);
                } else {
                    ((Sound)sounds[idx]).play(table[idx][5] + 1);
                }
            }
            // 常駐しない音は再生後に参照を破棄します。
            if (table[idx][3] == 0) {
                // The reference is cleared whether or not the state check let the sound play. As a
                // result, stop finds null for these rows.
                sounds[idx] = null;
            }
        }
    }

    private int findIndex(int sndID) {
        for ( int i=0; i < table.length; i++ ) {
            // The first row whose ID matches is used.
            if ( table[i][0] == sndID ) {
                return i;
            }
        }
        return -1;
    }

    public static class SoundPlayTask extends Thread {
        private final SoundPlayer soundPlayer;

        SoundPlayTask(SoundPlayer soundPlay) {
            this.soundPlayer = soundPlay ;
        }
        public void run() {
                // This reads current when the thread runs, so a later play or stop call can change
                // which row it uses.
                if ( soundPlayer.table[soundPlayer.current][2] == 1 ) {
                    soundPlayer.playSound(soundPlayer.current);
                } else {
                    soundPlayer.loadSound(soundPlayer.current);
                    soundPlayer.playSound(soundPlayer.current);
                }
            }
    }
} // SoundPlayer
