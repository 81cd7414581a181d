/*
 * Shows a password form, with a second field that must match when confirm is set. The form sends
 * its own commands back here. OK or Cancel closes it with the matching result code, so a listener
 * can then read getPassword.
 */
package hu.ralmelia.freesafe;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import hu.ralmelia.lcdui.Dialog;

public class PasswordDialog extends Dialog implements CommandListener {
	private TextField passwordField;
	private TextField retypeField;
	private Form form;
	private boolean confirm;
	private Command okCommand;
	private Command cancelCommand;
	
	public PasswordDialog(boolean confirm) {
		this(confirm, "");
	}

	public PasswordDialog(boolean confirm, String title) {
		this.form = new Form(title);
		this.confirm = confirm;
		passwordField = new TextField("Enter password:", "", 16, TextField.PASSWORD);
		form.append(passwordField);
		if (confirm) {
			retypeField = new TextField("Retype password:", "", 16, TextField.PASSWORD);
			form.append(retypeField);
		}
		okCommand = new Command("OK", Command.OK, 1);
		form.addCommand(okCommand);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}
	
	public String getPassword() {
		return passwordField.getString();
	}

	protected Displayable getDisplayable() {
		return form;
	}

	public void commandAction(Command cmd, Displayable component) {
		if(component == form) {
			if(cmd == okCommand) {
				// With confirm set, OK on mismatched fields does nothing and the form stays open.
				// retypeField is only created in that case, so passwordsMatch is reached only when
				// it exists.
				if(!confirm || (confirm && passwordsMatch())) {
					dismiss(Dialog.ID_OK);
				}
			} else if (cmd == cancelCommand) {
				dismiss(Dialog.ID_CANCEL);
			}
		}		
	}

	private boolean passwordsMatch() {
		return passwordField.getString().equals(retypeField.getString());
	}

}
