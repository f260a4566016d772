package code;

import java.util.TimerTask;

import javax.microedition.lcdui.Image;

public final class ImageReloadTask extends TimerTask {

    private final SearchCanvas g;

    public ImageReloadTask(SearchCanvas g) {
        this.g = g;
    }

    public final void run() {
        try {
            if (g.state == "load") {
                // Transform 5 is Sprite.TRANS_ROT90, so each run turns the loading image a quarter
                // turn clockwise, then repaints.
                g.loadImage = Image.createImage(g.loadImage, 0, 0, g.loadImage.getWidth(), g.loadImage.getHeight(), 5);
                g.repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
