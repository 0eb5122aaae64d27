package unnamed;

public interface RecordStoreAccess {
    String[] listRecordNames();

    boolean hasRecord(String name);

    RecordWriter openRecord(String name, boolean create);

    boolean deleteRecord(String name);

    RecordWriter openRecordForRead(String name);
}
