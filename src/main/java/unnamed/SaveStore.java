package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store, opened (and created when missing) by name. Callers close recordStore after
 * each read or write.
 */
public final class SaveStore {
	public RecordStore recordStore;

	public static SaveStore open(String name) throws RecordStoreException {
		SaveStore store = new SaveStore();
		store.recordStore = RecordStore.openRecordStore(name, true);
		return store;
	}

	/**
	 * A record that was never written, or only padded, reads as null.
	 */
	public final byte[] read(int id) throws RecordStoreException {
		if (id >= recordStore.getNextRecordID())
			return null;
		byte[] data = recordStore.getRecord(id);
		return data == null || data.length == 0 ? null : data;
	}

	/**
	 * Record ids are handed out in order, so the lower ids are added empty first.
	 */
	public final void write(int id, byte[] data) throws RecordStoreException {
		while (recordStore.getNextRecordID() <= id)
			recordStore.addRecord(null, 0, 0);
		recordStore.setRecord(id, data, 0, data.length);
	}
}
