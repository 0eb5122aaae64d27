package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Esta clase se encarga de abstraer el sistema de manejo de archivos sobre RecordStore
 */
public final class RecordFileSystem implements RecordStoreAccess {

    private Vector openFiles;
    /**
     * Only record stores named with this prefix count as files; "file:save" is listed as "save".
     */
    private static String PREFIX = "file:";

    public RecordFileSystem() {
        openFiles = new Vector();
    }

    /**
     * Devuelve la lista de los archivos en el almacenamiento interno
     *
     * @return El array con la lista de nombres; null si no hay ningun
     * almacen de registros
     */
    public final String[] listRecordNames() {
        String[] names;

        // se filtran los nombres con prefijo de archivo
        if ((names = RecordStore.listRecordStores()) == null) {
            return null;
        }

        Vector filesV = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith(PREFIX)) {
                filesV.addElement(names[i].substring(PREFIX.length()));
            }
        }

        names = new String[filesV.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) filesV.elementAt(i);
        }
        // The caller gets names without the prefix, the same form the other methods take.
        filesV.removeAllElements();
        filesV = null;

        return names;
    }

    /**
     * Comprueba si existe un archivo
     *
     * @param name El nombre del archivo a ser procesado
     * @return Devuelve true si encuntra el archivo
     */
    public final boolean hasRecord(String name) {
        // This is null when no record store exists; the loop then throws and the catch returns
        // false.
        String[] names = RecordStore.listRecordStores();

        // se compara el nombre contra la lista de los archivos separados
        name = new StringBuffer(PREFIX).append(name).toString();

        try {
            for (int i = 0; i < names.length; i++) {
                if (names[i].compareTo(name) == 0) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Deletes a file from the microedition file system.
     *
     * @param name The name of the file to be deleted.
     * @return Returns true if the file was removed; false if it doesn't
     * exist or removing the file ocurred any errors.
     */
    public final boolean deleteRecord(String name) {
        String fileName = new StringBuffer(PREFIX).append(name).toString();

        // Checks if the file is already opened, before delete it.
        if (isOpen(name)) {
            throw new AppException();
        }

        // If the file doesn't exists, nothing needs to be done.
        if (!hasRecord(name)) {
            return false;
        }

        // Checks if there isn't any problem accesing the file.
        try {
            // The store is deleted under its prefixed name, while callers pass the bare name.
            RecordStore.deleteRecordStore(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Open a file for writing mode. If the file exists, it is automatically
     * removed.
     *
     * @param name The name of the file to be opened.
     * @return Returns the opened file for writing mode.
     */
    public final ByteStream openRecord(String name, boolean create) {
        // The file to be opened must not be opened yet.
        if (isOpen(name)) {
            throw new AppException();
        }

        // If the file alredy exists, it is removed.
        if (hasRecord(name)) {
            deleteRecord(name);
        }

        // Checks if there isn't any problem creating the file.
        RecordStoreStream file;
        try {
            // The name is added to the open list only after the stream is built, so a failed open
            // leaves nothing to release.
            file = new RecordStoreStream(name, false);
            openFiles.addElement(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Opens a file for reading mode.
     *
     * @param name The name of the file to be opened.
     * @return Returns the file ready to be read.
     */
    public final ByteStream openRecordForRead(String name) {
        // The file to be opened must not be opened yet.
        if (isOpen(name)) {
            throw new AppException();
        }

        // If the file doesn't exist, nothing is returned.
        if (!hasRecord(name)) {
            return null;
        }

        // Checks if there isn't any problem opening the file.
        RecordStoreStream file;
        try {
            file = new RecordStoreStream(name, true);
            // The bare name is stored, so release matches it against the stream's getName().
            openFiles.addElement(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Determines whether the file is already opened.
     *
     * @param name The name of the file to check if it is opened
     * @return Returns true if the file is already opened; false in other case.
     */
    private boolean isOpen(String name) {
        if (openFiles.indexOf(name) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Release resources. Remove the file name from the opened files list.
     *
     * @return TRUE if file name was on opened list, FALSE otherwise
     */
    final boolean release(ByteStream file) {
        // Returns false when the name was not in the open list; release does not close the stream.
        if (!openFiles.removeElement(file.getName())) {
            return false;
        }
        return true;
    }
}
