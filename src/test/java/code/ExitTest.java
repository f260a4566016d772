/*
 * Moves down three places from the menu's first entry and activates it, then waits up to three
 * seconds for MicroEmulator to drop the MIDlet's context.
 */
package code;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitButtonDestroysTheMidlet() {
        Phone.startAtMenu();
        final Midlet midlet = Midlet.instance;
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Phone.press('8', '8', '8', '5');
        Phone.waitUntil("MIDlet destroyed", 3000, () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
