package unnamed;

public final class ArchiveEntry {

    private String key;
    private int width;
    private int height;
    private long timestamp;
    private String title;
    private String subtitle;
    private String author;
    private String description;
    private int[][] grid;
    private String caption;
    private String label;
    private String note;
    private boolean dirty;

    protected ArchiveEntry() {
    }

    public final String getKey() {
        return key;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getAuthor() {
        return author;
    }

    public final String getDescription() {
        return description;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final int[][] getGrid() {
        return grid;
    }

    public final String getLabel() {
        return label;
    }

    public final String getCaption() {
        return caption;
    }

    public final String getNote() {
        return note;
    }

    public final void clearKey() {
        key = null;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setWidth(int i) {
        this.width = i;
    }

    void setHeight(int i) {
        this.height = i;
    }

    void setTitle(String title) {
        String temp = title;
        if (temp == null) {
            temp = "";
        } else {
            temp = temp.replace(' ', '_');
        }
        this.title = temp;
    }

    void setSubtitle(String subtitle) {
        String temp = subtitle;
        if (temp == null) {
            temp = "";
        } else {
            temp = temp.replace(' ', '_');
        }
        this.subtitle = temp;
    }

    void setAuthor(String s) {
        String temp = s;
        if (temp == null) {
            temp = "";
        }
        this.author = temp;
    }

    void setDescription(String s) {
        String temp = s;
        if (temp == null) {
            temp = "";
        }
        this.description = temp;
    }

    void setTimestamp(long l) {
        this.timestamp = l;
    }

    public final void setDirty(boolean b) {
        dirty = b;
    }

    void setGrid(int[][] a) {
        this.grid = a;
    }

    public final void setLabel(String s) {
        this.label = s;
    }

    public final void setCaption(String s) {
        this.caption = s;
    }

    void setNote(String s) {
        this.note = s;
    }
}
