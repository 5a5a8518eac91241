/*
 * Plays a splash sequence of logos before the title screen. start stores the app, schedules a
 * TickTask once per second, loads four images and shows this canvas. animate then loops, calling
 * repaint and waiting, until step passes lastStep, while paint draws according to step and
 * advances it. The two methods share step, revealWidth and animTask.ticks. paint relies on start
 * having loaded the images and set app.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoCanvas extends FullCanvas {
    
    private MainApp app = null;
    
    public TickTask animTask;
    public Timer timer;
    
    public Image monternetLogo,
        sloganLogo,
        bboxLogo,
        splashLogo;
    
    public int scrollOffset;
    public int reserved;
    public int revealWidth;
    public int ready;
    public int step;    
    
    /**
     * Highest step value animate keeps repainting for; paint's default case handles step 5 and
     * pushes it past this bound.
     */
    private final int lastStep;
    
    public LogoCanvas()
    {
        this.lastStep = 5;
    }
    
    public boolean start(MainApp app)
    {
        this.app = app;
        
        // A null app returns false before any timer or image is created.
        if (this.app == null) return(false);
        
        this.timer = new Timer();
        this.animTask = new TickTask(this);
        this.revealWidth = 0;
        this.ready = 1;
        this.step = 1;
        // Starts the tick count at zero, since paint's step 2 reads it.
        this.animTask.ticks = 0;
        
        try {
            // First tick after 50 ms, then one tick each 1000 ms.
            this.timer.schedule(this.animTask, 50, 1000);
            
            this.monternetLogo = Image.createImage("/res/bbxlogo/monternet.png");
            this.sloganLogo = Image.createImage("/res/bbxlogo/slogan.png");
            this.bboxLogo = Image.createImage("/res/bbxlogo/bbox150.png");
            this.splashLogo = Image.createImage("/res/bbxlogo/splogo.png");
            
            // The canvas is shown only after all four images load; if any load throws, setCurrent
            // is skipped, but start still returns true.
            Display.getDisplay(this.app).setCurrent(this);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        
        return(true);
    }
    
    public void animate()
    {
        int stepDelay = 80;
        int itemDelay = stepDelay;
        

        long start = 0;

        try {

            // repaint only queues a paint, and step advances inside paint, so this loop keeps
            // repainting until paint's default case raises step to 6.
            while (this.step <= this.lastStep) {
                
                // once past the first step the delay stays long
                if (this.step > 1) itemDelay = 1500;
                
                start = System.currentTimeMillis();

                this.repaint();

                // Only the repaint request is timed, so the wait is normally close to the full
                // delay of 80 ms or 1500 ms.
                long elapsed = System.currentTimeMillis() - start;

                if (elapsed < itemDelay) {

                    synchronized (this) {
                        // A timed wait on this canvas's monitor, which must be held to call wait.
                        this.wait(itemDelay - elapsed);
                    }
                }                
            }
            
            this.timer.cancel();
            this.monternetLogo = null;
            this.sloganLogo = null;
            this.bboxLogo = null;
            this.splashLogo = null;
            
            System.gc();
            
        } catch (InterruptedException iex) {

        }
    }

    public void paint(Graphics g)
    {
        switch( this.step ) {
            
            case 1: // draw slogan, reveal horizontally
                
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                
                // Centres the slogan horizontally and places it 4 pixels below the monternet logo,
                // with the two stacked and centred as a pair; for a height of 208, a slogan of 20
                // and a logo of 40, y is (208-20-40)/2+40+4 = 118.
                g.translate(
                    (this.getWidth() - this.sloganLogo.getWidth())/2,
                    (this.getHeight() - this.sloganLogo.getHeight() - this.monternetLogo.getHeight())/2 + this.monternetLogo.getHeight() + 4);
                
                // The clip shows only the first revealWidth columns; for a slogan 96 wide,
                // revealWidth goes 0, 10, … 100, so the eleventh paint draws it whole and moves to
                // step 2.
                g.setClip(0, 0, this.revealWidth, this.sloganLogo.getHeight());
                g.drawImage(this.sloganLogo, 0, 0, Graphics.TOP|Graphics.LEFT);
                
                if (this.revealWidth < this.sloganLogo.getWidth()) {

                    this.revealWidth += 10;

                } else {

                    this.step++;

                    this.animTask.ticks = 0; // reset ticks
                }
            break;
            
            case 2:

                // Uses the same pair offset as case 1, so the logo sits directly above the slogan.
                g.drawImage(
                    this.monternetLogo,
                    (this.getWidth() - this.monternetLogo.getWidth())/2,
                    (this.getHeight() - this.sloganLogo.getHeight() - this.monternetLogo.getHeight())/2,
                    Graphics.TOP|Graphics.LEFT);
                
                // ticks is reset only when it has reached 2, but step advances either way.
                if (this.animTask.ticks >= 2) {
                    this.animTask.ticks = 0; // reset ticks
                }
                
                this.step++;

            break;
            
            case 3:

                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                
                g.drawImage(
                    this.bboxLogo,
                    (this.getWidth()-this.bboxLogo.getWidth())/2,
                    (this.getHeight()-this.bboxLogo.getHeight())/2,
                    Graphics.TOP|Graphics.LEFT);
                
                this.scrollOffset = -this.bboxLogo.getWidth();
                
                this.step++;

            break;
            
            case 4:

                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                
                g.drawImage(
                    this.splashLogo,
                    (this.getWidth()-this.splashLogo.getWidth())/2,
                    (this.getHeight()-this.splashLogo.getHeight())/2,
                    Graphics.TOP|Graphics.LEFT);
                
                this.scrollOffset = -this.splashLogo.getWidth();
                
                this.step++;

            break;
                
            default:
                
                // Incrementing first makes animate's loop condition fail after this paint, and
                // showTitle hands control back to the app.
                this.step++;

                this.app.showTitle();

                this.timer.cancel();
                
                this.monternetLogo = null;
                this.sloganLogo = null;
                this.bboxLogo = null;
                this.splashLogo = null;
                
            break;
        }
    }
}
