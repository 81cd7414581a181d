/*
 * Keeps the decrypted entries of the safe in memory and writes changes back to the record store on
 * save. Each record holds one encrypted entry: an int type code from EntryTypes followed by the
 * entry's own write output. Every entry is wrapped in a StoredEntry whose state tells save what to
 * do: new entries become new records, updated ones are rewritten and unchanged ones are skipped.
 * Removed entries that already had a record wait in deletedEntries until save deletes that record.
 * Indexes given to getEntry, markForUpdate and removeEntry are positions in entries.
 */
package hu.ralmelia.freesafe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class SafeStore
{
    private RecordStore recordStore;
    private Vector entries;
    private Vector deletedEntries;
    private SafeCipher cipher;

    public SafeStore(RecordStore recordStore, String password)
        throws PasswordException, IOException, InvalidCipherTextException {
        this.recordStore = recordStore;
        this.cipher = new SafeCipher(password);
        try {
            // Capacity is capped at 5. With no records it starts at 0, and the Vector grows as
            // entries are added.
            this.entries = new Vector(Math.min(5, recordStore.getNumRecords()));
            this.deletedEntries = new Vector();
            // No filter or comparator is given, so records arrive in whatever order the record
            // store chooses, and entries follows that order.
            RecordEnumeration recEnum = recordStore.enumerateRecords(null, null, false);
            while (recEnum.hasNextElement()) {
                int recId = recEnum.nextRecordId();
                // A record that fails to decrypt aborts the whole load, so the store is either
                // fully loaded or not constructed at all.
                Entry entry = decryptEntry(recordStore.getRecord(recId), this.cipher);
                entries.addElement(new StoredEntry(entry, recId));
            }
        } catch (RecordStoreException e) {
            // RecordStoreException is rewrapped so callers handle storage failures as
            // PasswordException.
            throw new PasswordException(e.toString());
        }
    }

    public void save()
        throws PasswordException, InvalidCipherTextException, IOException {
        Enumeration en = deletedEntries.elements();
        try {
            while (en.hasMoreElements()) {
                recordStore.deleteRecord(((StoredEntry)en.nextElement()).getRecordId());
            }
            deletedEntries.removeAllElements();
            en = entries.elements();
            byte[] encodedEntry;
            ByteArrayOutputStream localBuffer = new ByteArrayOutputStream(300);
            DataOutputStream localOut = new DataOutputStream(localBuffer);
            while (en.hasMoreElements()) {
                StoredEntry se = (StoredEntry)en.nextElement();
                switch (se.getState()) {
                case 0: // new
                    encodedEntry = encryptEntry(se.getEntry(), this.cipher, localOut, localBuffer);
                    // addRecord returns the new record id, which is kept so later updates and
                    // deletes address this record.
                    se.setRecordId(recordStore.addRecord(encodedEntry, 0, encodedEntry.length));
                    break;
                case 3: // updated
                    encodedEntry = encryptEntry(se.getEntry(), this.cipher, localOut, localBuffer);
                    recordStore.setRecord(se.getRecordId(), encodedEntry, 0, encodedEntry.length);
                    break;
                default:
                    // unchanged
                }
                // After this pass every remaining entry matches its record, so the next save
                // writes only what changes from now on.
                se.setState(1);
                // encryptEntry encrypts the whole buffer, so without this reset the next entry's
                // record would also contain this entry's bytes.
                localBuffer.reset();
            }
        } catch (RecordStoreException e) {
            throw new PasswordException(e.toString());
        }
    }

    private byte[] encryptEntry(Entry entry, SafeCipher cipher, DataOutputStream localOut, ByteArrayOutputStream localBuffer)
        throws IOException, PasswordException, InvalidCipherTextException {
        try {
            // The type code comes first so that decryptEntry can pick the class before reading the
            // entry's fields.
            localOut.writeInt(EntryTypes.typeCodeOf(entry));
            entry.write(localOut);
            localOut.flush();
            return cipher.encrypt(localBuffer.toByteArray());
        } catch (ClassNotFoundException e) {
            throw new PasswordException(e.toString());
        }
    }

    private Entry decryptEntry(byte[] record, SafeCipher cipher)
        throws PasswordException, IOException, InvalidCipherTextException {
        DataInputStream localIn = new DataInputStream(
                new ByteArrayInputStream(
                cipher.decrypt(record)));
        Entry entry;
        try {
            // An unknown type code, or a class that can't be instantiated, becomes a
            // PasswordException.
            entry = EntryTypes.createEntry(localIn.readInt());
            entry.read(localIn);
        } catch (ClassNotFoundException e) {
            throw new PasswordException(e.toString());
        } catch (InstantiationException e) {
            throw new PasswordException(e.toString());
        }

        return entry;
    }

    public void markForUpdate(int index)
    {
        // index is a list position from EntryListForm. Vector.elementAt throws
        // ArrayIndexOutOfBoundsException when it is out of range.
        StoredEntry entry = (StoredEntry)entries.elementAt(index);
        // new entries stay new, stored ones become updated
        if (entry.getState() != 0) {
            entry.setState(3);
        }
    }

    public Entry getEntry(int index) {
        StoredEntry entry = (StoredEntry)entries.elementAt(index);
        return entry.getEntry();
    }

    public void addEntry(Entry entry) {
        entries.addElement(new StoredEntry(entry));
    }

    public int size() {
        return entries.size();
    }

    public void removeEntry(int index) {
        StoredEntry entry = (StoredEntry)entries.elementAt(index);
        // every entry that is not new has a record to delete
        if (entry.getState() != 0) {
            deletedEntries.addElement(entry);
        }
        // Later entries shift down by one, which matches the List.delete at the same index in
        // EntryListForm.
        entries.removeElementAt(index);
    }
}
