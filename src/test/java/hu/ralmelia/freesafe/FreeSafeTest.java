/*
 * Drives FreeSafe end to end through the Phone helper: each test starts the MIDlet in the headless
 * emulator, types into its forms, presses commands by label and checks the screen that follows.
 * The record store tree is wiped before every test, so each test begins with no safe. Tests that
 * check saving press Exit and log in again, so the safe is read back from that store. One test
 * skips the screens and drives SafeStore directly.
 */
package hu.ralmelia.freesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** What a user does with FreeSafe, used as MicroEmulator runs it, from the password form on. */
public class FreeSafeTest
{
    /**
     * Phone starts the emulator with file record stores, which are kept under this directory; the
     * tests wipe it and search it.
     */
    private static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

    @Before
    public void startWithoutSafe() throws Exception {
        // a FreeSafe that a test left running saves its safe when the host ends it
        if (MIDletBridge.getMIDletAccess() != null) {
            // Ending it first stops its save from writing a safe after the wipe below.
            MIDletBridge.notifyDestroyed();
        }
        if (STORES.exists()) {
            // Reverse order deletes children before their directory, because File.delete removes
            // only empty directories.
            Files.walk(STORES.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }
    }

    @Test
    public void newSafeAsksTwiceKeepsDifferingPasswordsAndCancelQuits() throws Exception {
        // A new safe asks for the password twice; differing entries must leave the same form up.
        Phone.start();
        Form form = Phone.form();
        assertEquals("Enter password:", Phone.field(0).getLabel());
        assertEquals("Retype password:", Phone.field(1).getLabel());
        Phone.field(0).setString("one");
        Phone.field(1).setString("two");
        Phone.press("OK");
        assertSame(form, Phone.current());
        Phone.press("Cancel");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void exitSavesEncryptedAndOnlyTheRightPasswordOpens() throws Exception {
        Phone.login("secret");
        Phone.add("Password", "mail", "joe", "hunter2");
        Phone.add("OTP", "otp host", "ann", "passphrase");
        Phone.press("Exit");
        // ISO-8859-1 maps each byte to one char, so contains finds any clear text stored byte for
        // byte.
        String store = new String(Files.readAllBytes(storeFile().toPath()), StandardCharsets.ISO_8859_1);
        for (String clear : new String[] {"mail", "joe", "hunter2", "otp host", "ann", "passphrase"}) {
            assertFalse(clear, store.contains(clear));
        }

        Phone.start();
        Phone.field(0).setString("guess");
        Phone.press("OK");
        // After the alert, OK returns to the existing safe's one-field password form.
        assertEquals("Wrong password", ((Alert)Phone.current()).getString());
        Phone.press("OK");
        assertEquals(1, Phone.form().size());
        Phone.field(0).setString("secret");
        Phone.press("OK");
        assertArrayEquals(new String[] {"mail - joe", "otp host - ann"}, Phone.entries());
    }

    @Test
    public void addPasswordEntryListsIt() throws Exception {
        Phone.login("secret");
        Phone.add("Password", "mail", "joe", "hunter2");
        assertArrayEquals(new String[] {"mail - joe"}, Phone.entries());
    }

    @Test
    public void generatePasswordFillsEightLettersAndDigits() throws Exception {
        Phone.login("secret");
        Phone.press("Add");
        // Ok takes the type list's untouched choice; the third field must then hold exactly eight
        // ASCII letters or digits.
        Phone.press("Ok");
        Phone.press("Generate Password");
        assertTrue(Phone.field(2).getString().matches("[a-zA-Z0-9]{8}"));
    }

    @Test
    public void showAndSelectOpenDetails() throws Exception {
        Phone.login("secret");
        Phone.add("Password", "mail", "joe", "hunter2");
        // With one entry, Show and the list's select command must both open its details.
        Phone.press("Show");
        assertDetails("mail", "joe", "hunter2");
        Phone.press("Ok");
        Phone.press(List.SELECT_COMMAND);
        assertDetails("mail", "joe", "hunter2");
    }

    @Test
    public void editUpdatesTheListAndTheSafe() throws Exception {
        Phone.login("secret");
        Phone.add("Password", "mail", "joe", "hunter2");
        // Exit and login make the edit below change a stored entry; the second round checks that
        // the change was written.
        Phone.press("Exit");
        Phone.login("secret");
        Phone.press("Edit");
        Phone.field(0).setString("webmail");
        Phone.press("Ok");
        assertArrayEquals(new String[] {"webmail - joe"}, Phone.entries());
        Phone.press("Exit");
        Phone.login("secret");
        assertArrayEquals(new String[] {"webmail - joe"}, Phone.entries());
    }

    @Test
    public void deleteTakesStoredAndNewEntriesOut() throws Exception {
        Phone.login("secret");
        // a and b are saved before Exit; c exists only in memory when it is deleted.
        Phone.add("Password", "a", "stored");
        Phone.add("Password", "b", "stored");
        Phone.press("Exit");
        Phone.login("secret");
        Phone.add("Password", "c", "new");
        Phone.select("a - stored");
        Phone.press("Delete");
        Phone.select("c - new");
        Phone.press("Delete");
        assertArrayEquals(new String[] {"b - stored"}, Phone.entries());
        // Only b and d survive the reload, so the stored a left the store and the unsaved c left
        // nothing behind.
        Phone.add("Password", "d", "new");
        Phone.press("Exit");
        Phone.login("secret");
        assertArrayEquals(new String[] {"b - stored", "d - new"}, Phone.entries());
    }

    @Test
    public void addOtpEntryListsIt() throws Exception {
        Phone.login("secret");
        Phone.press("Add");
        Phone.select("OTP");
        Phone.press("Ok");
        assertEquals("", Phone.field(0).getString());
        Phone.field(0).setString("otp host");
        Phone.field(1).setString("ann");
        Phone.press("Ok");
        assertArrayEquals(new String[] {"otp host - ann"}, Phone.entries());
    }

    @Test
    public void calculateOtpCountsDownAndSavesTheSequenceAfterACancelledAdd() throws Exception {
        Phone.login("secret");
        // Fields run system, user, passphrase, sequence and seed, so the entry starts at sequence
        // 1.
        Phone.add("OTP", "otp host", "ann", "This is a test.", "1", "TeSt");
        Phone.press("Exit");
        Phone.login("secret");
        // An Add dropped by Cancel comes before the calculation, and the lowered sequence must
        // still be saved.
        Phone.press("Add");
        Phone.press("Ok");
        Phone.press("Cancel");
        Phone.press("Show");
        Phone.press("Calculate OTP");
        // RulesTest's MD5 value for count 1: the stored sequence was used with the default hash.
        assertEquals("7965 E054 36F5 029F", ((StringItem)Phone.form().get(1)).getText());
        Phone.press("Ok");
        assertEquals("0", Phone.field(2).getString());
        Phone.press("Ok");
        assertArrayEquals(new String[] {"otp host - ann"}, Phone.entries());
        Phone.press("Exit");
        Phone.login("secret");
        Phone.press("Show");
        // Still 0 after Exit and login, so the lowered sequence was saved.
        assertEquals("0", Phone.field(2).getString());
    }

    @Test
    public void calculateOtpUsesTheStoredHashType() throws Exception {
        Phone.login("secret");
        Phone.press("Add");
        Phone.select("OTP");
        Phone.press("Ok");
        // The sequence field is left alone and gives count 0; choice index 1 selects SHA1.
        Phone.field(2).setString("This is a test.");
        Phone.field(4).setString("TeSt");
        ((ChoiceGroup)Phone.form().get(5)).setSelectedIndex(1, true);
        Phone.press("Ok");
        Phone.press("Show");
        Phone.press("Calculate OTP");
        assertEquals("BB9E 6AE1 979D 8FF4", ((StringItem)Phone.form().get(1)).getText());
    }

    @Test
    public void eachSaveWritesOnlyWhatChangedSinceTheLast() throws Exception {
        // Starts FreeSafe so that the record store below is opened inside the running emulator.
        Phone.start();
        RecordStore records = RecordStore.openRecordStore("saves", true);
        SafeStore safe = new SafeStore(records, "secret");
        PasswordEntry entry = new PasswordEntry();
        entry.setSystemName("mail");
        safe.addEntry(entry);
        safe.addEntry(new PasswordEntry());
        // The three saves in turn write two new entries, remove the second, then update the first
        // after markForUpdate. A fresh SafeStore over the same records must then see one entry
        // with the new user name.
        safe.save();
        safe.removeEntry(1);
        safe.save();
        entry.setUserName("joe");
        safe.markForUpdate(0);
        safe.save();
        SafeStore reread = new SafeStore(records, "secret");
        assertEquals(1, reread.size());
        assertEquals("mail - joe", reread.getEntry(0).describe());
    }

    /**
     * The Details form's first items must be StringItems whose texts match the given texts in
     * order.
     */
    private static void assertDetails(String... texts) {
        assertEquals("Details", Phone.form().getTitle());
        for (int i = 0; i < texts.length; ++i) {
            assertEquals(texts[i], ((StringItem)Phone.form().get(i)).getText());
        }
    }

    private static File storeFile() throws Exception {
        // Path.endsWith compares whole name elements, so this finds a file named safe.rs; get
        // throws if there is none.
        return Files.walk(STORES.toPath()).filter(p -> p.endsWith("safe.rs")).findFirst().get().toFile();
    }
}
