/*
 * Timer task that lowers GameScreen's holdTicks by one per run until it reaches zero.
 */
package code;

import java.util.TimerTask;

public final class TickTask extends TimerTask {

    private final GameScreen g;

    public TickTask(GameScreen g) {
        this.g = g;
    }

    public final void run() {
        if (g.holdTicks > 0) {
            try {
                g.holdTicks--;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
