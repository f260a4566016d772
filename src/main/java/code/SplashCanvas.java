/*
 * Shows the startup screen while the app loads. A thread repaints every 400 ms until running is
 * cleared, drawing a 64x64 icon, the title, a logo and a loading text with a hint, all on a light
 * background. Each paint moves the loading text one step through a cycle of trailing dots. When
 * run starts it schedules a MenuResetTask, built with this canvas, to fire once after 3 seconds.
 * The texts come from Midlet.instance.strings, so the MIDlet must have parsed them before this
 * canvas is created.
 */
package code;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class SplashCanvas extends Canvas implements Runnable {

    boolean running;
    private String loadingText = "";
    private String baseText = "";
    private String title = Midlet.instance.strings[1];
    private String hint = Midlet.instance.strings[2];
    private int h;
    private int w;
    private LayerManager gm;
    private Font f;
    private Image logo = Image.createImage("/logo.png");
    private Image logoSheet = Image.createImage("/logos.png");
    /**
     * The icon is the top-left 64x64 region of the logo sheet.
     */
    private Image icon = Image.createImage(logoSheet, 0, 0, 64, 64, Sprite.TRANS_NONE);
    private Timer timer = new Timer();
    private TimerTask first = new MenuResetTask(this);
    Thread thread = new Thread(this);
    private TextDraw t = new TextDraw();

    public SplashCanvas() throws IOException {
        loadingText = Midlet.instance.strings[0];
        baseText = loadingText;
        setFullScreenMode(true);
        gm = new LayerManager();
        h = getHeight();
        w = getWidth();
        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final void run() {

        // The task fires a single time, 3000 ms after the thread begins.
        timer.schedule(first, 3000);
        while (running) {
            System.gc();
            repaint();
            try {
                Thread.sleep(400);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final void paint(Graphics g) {
        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(f);
        g.setColor(250, 250, 250);
        g.fillRect(0, 0, w, h);

        // The icon is centered horizontally and vertically centered on a quarter of the height;
        // its width stands in for its height, which matches for this square icon.
        g.drawImage(icon, w / 2 - icon.getWidth() / 2, h / 4 - icon.getWidth() / 2, 0);
        g.setColor(90, 90, 90);
        g.drawString(title, w / 2, (h / 4 + icon.getWidth() / 2), Graphics.TOP | Graphics.HCENTER);

        // The logo sits one logo height below the icon's bottom edge, leaving that gap for the
        // title.
        g.drawImage(logo, w / 2 - logo.getWidth() / 2, h / 4 + icon.getHeight() / 2 + logo.getHeight(), 0);

        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextDraw.drawCaptionPair(w, h, loadingText, hint, f, 30, 30, 30, g);

        // cycle the trailing dots of the loading text
        if (loadingText.equals(baseText)) {
            // The four states advance one per paint, so at 400 ms per repaint a full cycle from
            // "Loading" to "Loading..." and back takes about 1.6 seconds.
            loadingText = baseText + ".";
        } else if (loadingText.equals(baseText + ".")) {
            loadingText = baseText + "..";
        } else if (loadingText.equals(baseText + "..")) {
            loadingText = baseText + "...";
        } else if (loadingText.equals(baseText + "...")) {
            loadingText = baseText;
        }

        gm.paint(g, 0, 0);
    }
}
