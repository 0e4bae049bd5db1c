/*
 * Keeps one record, id 1, in a record store as a byte buffer that is read or written in sequence.
 * Opening for writing gives an empty 16384-byte buffer that write fills and close stores. Opening
 * for reading loads record 1 whole for read to consume. Both calls share position, which open
 * resets to 0.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveFile {
    private RecordStore store;
    private int position;
    private boolean writable;
    private byte[] buffer;
    private int recordSize;

    public SaveFile() {
        this.store = null;
        this.position = 0;
        this.writable = false;
        this.buffer = null;
    }

    public final int getRecordSize() {
        return this.recordSize;
    }

    /**
     * Returns false if the store can't be opened or, when reading, record 1 can't be fetched; in
     * that case the store is closed again.
     */
    public final boolean open(String name, boolean writable) {
        this.position = 0;
        this.writable = writable;
        try {
            this.store = RecordStore.openRecordStore(name, writable);
        } catch (RecordStoreException ex) {
            System.out.println("RMS.open():" + ex);
            return false;
        }
        if (writable) {
            this.buffer = new byte[16384];
        } else {
            try {
                this.buffer = this.store
                        .getRecord(1);
                this.recordSize = this.buffer.length;
            } catch (RecordStoreException ex2) {
                this.close();
                return false;
            }
        }
        return true;
    }

    // Returns false when the record could not be written
    public final boolean close() {
        try {
            if (this.writable) {
                // Overwrites record 1 when exactly one record exists; otherwise it appends a new
                // record holding only the bytes written.
                if (this.store.getNumRecords() == 1) {
                    this.store.setRecord(1, this.buffer,
                            0, this.position);
                } else {
                    this.store.addRecord(this.buffer, 0,
                            this.position);
                }
            }
            return true;
        } catch (RecordStoreException ex) {
            return false;
        } finally {
            // Runs whatever the outcome, so the object must be opened again before further use.
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            this.store = null;
            this.buffer = null;
        }
    }

    /**
     * Reading past the end of the record makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public final void read(byte[] dst) {
        System.arraycopy(this.buffer, this.position, dst, 0,
                dst.length);
        this.position += dst.length;
    }

    public final void write(byte[] src) {
        System.arraycopy(src, 0, this.buffer, this.position, src.length);
        this.position += src.length;
    }
}
