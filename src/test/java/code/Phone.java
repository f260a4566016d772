package code;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: runs the real code.Midlet in MicroEmulator's Headless host inside this JVM and
 * presses the phone's keys through the emulator's display, the way the device delivers them.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    /** Starts the MIDlet once; options such as "--device" and a descriptor go before its class. */
    static synchronized void start(String... options) {
        if (!started) {
            started = true;
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
            args.addAll(Arrays.asList(options));
            args.add("code.Midlet");
            Headless.main(args.toArray(new String[0]));
        }
    }

    static MenuCanvas startAtMenu(String... options) {
        start(options);
        return waitFor(MenuCanvas.class, 8000);
    }

    static Displayable current() {
        return Display.getDisplay(Midlet.instance).getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess();
    }

    /** Presses and releases the keys one after another, each handled before the next. */
    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            settle();
        }
    }

    static void hold(int key, long millis) {
        display().keyPressed(key);
        pause(millis);
        display().keyReleased(key);
        settle();
    }

    /** Waits until the emulator's event thread has handled every event sent before. */
    static void settle() {
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(Midlet.instance).callSerially(handled::countDown);
        try {
            handled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Fires the command of the shown screen whose label is given, as its soft button would. */
    static void command(String label) throws Exception {
        Displayable shown = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(shown);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                Midlet.instance.commandAction(c, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown);
    }

    static <T> T waitFor(final Class<T> type, long millis) {
        waitUntil(type.getSimpleName() + " shown", millis, () -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; shown: " + current());
            }
            pause(50);
        }
    }

    /** Reads a field the screens keep to themselves. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
