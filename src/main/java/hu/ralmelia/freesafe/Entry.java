package hu.ralmelia.freesafe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import hu.ralmelia.lcdui.Dialog;

/**
 * This interface is the essence of different password containing structures the
 * application can handle (like classic passwords, one time password settings, etc.)
 */
public interface Entry
{
    public abstract String describe();
    public abstract Dialog createEditForm();
    public abstract Dialog createDetailsForm();
    
    /**
     * read must consume exactly the fields write produces, in the same order. SafeStore writes the
     * type code before these fields.
     */
    public abstract void read(DataInputStream in) throws IOException;
    public abstract void write(DataOutputStream out) throws IOException;
}
