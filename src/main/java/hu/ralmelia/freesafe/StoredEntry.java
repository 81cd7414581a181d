/*
 * Pairs an entry with its record id and save state, so SafeStore can decide whether to add,
 * rewrite or skip its record.
 */
package hu.ralmelia.freesafe;

/**
 * An entry with its record id and state: 0 = new, 1 = unchanged, 3 = updated.
 */
class StoredEntry
{
    private int state;
    private int recordId;
    private Entry entry;

    private StoredEntry(Entry entry, int recordId, int state) {
        this.entry = entry;
        this.state = state;
        this.recordId = recordId;
    }

    public StoredEntry(Entry entry) {
        // An unsaved entry keeps record id -1 until save stores the id that addRecord returns.
        this(entry, -1, 0);
    }

    public StoredEntry(Entry entry, int recordId) {
        // Entries read from the store start in the unchanged state.
        this(entry, recordId, 1);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Entry getEntry() {
        return entry;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
