/*
 * Abstract base for entry types that restates the Entry contract and adds no state of its own.
 * PasswordEntry extends it and supplies the description, both dialogs and the binary read and
 * write format.
 */
package hu.ralmelia.freesafe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import hu.ralmelia.lcdui.Dialog;

public abstract class AbstractEntry implements Entry
{
    public AbstractEntry() {
        super();
    }

    public abstract String describe();

    public abstract Dialog createEditForm();

    public abstract Dialog createDetailsForm();

    public abstract void read(DataInputStream in) throws IOException;

    public abstract void write(DataOutputStream out) throws IOException;
}
