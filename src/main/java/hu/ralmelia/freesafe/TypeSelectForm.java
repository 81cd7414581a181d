/*
 * Lets the user pick an entry type from a list built in type-code order, so the chosen list index
 * is the code EntryTypes expects. If a name can't be looked up, a form saying Internal error is
 * shown instead, with only Cancel. Ok or an implicit list selection dismisses with ID_OK.
 * selectedType then returns the chosen index, or -1 when no selection on a built list was
 * confirmed.
 */
package hu.ralmelia.freesafe;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import hu.ralmelia.lcdui.Dialog;

public class TypeSelectForm extends Dialog
    implements CommandListener
{
    private Displayable current;
    
    private Command okCommand;
    private Command cancelCommand;
    private List typeList;
    private boolean selected = false;

    public TypeSelectForm() {
        this.okCommand = new Command("Ok", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        int typeCount = EntryTypes.registeredCount();
        String[] names = new String[typeCount];

        try {
            for (int i = 0; i < typeCount; ++i) {
                names[i] = EntryTypes.typeNameOf(i);
                System.out.println("Found type " + names[i]);
            }
            // In an IMPLICIT list, choosing an item fires List.SELECT_COMMAND, which commandAction
            // treats like Ok.
            this.typeList = new List("Select type", List.IMPLICIT, names, null);
            this.current = this.typeList;
            // Ok is added only when the list exists. Cancel is added to whichever screen was
            // built.
            this.current.addCommand(this.okCommand);
        } catch (ClassNotFoundException notFound) {
            Form form = new Form("Select type");
            form.append("Internal error");
            this.current = form;
            this.typeList = null;
        }
        this.current.addCommand(this.cancelCommand);
        this.current.setCommandListener(this);
    }

    protected Displayable getDisplayable() {
        return current;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand || command == List.SELECT_COMMAND) {
            updateSelected();
            this.dismiss(Dialog.ID_OK);
        } else if (command == this.cancelCommand) {
            this.dismiss(Dialog.ID_CANCEL);
        }
    }

    public int selectedType() {
        return this.selected ? this.typeList.getSelectedIndex() : -1;
    }

    private void updateSelected() {
        // selected becomes true only when Ok was pressed on a built list, so selectedType never
        // reads a null typeList.
        this.selected = this.typeList != null;
    }
}
