/*
 * Timer task that clears the splash canvas's running flag and then switches the midlet to the
 * menu, printing any IOException.
 */
package code;

import java.io.IOException;
import java.util.TimerTask;

public final class MenuResetTask extends TimerTask {
    private final SplashCanvas owner;

    public MenuResetTask(SplashCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            owner.running = false;
            Midlet.instance.menuApp();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
