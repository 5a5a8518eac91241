/*
 * A timer task that counts its runs in ticks and calls animate on its LogoCanvas target each time
 * the timer fires.
 */
import java.util.TimerTask;

/**
 * LogoCanvas のアニメーションタイマータスク クラス。
 */
class TickTask extends TimerTask
{
    public int ticks = 0;
    private LogoCanvas target;

    /**
     * 新しいタスクを作成します。
     * @param target アニメーション制御する対象を示します。
     */
    public TickTask(LogoCanvas target)
    {
        this.target = target;
    }
    public void run()
    {
        ticks++;
        target.animate();
    }
}
