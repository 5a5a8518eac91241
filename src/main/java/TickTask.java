import java.util.TimerTask;

/**
 * SplashCanvas2 のアニメーションタイマータスク クラス。
 */
class TickTask extends TimerTask
{
    public int ticks = 0;
    private SplashCanvas2 target;

    /**
     * 新しいタスクを作成します。
     * @param target アニメーション制御する対象を示します。
     */
    public TickTask(SplashCanvas2 target)
    {
        this.target = target;
    }
    public void run()
    {
        ticks++;
        target.animate();
    }
}
