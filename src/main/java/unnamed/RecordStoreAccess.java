/*
 * Named byte-stream records: list names, test existence, open for writing with optional creation,
 * open for reading, and delete.
 */
package unnamed;

public interface RecordStoreAccess {
    String[] listRecordNames();

    boolean hasRecord(String name);

    ByteStream openRecord(String name, boolean create);

    boolean deleteRecord(String name);

    ByteStream openRecordForRead(String name);
}
