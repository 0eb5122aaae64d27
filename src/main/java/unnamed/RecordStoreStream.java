package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * A file of RecordFileSystem: the single record of the RecordStore "file:" + name.
 * Read mode reads the record's bytes; write mode buffers and stores them on flush()/close().
 * Strings are UTF-8 lines, so writeString is read back by readString or readLine.
 */
public final class RecordStoreStream implements ByteStream {
	private String name;
	private DataInputStream in;
	private ByteArrayOutputStream buffer;
	private DataOutputStream out;
	private boolean closed = false;

	public RecordStoreStream(String name, boolean readMode) throws Exception {
		this.name = name;
		if (readMode) {
			// false: a store that doesn't exist throws here rather than being created empty.
			RecordStore store = RecordStore.openRecordStore("file:" + name, false);
			byte[] data = new byte[0];
			try {
				// A store with no records reads as zero bytes.
				if (store.getNumRecords() > 0) {
					// Only the first record enumerated is read.
					data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
					if (data == null) data = new byte[0];
				}
			} finally {
				store.closeRecordStore();
			}
			in = new DataInputStream(new ByteArrayInputStream(data));
		} else {
			buffer = new ByteArrayOutputStream();
			out = new DataOutputStream(buffer);
			// Opening for writing stores an empty record at once, so the old contents are gone
			// even if nothing is written.
			flush();
		}
	}

	public final String getName() {
		return name;
	}

	public final void writeByte(byte obj) throws IOException {
		out.writeByte(obj);
	}

	public final void writeInt(int number) throws IOException {
		out.writeInt(number);
	}

	public final void writeString(String str) {
		try {
			// A string that holds '\n' reads back as more than one line.
			out.write(str.getBytes("UTF-8"));
			out.write('\n');
		} catch (IOException e) {
			throw new AppException();
		}
	}

	public final byte readByte() throws IOException {
		return in.readByte();
	}

	public final int readInt() throws IOException {
		return in.readInt();
	}

	/** Reads up to the next '\n' (dropped, as is '\r'); null at the end of the record. */
	public final String readLine() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') line.write(c);
			}
			// A last line without '\n' is still returned; null comes only when nothing is left.
			if (c == -1 && line.size() == 0) return null;
			return new String(line.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new AppException();
		}
	}

	public final String readString() {
		return readLine();
	}

	/** Stores the bytes written so far as the store's single record (write mode). */
	public final void flush() {
		// In read mode there is nothing to store.
		if (out == null) return;
		try {
			out.flush();
			byte[] data = buffer.toByteArray();
			RecordStore store = RecordStore.openRecordStore("file:" + name, true);
			try {
				// The first flush adds the record, and later ones overwrite it.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			throw new AppException();
		}
	}

	public final void close() {
		// close() runs once: flush and release don't repeat.
		if (closed) return;
		closed = true;
		try {
			flush();
		} finally {
			// The stream is released even when flush throws.
			if (ServiceLocator.getRecordStore() instanceof RecordFileSystem) {
				((RecordFileSystem) ServiceLocator.getRecordStore()).release(this);
			}
		}
	}
}
