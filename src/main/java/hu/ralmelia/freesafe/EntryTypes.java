/*
 * Maps entry classes to small integer type codes and back, so SafeStore can write a code before
 * each entry and rebuild the right class when reading. A code is the position of its Registration
 * in the registry vector, and typeIndexByClass holds the reverse lookup from class to code.
 * register fills both together. Instances are created reflectively with Class.newInstance, so each
 * registered class needs an accessible no-argument constructor.
 */
package hu.ralmelia.freesafe;

import java.util.Hashtable;
import java.util.Vector;

public class EntryTypes
{
    private static final Hashtable typeIndexByClass;
    private static final Vector registry;

    private static final class Registration
    {
        private Class entryClass;
        private String typeName;

        Registration(Class entryClass, String typeName) {
            this.entryClass = entryClass;
            this.typeName = typeName;
        }

        Class entryClass() {
            return entryClass;
        }

        String typeName() {
            return typeName;
        }
    }

    static {
        typeIndexByClass = new Hashtable();
        registry = new Vector(2);
        // Registration order fixes the codes: PasswordEntry gets 0 and PasswordSettings gets 1.
        // These codes are written into stored records, so reordering or inserting here would make
        // existing records decode as the wrong type.
        register(new PasswordEntry(), "Password");
        register(new PasswordSettings(), "OTP");
    }

    public static int typeCodeOf(Entry entry)
        throws ClassNotFoundException {
        // The lookup uses the exact runtime class, so a subclass of a registered type is not found
        // and raises ClassNotFoundException.
        Integer typeCode = (Integer)typeIndexByClass.get(entry.getClass());
        if (typeCode == null) {
            throw new ClassNotFoundException(entry.getClass().toString() + " is not registered.");
        }
        return typeCode.intValue();
    }

    public static String typeNameOf(int typeCode)
        throws ClassNotFoundException {
        return registration(typeCode).typeName();
    }

    public static Entry createEntry(int typeCode)
        throws ClassNotFoundException, InstantiationException {
        Class entryClass = registration(typeCode).entryClass();
        Entry entry = null;
        try {
            entry = (Entry)entryClass.newInstance();
        } catch (IllegalAccessException ex) {
            throw new InstantiationException(ex.toString());
        }
        return entry;
    }

    public static int registeredCount() {
        return registry.size();
    }

    private static Registration registration(int typeCode)
        throws ClassNotFoundException {
        Registration reg = null;
        // Codes at or past the registry size are rejected with ClassNotFoundException; for
        // example, code 2 fails when two types are registered.
        if (typeCode < registry.size()) {
            reg = (Registration)registry.elementAt(typeCode);
        } else {
            throw new ClassNotFoundException("No class registered for type code " + typeCode);
        }
        return reg;
    }

    /**
     * The instance passed in is used only to obtain its class. Its code is the registry size
     * before adding, so codes run 0, 1, 2 in call order.
     */
    private static void register(Entry entry, String typeName) {
        int code = registry.size();
        Class entryClass = entry.getClass();
        typeIndexByClass.put(entryClass, new Integer(code));
        registry.addElement(new Registration(entryClass, typeName));
    }
}
