/*
 * Holds one stored password as three strings (system name, user name and password) and supplies a
 * read-only details dialog and an edit dialog for it. The edit dialog copies the field values into
 * the entry only when Ok is pressed, then dismisses with ID_OK; EntryListForm takes that as the
 * signal to add or update the entry. The details dialog always dismisses with ID_CANCEL. read and
 * write use the same field order, which is the record layout after the type code that SafeStore
 * writes.
 */
package hu.ralmelia.freesafe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import hu.ralmelia.lcdui.Dialog;

public class PasswordEntry extends AbstractEntry
{
    /**
     * Fields start as empty strings rather than null, so a new entry can be described, shown and
     * written before it is edited; writeUTF would throw on null.
     */
    private String   systemName = "";
    private String   userName = "";
    private String   password = "";

    public PasswordEntry() {
        super();
    }

    public String describe() {
        // The capacity is the exact length of the result; for example, system mail and user bob
        // give "mail - bob".
        StringBuffer buff = new StringBuffer(userName.length() + systemName.length() + " - ".length());

        buff.append(systemName);
        buff.append(" - ");
        buff.append(userName);
        return buff.toString();
    }

    public Dialog createEditForm() {
        return new EditPasswordForm(this);
    }

    public Dialog createDetailsForm() {
        return new DetailsForm(this);
    }

    public void read(DataInputStream in)
        throws IOException
    {
        // Fields must be read in the order write emits them. Each readUTF consumes a two-byte
        // length prefix followed by modified UTF-8 bytes.
        this.systemName = in.readUTF();
        this.userName = in.readUTF();
        this.password = in.readUTF();
    }
    
    public void write(DataOutputStream out)
        throws IOException
    {
        out.writeUTF(this.systemName);
        out.writeUTF(this.userName);
        out.writeUTF(this.password);
    }

    protected String getUserName() {
        return userName;
    }

    protected void setUserName(String userName) {
        this.userName = userName;
    }

    protected String getSystemName() {
        return systemName;
    }

    protected void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    protected String getPassword() {
        return password;
    }

    protected void setPassword(String password) {
        this.password = password;
    }

    
    private static final class DetailsForm extends Dialog
        implements CommandListener
    {
        private PasswordEntry entry;
        private Form form;
        private StringItem systemNameItem;
        private StringItem userNameItem;
        private StringItem passwordItem;
        private Command okCommand;

        public DetailsForm(PasswordEntry entry) {
            this.entry = entry;
            buildForm();
        }

        protected Displayable getDisplayable() {
            return form;
        }

        private void buildForm() {
            form = new Form("Details");
            // Values are copied when the form is built, so it shows the entry as it was when
            // opened.
            systemNameItem = new StringItem("System name:", entry.getSystemName());
            userNameItem = new StringItem("User name:", entry.getUserName());
            passwordItem = new StringItem("Password:", entry.getPassword());

            form.append(systemNameItem);
            form.append(userNameItem);
            form.append(passwordItem);

            okCommand = new Command("Ok", Command.OK, 1);
            form.addCommand(okCommand);
            form.setCommandListener(this);
        }

        public void commandAction(Command command, Displayable displayable) {
            if (command == okCommand) {
                // Returning ID_CANCEL keeps EntryListForm from marking the entry for update after
                // a view.
                this.dismiss(Dialog.ID_CANCEL);
            }
        }
    }


    private static final class EditPasswordForm extends Dialog
        implements CommandListener
    {
        private Form form;
        private TextField systemNameField;
        private TextField userNameField;
        private TextField passwordField;

        private Command okCommand;
        private Command cancelCommand;
        private Command generateCommand;
        private PasswordEntry entry;

        public EditPasswordForm(PasswordEntry entry) {
            this.entry = entry;
            buildForm();
        }

        protected Displayable getDisplayable() {
            return form;
        }

        private void buildForm() {
            this.form = new Form("Edit password");

            // Each field accepts at most 30 characters and starts from the entry's current value.
            // The password field uses PASSWORD mode, so its text is masked.
            this.systemNameField = new TextField("System name:", entry.getSystemName(), 30, TextField.ANY);
            this.userNameField = new TextField("User name:", entry.getUserName(), 30, TextField.ANY);
            this.passwordField = new TextField("Password:", entry.getPassword(), 30, TextField.PASSWORD);

            form.append(systemNameField);
            form.append(userNameField);
            form.append(passwordField);

            this.okCommand = new Command("Ok", Command.OK, 1);
            this.generateCommand = new Command("Generate Password", Command.SCREEN, 2);
            this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.addCommand(generateCommand);

            form.setCommandListener(this);
        }

        public void commandAction(Command command, Displayable displayable) {
            if (displayable == this.form) {
                if (command == this.okCommand) {
                    System.out.println("OK pressed.");
                    saveEntry();
                } else if (command == this.cancelCommand) {
                    cancelEdit();
                } else if (command == this.generateCommand) {
                     // Only the text field changes here. The generated value reaches the entry
                     // only if Ok is pressed afterwards.
                     passwordField.setString(PasswordGenerator.getInstance().generate(8));
                }
            }
        }

        /**
         * Values are copied into the entry before dismissing, because the listener reads the
         * entry's description inside onDismissed.
         */
        private void saveEntry() {
            entry.setSystemName(systemNameField.getString());
            entry.setUserName(userNameField.getString());
            entry.setPassword(passwordField.getString());
            this.dismiss(Dialog.ID_OK);
        }

        private void cancelEdit() {
            // Cancel leaves the entry untouched, and a new entry is therefore never added to the
            // store.
            this.dismiss(Dialog.ID_CANCEL);
        }
    }
}
