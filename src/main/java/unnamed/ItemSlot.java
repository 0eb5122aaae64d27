/*
 * Holds one page position: which document and page it refers to, the scroll offset, the list
 * selection, the selected link, the request tied to it and whether the page is transient. The
 * constructor sets all values once, and no method changes them afterwards. Getters are the only
 * way to read them, and equality looks at the document and page ids alone.
 */
package unnamed;

public final class ItemSlot {
    private int scrollPosition;
    private int listSelectedIndex;
    private int listScrollOffset;
    private int selectedLink;
    private int documentId;
    private int documentType;
    private int pageId;
    private boolean transientPage;
    private SessionRequest request;

    public ItemSlot(final int documentId, final int documentType, final int pageId, final int scrollPosition, final int listScrollOffset, final int listSelectedIndex, final SessionRequest request, final String title, final boolean transientPage, final int selectedLink) {
        this.documentId = documentId;
        this.documentType = documentType;
        this.pageId = pageId;
        this.transientPage = transientPage;
        this.scrollPosition = scrollPosition;
        this.listSelectedIndex = listSelectedIndex;
        this.listScrollOffset = listScrollOffset;
        this.request = request;
        this.selectedLink = selectedLink;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof ItemSlot) {
            final ItemSlot itemSlot;
            if ((itemSlot = (ItemSlot) o).documentId == this.documentId && itemSlot.pageId == this.pageId) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int getDocumentId() {
        return this.documentId;
    }

    public final SessionRequest getRequest() {
        return this.request;
    }

    public final int getPageId() {
        return this.pageId;
    }

    public final boolean isTransient() {
        return this.transientPage;
    }

    public final int getDocumentType() {
        return this.documentType;
    }

    public final int getScrollPosition() {
        return this.scrollPosition;
    }

    public final int getListSelectedIndex() {
        return this.listSelectedIndex;
    }

    public final int getListScrollOffset() {
        return this.listScrollOffset;
    }

    public final int getSelectedLink() {
        return this.selectedLink;
    }
}
