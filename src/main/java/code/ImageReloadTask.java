/*
 * Timer task that animates SearchCanvas's loading image while the canvas state is "load".
 * Exceptions are printed and caught, so the timer keeps scheduling later runs.
 */
package code;

import java.util.TimerTask;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageReloadTask extends TimerTask {

    private final SearchCanvas g;

    public ImageReloadTask(SearchCanvas g) {
        this.g = g;
    }

    public final void run() {
        try {
            // The state check compares references with the literal "load".
            if (g.state == "load") {
                // Each run turns the loading image a quarter turn clockwise, then repaints.
                g.loadImage = Image.createImage(g.loadImage, 0, 0, g.loadImage.getWidth(), g.loadImage.getHeight(), Sprite.TRANS_ROT90);
                g.repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
