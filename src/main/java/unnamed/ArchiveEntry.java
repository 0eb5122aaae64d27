/*
 * Holds one session's client attributes: screen width and height, free memory, platform, imei and
 * encoding strings, a table of font heights, two language settings, a site name and an image
 * preference. Code in this package fills it through package-private setters, some of which
 * normalise their input. Outside code reads every field through final getters and may change only
 * the image flag and the two languages.
 */
package unnamed;

public final class ArchiveEntry {

    /**
     * Outside this package it can only be read, or cleared to null through clearSessionKey; it can
     * never be set.
     */
    private String sessionKey;
    private int width;
    private int height;
    private long freeMemory;
    private String platform;
    private String imei;
    private String encoding;
    private String videoEncodings;
    /**
     * Stored and returned as the same array reference, so a caller that edits the returned array
     * changes this entry.
     */
    private int[][] fontHeights;
    private String language;
    private String uiLanguage;
    private String siteName;
    private boolean wantsImages;

    /**
     * Because the class is final, only code in this package can call this constructor; every field
     * starts at null, 0 or false until the setters run.
     */
    protected ArchiveEntry() {
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getPlatform() {
        return platform;
    }

    public final String getImei() {
        return imei;
    }

    public final String getEncoding() {
        return encoding;
    }

    public final String getVideoEncodings() {
        return videoEncodings;
    }

    public final long getFreeMemory() {
        return freeMemory;
    }

    public final boolean wantsImages() {
        return wantsImages;
    }

    public final int[][] getFontHeights() {
        return fontHeights;
    }

    public final String getUiLanguage() {
        return uiLanguage;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getSiteName() {
        return siteName;
    }

    public final void clearSessionKey() {
        sessionKey = null;
    }

    void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    void setWidth(int width) {
        this.width = width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    /**
     * Null is stored as an empty string and each space becomes an underscore, so "A B" is stored
     * as "A_B".
     */
    void setPlatform(String platform) {
        String temp = platform;
        if (temp == null) {
            temp = "";
        } else {
            temp = temp.replace(' ', '_');
        }
        this.platform = temp;
    }

    void setImei(String imei) {
        String temp = imei;
        if (temp == null) {
            temp = "";
        } else {
            temp = temp.replace(' ', '_');
        }
        this.imei = temp;
    }

    /**
     * Only null is replaced, by an empty string; spaces are kept, unlike in setPlatform and
     * setImei.
     */
    void setEncoding(String encoding) {
        String temp = encoding;
        if (temp == null) {
            temp = "";
        }
        this.encoding = temp;
    }

    void setVideoEncodings(String videoEncodings) {
        String temp = videoEncodings;
        if (temp == null) {
            temp = "";
        }
        this.videoEncodings = temp;
    }

    void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public final void setWantsImages(boolean wantsImages) {
        this.wantsImages = wantsImages;
    }

    void setFontHeights(int[][] fontHeights) {
        this.fontHeights = fontHeights;
    }

    public final void setUiLanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
