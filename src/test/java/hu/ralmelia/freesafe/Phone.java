package hu.ralmelia.freesafe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs FreeSafe in MicroEmulator with no window, presses its commands
 * and reads what its screens show.
 */
class Phone
{
    static void start() throws Exception {
        // File-backed record stores put the safe on disk, where FreeSafeTest reads and deletes it.
        Headless.main(new String[] {"--rms", "file", "hu.ralmelia.freesafe.FreeSafe"});
        // Waits for the first screen, so callers read the password form and not an earlier screen.
        settle();
    }

    /** Starts FreeSafe and answers its password form, a new safe's or an existing one's. */
    static void login(String password) throws Exception {
        start();
        // A new safe's form has two fields and an existing one's form has one; filling every field
        // answers either.
        for (int i = 0; i < form().size(); ++i) {
            field(i).setString(password);
        }
        press("OK");
    }

    /** Add, the type, then the edit form's fields in their order, and Ok. */
    static void add(String type, String... fields) throws Exception {
        press("Add");
        select(type);
        press("Ok");
        for (int i = 0; i < fields.length; ++i) {
            field(i).setString(fields[i]);
        }
        press("Ok");
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static Form form() {
        return (Form)current();
    }

    static TextField field(int index) {
        return (TextField)form().get(index);
    }

    /** The list's strings, sorted: the host reads a safe's records back in an order of its own. */
    static String[] entries() {
        List list = (List)current();
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = list.getString(i);
        }
        Arrays.sort(result);
        return result;
    }

    static void select(String text) {
        List list = (List)current();
        for (int i = 0; i < list.size(); ++i) {
            if (list.getString(i).equals(text)) {
                // An absent text leaves the selection unchanged and does not fail.
                list.setSelectedIndex(i, true);
            }
        }
    }

    static void press(String label) throws Exception {
        // Displayable lists its commands only through this declared method, so it is called by
        // reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Command found = null;
        for (Object command : (java.util.Vector)getCommands.invoke(current())) {
            // When labels repeat, the last command with that label is the one pressed.
            if (((Command)command).getLabel().equals(label)) {
                found = (Command)command;
            }
        }
        assertNotNull(label + " on " + current(), found);
        press(found);
    }

    /** Presses a command as the host's keys do, from a thread of their own, then shows the screens it set. */
    static void press(Command command) throws Exception {
        display().commandAction(command, current());
        settle();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the host's event thread has shown what was set before. */
    private static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(() -> done.countDown());
        // A hung event thread fails the test after five seconds instead of blocking it.
        assertTrue("the event thread is stuck", done.await(5, TimeUnit.SECONDS));
    }
}
