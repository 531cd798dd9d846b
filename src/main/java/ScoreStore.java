/*
 * Keeps best times for four tables of three entries, each entry a time in hundredths of a second
 * and three initial bytes, in one 96-byte record: 12 times of 5 bytes followed by 12 sets of 3
 * initials. open loads the first record of the named store and remembers its id; insert places a
 * time in ascending order in memory; save writes everything back, adding the record the first time
 * and overwriting it afterwards. A zero time marks an empty entry.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore 
{
	private RecordStore store;
	private long[][] times;
	private byte[][][] initials;
	/**
	 * Stays -1 until a record is found or added, which decides whether save adds or overwrites.
	 */
	private int recordId;
	private byte[] buffer;
	private String storeName;

	public ScoreStore()
	{
		this.times = new long[4][3];
		this.initials = new byte[4][3][3];
		this.store = null;
		this.recordId = -1;
		this.buffer = new byte[96];
		this.storeName = null;
	}

	/**
	 * The store name joins the two numbers as decimal text. If opening fails, store stays null and
	 * save only fills the buffer.
	 */
	public final void open(final int prefix, final int suffix) {
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Only times are cleared here; initials stay as they were until a record is
				// parsed.
				this.times[i][j] = 0L;
			}
		}
		try {
			this.storeName = "" + prefix + suffix;
			this.store = RecordStore.openRecordStore(this.storeName, true);
		}
		catch (RecordStoreException e) {
			return;
		}
		this.recordId = -1;
		RecordEnumeration enumerateRecords;
		try {
			enumerateRecords = this.store.enumerateRecords(null, null, false);
		}
		catch (RecordStoreNotOpenException e) {
			return;
		}
		if (enumerateRecords.numRecords() > 0) {
			byte[] nextRecord = null;
			try {
				nextRecord = enumerateRecords.nextRecord();
				// The enumeration is reset so nextRecordId returns the id of the record just read.
				enumerateRecords.reset();
				this.recordId = enumerateRecords.nextRecordId();
			}
			catch (RecordStoreNotOpenException e) {
				enumerateRecords.destroy();
				return;
			}
			catch (InvalidRecordIDException e) {
				enumerateRecords.destroy();
				return;
			}
			catch (RecordStoreException e) {
				enumerateRecords.destroy();
				return;
			}
			this.parseRecord(nextRecord);
		}
		enumerateRecords.destroy();
	}

	// Each time is stored as 5 little-endian bytes, followed by 3 initials per entry.
	private void parseRecord(final byte[] data) {
		int offset = 0;
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 3; ++j) {
				this.times[i][j] = 0L;
				long factor = 1L;
				for (int k = offset; k < offset + 5; ++k) {
					// Adding 256 and taking the remainder reads the byte unsigned. Example: bytes
					// 0x10 0x27 0 0 0 give 10000, which is 100 seconds.
					this.times[i][j] += factor * ((data[k] + 256) % 256);
					factor <<= 8;
				}
				offset += 5;
			}
		}
		for (int table = 0; table < 4; ++table) {
			for (int slot = 0; slot < 3; ++slot) {
				for (int k = 0; k < 3; ++k) {
					this.initials[table][slot][k] = data[offset++];
				}
			}
		}
	}

	public final String[] formatEntries(final int table) {
		final String[] entries = new String[3];
		for (int i = 0; i < 3; ++i) {
			if (this.times[table][i] != 0L) {
				// Example: 12345 gives 123 seconds and 45 hundredths, so the entry is the initials
				// followed by "  02:03.45". Empty entries stay null.
				final int seconds = (int)this.times[table][i] / 100;
				final int hundredths = (int)this.times[table][i] % 100;
				entries[i] = "" + new String(this.initials[table][i]) + " ";
				if (seconds / 60 < 10) {
					entries[i] += " 0" + seconds / 60;
				}
				else {
					entries[i] += " " + seconds / 60;
				}
				if (seconds % 60 < 10) {
					entries[i] += ":0" + seconds % 60;
				}
				else {
					entries[i] += ":" + seconds % 60;
				}
				if (hundredths < 10) {
					entries[i] += ".0" + hundredths;
				}
				else {
					entries[i] += "." + hundredths;
				}
			}
			else {
				entries[i] = null;
			}
		}
		return entries;
	}

	public final void save() {
		int offset = 0;
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 3; ++j) {
				long value = this.times[i][j];
				for (int k = offset; k < offset + 5; ++k) {
					// Same layout as parseRecord, lowest byte first; the buffer is filled even
					// when no store is open.
					this.buffer[k] = (byte)(value % 256L);
					value /= 256L;
				}
				offset += 5;
			}
		}
		for (int table = 0; table < 4; ++table) {
			for (int slot = 0; slot < 3; ++slot) {
				for (int k = 0; k < 3; ++k) {
					this.buffer[offset++] = this.initials[table][slot][k];
				}
			}
		}
		if (this.store == null) {
			return;
		}
		if (this.recordId == -1) {
			try {
				this.recordId = this.store.addRecord(this.buffer, 0, 96);
			}
			catch (RecordStoreNotOpenException e) {
				return;
			}
			catch (RecordStoreException e) {
				return;
			}
			return;
		}
		try {
			this.store.setRecord(this.recordId, this.buffer, 0, 96);
		}
		catch (RecordStoreNotOpenException e) {
			return;
		}
		catch (RecordStoreException e) {
			return;
		}
	}

	/**
	 * Lower times rank higher, and an empty entry takes any time. Example: times 500, 900, 0 with
	 * 700 give slot 1. A result of 3 means the time does not place.
	 */
	public final int findSlot(final int table, final long time) {
		for (int slot = 0; slot < 3; ++slot) {
			if (this.times[table][slot] > time || this.times[table][slot] == 0L) {
				return slot;
			}
		}
		return 3;
	}

	public final void insert(final int table, final byte[] name, final long time) {
		System.out.println("setRecordData_NFN(" + table + ", " + new String(name) + ", " + time);
		final int slot = this.findSlot(table, time);
		if (slot != 3) {
			long curTime = time;
			// Times above 16777000 are stored as 16777000; name must hold at least three bytes.
			if (time > 16777000L) {
				curTime = 16777000L;
			}
			this.shiftEntries(table, slot);
			this.times[table][slot] = curTime;
			for (int i = 0; i < 3; ++i) {
				this.initials[table][slot][i] = name[i];
			}
		}
	}

	private void shiftEntries(final int table, final int slot) {
		// Entries from slot onward move down one place and the last entry is dropped.
		for (int i = 2; i > slot; --i) {
			this.times[table][i] = this.times[table][i - 1];
			System.arraycopy(this.initials[table][i - 1], 0, this.initials[table][i], 0, 3);
		}
	}

	/**
	 * Deletes every record store of the suite except "GDTRStates"; a failed deletion is skipped.
	 */
	public static void deleteAllStores() {
		final String[] storeNames = RecordStore.listRecordStores();
		if (storeNames == null) {
			return;
		}
		for (int i = 0; i < storeNames.length; ++i) {
			if (!storeNames[i].equals("GDTRStates")) {
				try {
					RecordStore.deleteRecordStore(storeNames[i]);
				}
				catch (RecordStoreException e) {}
			}
		}
	}

	public final void close() {
		if (this.store != null) {
			try {
				this.store.closeRecordStore();
			}
			catch (RecordStoreException e) {
				return;
			}
		}
	}
}
