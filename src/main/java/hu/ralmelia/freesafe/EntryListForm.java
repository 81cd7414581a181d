/*
 * Shows the safe's entries as a selectable list and routes the list commands to viewing, editing,
 * adding and deleting entries. Positions in the list mirror positions in SafeStore: the list is
 * filled in store order, and each add or delete changes both at the same index. Opening a form
 * records the entry in currentEntry and sets isNewEntry. When the form closes, onDismissed uses
 * that pair to either append a new entry or mark an edited one for update. Adding goes through
 * TypeSelectForm first and then through the new entry's edit form.
 */
package hu.ralmelia.freesafe;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import hu.ralmelia.lcdui.Dialog;
import hu.ralmelia.lcdui.DialogListener;

public class EntryListForm extends Dialog implements DialogListener,
    CommandListener
{
    private List entryList;
    private Command showCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command exitCommand;
    private Command addCommand;
    private Command backupCommand;
    private Command restoreCommand;
    private SafeStore safeStore;
    private Entry currentEntry;
    private boolean isNewEntry;
    private TypeSelectForm typeForm;

    public EntryListForm(SafeStore safeStore) {
        this.safeStore = safeStore;
        // The list must exist before loadEntries appends to it.
        buildList();
        loadEntries();
    }

    private void buildList() {
        this.entryList = new List("", List.IMPLICIT);
        this.showCommand = new Command("Show", Command.SCREEN, 1);
        this.editCommand = new Command("Edit", Command.SCREEN, 2);
        this.addCommand = new Command("Add", Command.SCREEN, 3);
        this.deleteCommand = new Command("Delete", Command.SCREEN, 3);
        this.backupCommand = new Command("Backup", Command.SCREEN, 4);
        this.restoreCommand = new Command("Restore", Command.SCREEN, 4);
        this.exitCommand = new Command("Exit", Command.EXIT, 1);

        entryList.addCommand(showCommand);
        entryList.addCommand(editCommand);
        entryList.addCommand(addCommand);
        entryList.addCommand(deleteCommand);
        entryList.addCommand(exitCommand);

        entryList.setCommandListener(this);
    }

    private void loadEntries() {
        int cnt = this.safeStore.size();
        // Entries are appended in store order, so list item i always describes store entry i.
        for (int i = 0; i < cnt; ++i) {
            Entry entry = this.safeStore.getEntry(i);
            entryList.append(entry.describe(), null);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == entryList) {
            // The list is IMPLICIT, so choosing an item fires List.SELECT_COMMAND, which is
            // handled the same as Show.
            if (command == showCommand || command == List.SELECT_COMMAND) {
                showEntry(command);
            } else if (command == editCommand) {
                editEntry(command);
            } else if (command == addCommand) {
                addEntry(command);
            } else if (command == deleteCommand) {
                deleteEntry(command);
            } else if (command == exitCommand) {
                exitForm(command);
            } else if (command == backupCommand) {
                backupEntries(command);
            } else if (command == restoreCommand) {
                restoreEntries(command);
            }
        }
    }

    private void showEntry(Command command) {
        int index = entryList.getSelectedIndex();
        // getSelectedIndex returns -1 on an empty list, and the bounds check then makes the
        // command do nothing.
        if (index >= 0 && index < safeStore.size()) {
            currentEntry = safeStore.getEntry(index);
            // Clearing isNewEntry makes an ID_OK from this form update the entry in place rather
            // than add it. The details form dismisses with ID_CANCEL, so viewing an entry never
            // leads to an update.
            this.isNewEntry = false;
            Dialog dialog = currentEntry.createDetailsForm();
            dialog.setListener(this);
            dialog.show();
        }
    }

    private void editEntry(Command command) {
        int index = entryList.getSelectedIndex();
        if (index >= 0 && index < safeStore.size()) {
            currentEntry = safeStore.getEntry(index);
            this.isNewEntry = false;
            Dialog dialog = currentEntry.createEditForm();
            dialog.setListener(this);
            dialog.show();
        }
    }

    private void addEntry(Command command) {
        this.typeForm = new TypeSelectForm();
        this.typeForm.setListener(this);
        this.typeForm.show();
    }
    
    private void deleteEntry(Command command) {
        int index = entryList.getSelectedIndex();
        if (index >= 0 && index < safeStore.size()) {
            // Store and list are changed at the same index so that they stay aligned.
            safeStore.removeEntry(index);
            entryList.delete(index);
        }
    }
    
    private void exitForm(Command command) {
        // FreeSafe treats ID_OK from this form as the request to exit the application.
        this.dismiss(Dialog.ID_OK);
    }

    private void backupEntries(Command command) {

    }

    private void restoreEntries(Command command) {

    }

    protected Displayable getDisplayable() {
        return entryList;
    }

    public void onDismissed(Dialog dialog, int returnValue) {
        // The type selection comes back here first. Any other ID_OK comes from an edit form opened
        // for currentEntry. Results other than ID_OK leave both the store and the list unchanged.
        if (dialog == this.typeForm && returnValue == Dialog.ID_OK) {
             this.createEntry(this.typeForm);
             this.typeForm = null;
        } else if (returnValue == Dialog.ID_OK) {
            if (this.isNewEntry) {
                this.safeStore.addEntry(this.currentEntry);
                entryList.append(this.currentEntry.describe(), null);
            } else {
                // The index is read again at dismissal, so this relies on the selection still
                // being the entry that was edited.
                int index = entryList.getSelectedIndex();
                // Marking makes the next save rewrite this entry's record. An entry that was never
                // saved stays new.
                safeStore.markForUpdate(index);
                entryList.set(index, this.currentEntry.describe(), null);
            }
            this.currentEntry = null;
            this.isNewEntry = false;
        }
    }
    
    private void createEntry(TypeSelectForm typeForm) {
        try {
            // The list index chosen in TypeSelectForm is used directly as the type code.
            currentEntry = EntryTypes.createEntry(typeForm.selectedType());
            System.out.println("New entry: " + this.currentEntry);
            // With isNewEntry set, onDismissed adds the entry only when its edit form returns
            // ID_OK. Cancelling the edit simply discards the entry.
            this.isNewEntry = true;
            Dialog dialog = currentEntry.createEditForm();
            dialog.setListener(this);
            dialog.show();
        } catch (ClassNotFoundException ex) {
        } catch (InstantiationException ex) {
        }
    }
}
