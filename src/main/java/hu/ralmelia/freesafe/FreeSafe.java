/*
 * Runs the application life cycle. On first start it opens or creates the record store named safe,
 * asks for the password, decrypts the stored entries and shows the entry list. PasswordDialog and
 * EntryListForm report back through onDismissed, which either loads the safe or exits. The
 * decrypted SafeStore exists only after a password has been accepted. destroyApp saves the
 * SafeStore to the record store and closes the store, and exitApp runs destroyApp before telling
 * the platform the MIDlet is finished.
 */
package hu.ralmelia.freesafe;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.bouncycastle.crypto.InvalidCipherTextException;

import hu.ralmelia.lcdui.Dialog;
import hu.ralmelia.lcdui.DialogListener;
import hu.ralmelia.lcdui.DisplayManager;

public class FreeSafe extends MIDlet implements DialogListener
{
    private Display display;
    private PasswordDialog startForm;
    private EntryListForm entryListForm;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private RecordStore recordStore;
    private SafeStore safeStore;

    public FreeSafe()
    {
    }

    // ---------------------------------------------------------------------
    // midlet implementation

    public void destroyApp(boolean unconditional) {
        // safeStore stays null until a password is accepted, so nothing is saved before then. Any
        // failure while saving or closing is only printed.
        if (this.safeStore != null) {
            try {
                this.safeStore.save();
                recordStore.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void pauseApp() {
    }

    public void startApp() {
        // startApp is also called when resuming from pause. The display check makes the setup and
        // the safe opening run only once.
        if (display == null) {
            display = Display.getDisplay(this);
            DisplayManager.getInstance().setDisplay(display);
            openSafe();
        }
    }

    //---------------------------------------------------------------------
    // DialogListener implementation

    public void onDismissed(Dialog dialog, int returnValue) {
        if (dialog == startForm) {
            if (returnValue == Dialog.ID_OK) {
                loadSafe();
            } else if (returnValue == Dialog.ID_CANCEL) {
                exitApp();
            }
        } else if (dialog == entryListForm && returnValue == Dialog.ID_OK) {
           // EntryListForm dismisses itself with ID_OK only for its Exit command.
           exitApp();
        }
    }

    //---------------------------------------------------------------------
    // private stuff

    private void exitApp() {
        System.out.println("ExitApp");
        // MIDP does not call destroyApp after notifyDestroyed, so it is called here first to save
        // the safe.
        destroyApp(false);
        this.notifyDestroyed();
    }

    private void openSafe() {
        try {
            boolean isNew = false;
            synchronized (this) {
                try {
                    // Opening with create set to false first tells whether a safe already exists.
                    // The store is created only when it is missing, and isNew is then passed on to
                    // PasswordDialog.
                    this.recordStore = RecordStore.openRecordStore("safe", isNew);
                } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
                    isNew = true;
                    this.recordStore = RecordStore.openRecordStore("safe", isNew);
                }
            }
            createStartForm(isNew).show();
        } catch (RecordStoreNotFoundException notFound) {
            DisplayManager.getInstance().pushDisplayable(new Alert("Can't create new safe -- not found???"));
            notFound.printStackTrace();
        } catch (RecordStoreFullException fullException) {
            DisplayManager.getInstance().pushDisplayable(new Alert("Can't create new safe -- out of memory."));
            fullException.printStackTrace();
        } catch (RecordStoreException storeException) {
            DisplayManager.getInstance().pushDisplayable(new Alert("Can't create open safe. " + storeException.toString()));
            storeException.printStackTrace();
        }
    }

    private PasswordDialog createStartForm(boolean newSafe) {
        this.startForm = new PasswordDialog(newSafe);
        this.startForm.setListener(this);
        return startForm;
    }

    private void loadSafe() {
        try {
            synchronized (this) {
                // The SafeStore constructor decrypts every record, so a wrong password surfaces
                // here as InvalidCipherTextException from SafeCipher.
                this.safeStore = new SafeStore(this.recordStore, this.startForm.getPassword());
            }
            entryListForm = new EntryListForm(safeStore);
            entryListForm.setListener(this);
            entryListForm.show();
            System.out.println("New form set.");
        } catch (PasswordException e) {
            DisplayManager.getInstance().showAlert(new Alert("Can't read password database."));
        } catch (IOException e) {
            DisplayManager.getInstance().showAlert(new Alert("Can't read password database."));
        } catch (InvalidCipherTextException e) {
            System.out.println("Wrong password");
            Alert alert = new Alert("Error");
            alert.setTimeout(Alert.FOREVER);
            alert.setString("Wrong password");
            alert.setType(AlertType.ERROR);
            // createStartForm replaces startForm, so when this new dialog is dismissed the dialog
            // == startForm test in onDismissed still matches and the next attempt goes through
            // loadSafe again. It is built with false because the store has already been opened.
            DisplayManager.getInstance().showAlertOver(alert, createStartForm(false).getDisplayable());
        }
    }
}
