/*
 * Lays out and paints the current page's content tree: text runs, images, rules, entry boxes and
 * bordered blocks flow from a moving cursor, and the focusable containers that end up visible are
 * collected. layoutContent walks the tree depth first with a fixed stack of PendingFrame records.
 * It hands each node to a render helper that reads and moves the shared cursor, line, block and
 * flag fields, so those helpers only make sense inside a pass. After a pass, the collected items
 * drive keyboard selection and touch hit testing through the bounds recorded while drawing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TextFlowLayout {
    /**
     * Focusable containers found during the last pass, in document order, each at most once;
     * selection, navigation and hit testing all index into it.
     */
    private Vector items;
    /**
     * Last node accepted by ItemTypes.isDisplayItem; its height sets vertical spacing and the last
     * line of a block.
     */
    private ItemTypes lastBreakElement;
    /**
     * Node handled just before the current one, null when that was an end-of-children marker, so a
     * rule or image counts as directly previous only if no list closed in between.
     */
    private ItemTypes previousElement;
    /**
     * Container whose subtree is being walked; set when a BaseContainer is reached and cleared at
     * the next end-of-children marker.
     */
    private BaseContainer currentItem;
    private BaseContainer selectedItem;
    /**
     * May still hold an index from an earlier pass, which validateSelection uses to restore a lost
     * selection.
     */
    private int selectedIndex;
    private Rect bounds;
    /**
     * Reused for the focus border around images, so no rectangle is allocated per draw.
     */
    private Rect highlightRect = new Rect(0, 0, 0, 0);
    private Theme styles;
    private ViewCache imageCache;
    private Canvas2 painter;
    private boolean showFocus;
    private int cursorX;
    /**
     * Pen position in screen pixels; cursorY already includes the scroll offset.
     */
    private int cursorY;
    private int availWidth;
    /**
     * Left edge where wrapped lines restart; moved right inside a block.
     */
    private int lineLeft;
    private int lineCount;
    /**
     * Top of the content area of the open block, after its top margin, border and padding.
     */
    private int blockTop;
    /**
     * Top of the layout area; content whose bottom is above it is measured but not drawn.
     */
    private int viewTop;
    private boolean inBlock;
    /**
     * Single saved slot for the cursor, line left and width taken when a block opens and restored
     * when it closes.
     */
    private int savedX;
    private int savedY;
    private int savedWidth;
    private int savedLeft;
    private int viewHeight;
    private int fontHeight;
    /**
     * Bit set: 1 skips images and spacing until text, a rule, an image or an entry box is handled;
     * 2 collects items and enables focus; 4 suppresses text and bitmap drawing; 8 resets all bits
     * after a pass; 16 lets drawing go below bounds.
     */
    private int flags;
    private int scrollY;
    private boolean preferFirst;

    /**
     * Field initializers, including the ten-slot frames array declared at the end of the class,
     * run before this body, so frames is already allocated; each slot gets one PendingFrame that
     * is reused on every pass.
     */
    public TextFlowLayout(ViewCache imagery) {
        this.items = new Vector();
        this.preferFirst = true;
        this.painter = ServiceLocator.getPainter();
        this.imageCache = imagery;
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new PendingFrame(this);
        }
    }

    public void setBounds(Rect area) {
        this.bounds = area;
    }

    public void setSelectedIndex(int itemIndex) {
        this.selectedIndex = itemIndex;
    }

    /**
     * Acts only when a request is on the page stack, and asks for a repaint. With resetSelection,
     * indexOf(null) yields -1 because items only ever holds non-null containers, so the next pass
     * falls back to the preferFirst choice in validateSelection.
     */
    public void replaceContent(TextFlowBox page, boolean resetSelection) {
        RequestItem document = App.getInstance().getPageStack().getCurrent();
        if (document != null) {
            document.setCurrentPage(page);
            App.getInstance().markDirty();
            if (resetSelection) {
                this.selectedItem = null;
                this.selectedIndex = this.items.indexOf(this.selectedItem);
            }
        }
    }

    public static TextFlowBox getContent() {
        RequestItem document = App.getInstance().getPageStack().getCurrent();
        return document != null ? document.getCurrentPage() : null;
    }

    /**
     * Lays out only when the page has no owner or its owner is hidden; otherwise it returns 0 and
     * draws nothing.
     */
    public int paint(Rect area) {
        RequestItem document = App.getInstance().getPageStack().getCurrent();
        TextFlowBox content = document != null ? document.getCurrentPage() : null;
        if (content != null) {
            if (content.getOwner() == null || !content.getOwner().isVisible()) {
                // 10 sets bits 2 and 8: collect focusable items this pass, then reset every flag
                // when it ends.
                this.addFlag(10);
                return this.layoutContent(area.getLeft(), area.getTop(),
                    area.getWidth(), area.getHeight(), content.getChildren(), -1);
            }

        }

        return 0;
    }

    /**
     * maxLines of -1 means no limit. Returns the number of lines counted; when a text run cannot
     * be fully shown the pass stops there and the count is capped at maxLines.
     */
    public int layoutContent(int x, int y, int width, int height,
        ObjectList bookContent, int maxLines) {
        this.styles = App.getInstance().getThemeHolder().getTheme();
        if (bookContent != null && bookContent.size() >= 1) {
            this.painter = ServiceLocator.getPainter();
            this.cursorX = x;
            // Scrolling shifts the whole flow up; setScrollY keeps the offset non-negative.
            this.cursorY = y - this.scrollY;
            this.lineLeft = x;
            this.viewTop = y;
            this.availWidth = width;
            this.viewHeight = height;
            this.lineCount = 0;
            // Height of the default font, used as the fallback line step for breaks and rules.
            this.fontHeight = this.painter.loadFont((byte) 2,
                (byte) 1).getHeight();
            this.previousElement = null;
            this.lastBreakElement = null;
            this.currentItem = null;
            // The item list is rebuilt on every pass, so the selection must be checked again at
            // every exit.
            this.items.removeAllElements();
            this.showFocus = false;
            // Seeds the stack with one frame pointing at the first top-level node.
            this.frameDepth = 0;
            this.frames[this.frameDepth].children = bookContent;
            this.frames[this.frameDepth].childIndex = 0;
            this.frames[this.frameDepth].child = (ItemTypes) bookContent.getAt(0);

            // depth-first walk over the content tree using an explicit frame stack
            while (this.frameDepth >= 0) {
                // A frame holds the list being walked, the position in it, the node there and the
                // list's owner; a null child marks the end of that list.
                ItemTypes node = this.frames[this.frameDepth].parent;
                ObjectList children =
                    this.frames[this.frameDepth].children;
                int index = this.frames[this.frameDepth].childIndex;
                ItemTypes child =
                    this.frames[this.frameDepth].child;
                // The frame is popped before pushes, so the sibling and child frames pushed below
                // reuse this slot.
                --this.frameDepth;
                if (child != null) {
                    if (child instanceof ResultItem) {
                        boolean displayed =
                            this.renderText((ResultItem) child,
                            !this.inBlock, maxLines);
                        if (!displayed) {
                            this.validateSelection();
                            this.clearLayoutFlags();
                            this.styles = null;
                            // An early stop still validates selection, so items found before the
                            // cut stay navigable.
                            return maxLines > -1 ? Math.min(maxLines, this.lineCount) : this.lineCount;
                        }

                        // Once text is handled, bit 1 no longer suppresses spacing and images.
                        this.clearFlagBit(1);
                    } else if (child instanceof
                        PlaceholderScreen) {
                        // A placeholder screen advances by one full line of the last element.
                        this.addVerticalSpace(100);
                    } else if (child instanceof IndexedItem) {
                        this.addVerticalSpace(((IndexedItem)child).
                            getPercent());
                    } else if (child instanceof GridPoint) {
                        this.renderRule((GridPoint)child);
                        this.clearFlagBit(1);
                    } else if (child instanceof
                        Icon) {
                        this.renderImage((Icon)child);
                        this.clearFlagBit(1);
                    } else if (child instanceof TextEntry) {
                        // Draws an entry box 80% of the painter width, centred from cursorX, with
                        // a 2-pixel inner fill. With a width of 240: totalWidth 192, boxX =
                        // cursorX + 24.
                        this.painter.setPaint(13553358);
                        int totalWidth =
                            80 * this.painter.getWidth() / 100;
                        int boxX = this.cursorX + (this.painter.
                            getWidth() - totalWidth) / 2;
                        // The cursor is not advanced here; addVerticalSpace uses the same 50
                        // pixels when this box was the last display node.
                        short letterHeight = 50;
                        this.painter.fillRect(boxX, this.cursorY,
                            totalWidth, letterHeight);
                        this.painter.setPaint(15658734);
                        this.painter.fillRect(boxX + 2, this.cursorY +
                            2, totalWidth - 4, letterHeight - 4);
                        this.clearFlagBit(1);
                    } else if (child instanceof
                        BaseContainer) {
                        // Focus highlight is drawn only while walking the selected container, and
                        // only when bit 2 is set.
                        if (child == this.selectedItem &&
                            this.hasFlag(2)) {
                            this.showFocus = true;
                        }

                        // Following text takes the link colour and can register this container as
                        // focusable.
                        this.currentItem = (BaseContainer)child;
                    } else if (child instanceof
                        ClearLineBreak) {
                        this.startBlockLayout((ClearLineBreak)child);
                    }

                    // The sibling frame is pushed before this node's children, so the stack pops
                    // the children first, giving a pre-order walk.
                    if (children != null) {
                        if (index < children.size() - 1) {
                            ++this.frameDepth;
                            this.frames[this.frameDepth].parent = node;
                            this.frames[this.frameDepth].children =
                                children;
                            this.frames[this.frameDepth].childIndex =
                                index + 1;
                            this.frames[this.frameDepth].child =
                                (ItemTypes) children.getAt(index + 1);
                        } else {
                            // After the last child, an end marker with a null child is pushed so
                            // closing work for the owner runs once its subtree is done.
                            ++this.frameDepth;
                            this.frames[this.frameDepth].parent = node;
                            this.frames[this.frameDepth].children =
                                children;
                            this.frames[this.frameDepth].childIndex = -1;
                            this.frames[this.frameDepth].child = null;
                        }
                    }

                    if (child instanceof ScreenOwner) {
                        ObjectList childScreen =
                            ((ScreenOwner)child).getChildren();
                        if (childScreen.size() > 0) {
                            ++this.frameDepth;
                            this.frames[this.frameDepth].parent = child;
                            this.frames[this.frameDepth].children =
                                childScreen;
                            this.frames[this.frameDepth].childIndex = 0;
                            this.frames[this.frameDepth].child =
                                (ItemTypes) childScreen.getAt(0);
                        } else {
                            // An empty child list still gets an end marker, so a block with no
                            // content still runs endBlockLayout.
                            ++this.frameDepth;
                            this.frames[this.frameDepth].parent = child;
                            this.frames[this.frameDepth].children =
                                childScreen;
                            this.frames[this.frameDepth].childIndex = -1;
                            this.frames[this.frameDepth].child = null;
                        }
                    }
                } else {
                    // Reaching the end of the selected container's own list turns the focus
                    // highlight off.
                    if (this.selectedItem != null &&
                        this.selectedItem.getChildren() == children) {
                        this.showFocus = false;
                    }

                    // Any end marker clears currentItem, including one closing a nested list
                    // inside a container.
                    this.currentItem = null;
                    if (node instanceof ClearLineBreak) {
                        this.endBlockLayout((ClearLineBreak)node);
                    }
                }

                this.previousElement = child;
                if (ItemTypes.isDisplayItem(child)) {
                    this.lastBreakElement = child;
                }
            }

            this.validateSelection();
            this.clearLayoutFlags();
            this.styles = null;
            return this.lineCount;
        } else {
            // With no content only the one-shot flag reset and styles cleanup happen.
            if (this.hasFlag(8)) {
                this.flags = 0;
            }

            this.styles = null;
            return 0;
        }
    }

    /**
     * Bit 8 makes the flags last for a single pass.
     */
    private void clearLayoutFlags() {
        if (this.hasFlag(8)) {
            this.flags = 0;
        }

    }

    /**
     * Runs only with bit 2. A selection not collected this pass is dropped. An empty selection is
     * restored from selectedIndex when that is in range, otherwise the first or last item per
     * preferFirst. Example: selectedIndex 3 with two items picks item 0 by default.
     */
    private void validateSelection() {
        if (this.hasFlag(2)) {
            if (this.selectedItem != null &&
                !this.items.contains(this.selectedItem)) {
                this.selectedItem = null;
                this.selectedIndex = this.items.indexOf(this.selectedItem);
            }

            if (this.selectedItem == null && this.items.size() > 0) {
                if (this.selectedIndex > -1 &&
                    this.selectedIndex <= this.items.size() - 1) {
                    this.selectedItem =
                        (BaseContainer)this.items.elementAt(this.selectedIndex);
                } else if (this.preferFirst) {
                    this.selectedItem =
                        (BaseContainer)this.items.firstElement();
                } else {
                    this.selectedItem =
                        (BaseContainer)this.items.lastElement();
                }

                // A new selection was picked during layout, so another repaint is requested to
                // show it.
                App.getInstance().markDirty();
            }

            // Keeps the index in sync with the item; -1 when nothing is selected.
            this.selectedIndex = this.items.indexOf(this.selectedItem);
        }

    }

    /**
     * Returns false when the run was not fully shown, which ends the pass. Text is drawn only if
     * its block reaches viewTop; the cursor is advanced either way.
     */
    private boolean renderText(ResultItem info,
        boolean breakOnOverflow, int maxLines) {
        int color = info.getColor();
        if (this.currentItem != null) {
            // text inside a focusable item uses the link color
            color = 4295349;
        }

        if (this.cursorY + info.getLineMetrics().getTotalHeight() >=
            this.viewTop) {
            if (!this.drawTitle(info, color, breakOnOverflow, maxLines)) {
                // A partly shown run still registers its container, so a cut link stays reachable.
                this.addFocusableItem(info);
                return false;
            }
        }

        this.addFocusableItem(info);
        // A lone space, no-break space or empty run at the start of a line leaves the cursor in
        // place, so it cannot push the next content sideways.
        if (!info.getText().equals("\u00a0") &&
            !info.getText().equals(" ") &&
            !info.getText().equals("") ||
            this.lineLeft != this.cursorX) {
            // endX is measured from lineLeft and lastLineY is the offset of the last line's top,
            // so the cursor ends just after the run's last glyph.
            this.cursorX = this.lineLeft + info.getLineMetrics().getEndX();
            this.cursorY += info.getLineMetrics().getLastLineY();
        }

        return true;
    }

    private boolean drawTitle(ResultItem info, int color,
        boolean breakOnOverflow, int maxLines) {
        String text = info.getText();
        // A lone space or no-break space at the start of a line is skipped, as is empty text; both
        // count as shown.
        if (text.length() > 0 && (this.cursorX != this.lineLeft ||
            !text.equals("\u00a0") && !text.equals(" "))) {
            // The limit applies only at line start, so text continuing an already counted line is
            // still drawn.
            if (maxLines > -1 && this.lineCount >= maxLines &&
                this.cursorX == this.lineLeft) {
                return false;
            }

            TextLineMetrics metrics = info.getLineMetrics();
            short[] wordBreaks = metrics.getWordBreaks();
            short[] lineWidths = metrics.getLineWidths();
            // Runs with precomputed line breaks are wrapped; others are drawn as one line.
            if (wordBreaks != null && lineWidths != null) {
                return this.wrapText(info, color, breakOnOverflow,
                    maxLines, wordBreaks, lineWidths);
            }

            this.drawText(info, color);
            return true;
        }

        return true;
    }

    /**
     * Registers currentItem once, with bit 2, when at least 5/8 of a line of the run is inside
     * bounds. Example: line height 16 gives minSize 10; cursorY 90, total height 32, bounds bottom
     * 100 leave 10 pixels, so it is added.
     */
    private void addFocusableItem(ResultItem info) {
        int minSize = 5 * info.getLineMetrics().getLineHeight() / 8;
        int top = Math.max(Math.max(this.viewTop, this.bounds.getTop()),
            this.cursorY);
        short[] wordBreaks = info.getLineMetrics().getWordBreaks();
        // A first break of -1 means the first line holds no characters, so the visible part starts
        // one line lower.
        if (wordBreaks != null && wordBreaks[0] == -1) {
            top += info.getLineMetrics().getLineHeight();
        }

        int bottom = Math.min(this.bounds.getBottom(),
            this.cursorY + info.getLineMetrics().getTotalHeight());
        int availHeight = bottom - top;
        if (this.currentItem != null && this.hasFlag(2) &&
            availHeight >= minSize &&
            this.items.indexOf(this.currentItem) == -1) {
            this.items.addElement(this.currentItem);
        }

    }

    /**
     * wordBreaks holds the inclusive end index of each line and lineWidths its pixel width. Lines
     * after the first restart at lineLeft; the shared cursor is not changed here.
     */
    private boolean wrapText(ResultItem info, int color,
        boolean breakOnOverflow, int maxLines, short[] wordBreaks,
        short[] lineWidths) {
        String source = info.getText();
        int lineX = this.cursorX;
        int lineY = this.cursorY;
        TextFont font = this.painter.loadFont(
            this.styles.config.fontSize, info.getFontStyle());
        int lineHeight = font.getHeight();
        this.painter.setPaint(color);
        this.painter.setFont(font);
        // Clickable bounds are rebuilt on each draw so hit tests match the current positions.
        if (this.currentItem != null) {
            info.clearBounds();
        }

        int offset = 0;
        for (int i = 0; i < wordBreaks.length; ++i) {
            short lineEnd = wordBreaks[i];
            // Checked per line so a run can stop midway once the limit is reached at a line start.
            if (maxLines > -1 && this.lineCount >= maxLines &&
                lineX == this.lineLeft) {
                return false;
            }

            // skip spaces at the start of every wrapped line
            while (i > 0 && offset < source.length() &&
                (source.charAt(offset) == ' ' ||
                source.charAt(offset) == '\u00a0')) {
                ++offset;
            }

            int length = lineEnd - offset + 1;
            // Drawn only when the line reaches viewTop, starts at or above the bottom of bounds
            // unless bit 16 is set, and bit 4 is clear.
            if (length > 0 && lineY + lineHeight >= this.viewTop &&
                (this.hasFlag(16) || lineY <= this.bounds.getBottom()) &&
                !this.hasFlag(4)) {
                this.painter.drawSubstring(source, offset, length,
                    lineX, lineY);
                if (this.currentItem != null) {
                    short width = lineWidths[i];
                    // Built from edge coordinates; the stored hit box is a copy moved 5 pixels
                    // down.
                    Rect region =
                        new Rect(lineX, lineY, lineX + width,
                        lineY + lineHeight - 1);
                    Rect newBound = new Rect(region);
                    newBound.translate(0, 5);
                    info.addBound(newBound);
                    if (this.showFocus) {
                        this.drawHighlight(region);
                    }
                }
            }

            // A line is counted only when it starts at lineLeft, so a first line continuing
            // earlier text on the same row is not counted twice.
            if (lineX == this.lineLeft) {
                ++this.lineCount;
            }

            lineX = this.lineLeft;
            lineY += lineHeight;
            // Stops before the last line when the next one would start below bounds, unless
            // overflow is allowed; the caller then ends the pass.
            if (breakOnOverflow && i < wordBreaks.length - 1 &&
                !this.hasFlag(16) && lineY > this.bounds.getBottom()) {
                return false;
            }

            offset = lineEnd + 1;
        }

        return true;
    }

    /**
     * Single-line form of wrapText for runs without break data; its visibility, hit box and
     * counting rules are the same.
     */
    private void drawText(ResultItem info, int color) {
        String source = info.getText();
        int lineX = this.cursorX;
        int lineY = this.cursorY;
        TextFont font = this.painter.loadFont(
            this.styles.config.fontSize, info.getFontStyle());
        int lineHeight = font.getHeight();
        this.painter.setPaint(color);
        this.painter.setFont(font);
        if (this.currentItem != null) {
            info.clearBounds();
        }

        int length = source.length();
        if (lineY + lineHeight >= this.viewTop &&
            (this.hasFlag(16) || lineY <= this.bounds.getBottom()) &&
            !this.hasFlag(4)) {
            this.painter.drawSubstring(source, 0,
                length, lineX, lineY);
            if (this.currentItem != null) {
                // Width comes from the font because there is no per-line width to read.
                int width = font.stringWidth(source);
                Rect region = new Rect(lineX, lineY,
                    lineX + width, lineY + lineHeight - 1);
                Rect newBound = new Rect(region);
                newBound.translate(0, 5);
                info.addBound(newBound);
                if (this.showFocus) {
                    this.drawHighlight(region);
                }
            }
        }

        if (lineX == this.lineLeft) {
            ++this.lineCount;
        }

    }

    /**
     * Fills the line one pixel above its top and one pixel past its right and bottom edges, then
     * draws a border one pixel wider on each side and two taller at top and bottom. Paint is saved
     * and restored so the next wrapped line keeps the text colour.
     */
    private void drawHighlight(Rect area) {
        int x = area.getLeft() - 1;
        int y = area.getTop() - 2;
        int width = area.getRight() - area.getLeft() + 1 + 2;
        int height = area.getBottom() - area.getTop() + 1 + 4;
        int fillX = area.getLeft();
        int fillY = area.getTop() - 1;
        int fillWidth = area.getRight() - area.getLeft() + 1;
        int fillHeight = area.getBottom() - area.getTop() + 1 + 2;
        this.painter.fillRegion(fillX, fillY, fillWidth + 1, fillHeight + 1, 536871167);
        int original = this.painter.getPaint();
        this.painter.setPaint(10470617);
        this.painter.drawBorder(x, y, width, height, 2, 7);
        this.painter.setPaint(original);
    }

    /**
     * A rule in mid-line first moves to a new line one default font height down. The cursor is not
     * moved past the rule; spacing after it uses the style height.
     */
    private void renderRule(GridPoint info) {
        if (this.cursorX > this.lineLeft) {
            this.cursorY += this.fontHeight;
            this.cursorX = this.lineLeft;
        }

        this.painter.setPaint(info.getColor());
        Dimension2 measurements = this.styles.getStyle(info.getStyleIndex());
        int height = measurements.height;
        // Example: widthPercent 50 with bounds 240 wide gives 120 pixels.
        int width = measurements.widthPercent * this.bounds.getWidth() / 100;
        this.painter.fillRect(this.cursorX, this.cursorY, width, height);
    }

    /**
     * Skipped entirely while bit 1 is set. Position is stored even for a plain fill, because hit
     * testing reads it.
     */
    private void renderImage(Icon icon) {
        if (!this.hasFlag(1)) {
            Bounds bitmap = this.imageCache.lookup(icon.getImageId());
            if (this.cursorY + icon.getHeight() >= this.viewTop &&
                (this.hasFlag(16) ||
                this.cursorY <= this.bounds.getBottom())) {
                int left;
                // Right and centre alignment are measured from 0, not lineLeft. With availWidth
                // 240 and a 40-pixel icon, right gives 199 and centre gives 100.
                switch (icon.getAlignment()) {
                    case 0:
                        left = this.cursorX;
                        break;
                    case 1:
                        left = this.availWidth - 1 - icon.getWidth();
                        break;
                    case 2:
                        left = (this.availWidth - icon.getWidth()) / 2;
                        break;
                    default:
                        left = (this.availWidth - icon.getWidth()) / 2;
                        break;
                }

                // Without a cached bitmap, or with bit 4 set, a box in the icon colour stands in
                // at the same size.
                if (bitmap != null && !this.hasFlag(4)) {
                    this.painter.drawImage(bitmap, left, this.cursorY);
                    icon.setPosition(left, this.cursorY);
                } else {
                    this.painter.setPaint(icon.getColor());
                    this.painter.fillRect(left, this.cursorY,
                        icon.getWidth(), icon.getHeight());
                    icon.setPosition(left, this.cursorY);
                }

                if (this.showFocus) {
                    this.highlightRect.setBounds(left, this.cursorY,
                        icon.getWidth(), icon.getHeight());
                    this.painter.setPaint(10470617);
                    this.painter.drawBorder(this.highlightRect, 2, 7);
                }
            }

            // Runs even when the image is off screen, so markClickable can still reject it by
            // position.
            this.markClickable(icon);
        }
    }

    /**
     * Adds currentItem once when a point one eighth inside the image's top or bottom lies within
     * bounds vertically. Example: height 64 gives margin 8; cursorY 90 with bounds bottom 100
     * tests 98, which is inside.
     */
    private void markClickable(Icon icon) {
        if (this.hasFlag(2) && this.currentItem != null &&
            this.items.indexOf(this.currentItem) == -1) {
            int offY = this.cursorY;
            int margin = 1 * icon.getHeight() / 8;
            if (this.bounds.containsY(offY + margin)) {
                this.items.addElement(this.currentItem);
            } else if (this.bounds.containsY(offY + icon.getHeight() - margin)) {
                this.items.addElement(this.currentItem);
            }
        }

    }

    /**
     * Opens a bordered block: ends the current line, saves the cursor, left edge and width, then
     * moves the cursor inside the margin, border, padding and optional icon.
     */
    private void startBlockLayout(ClearLineBreak br) {
        BlockStyle frame = this.styles.getFrame(br.getFrameIndex());
        TextFont font = this.painter.loadFont(
            this.styles.config.fontSize, (byte) 1);
        if (this.cursorX != this.lineLeft) {
            this.addVerticalSpace(100);
        }

        this.savedX = this.cursorX;
        this.savedY = this.cursorY;
        // Example: margin 4, border 1, padding 3 give 8; a 20-pixel icon with iconGap 50 and a
        // 16-pixel font adds 20 + 8, so the inset is 36.
        int insetLeft =
            frame.marginLeft + frame.borderWidth + frame.paddingLeft;
        if (br.getIcon() != null) {
            insetLeft += br.getIcon().getWidth() + frame.iconGap *
                font.getHeight() / 100;
        }

        this.savedLeft = this.lineLeft;
        this.savedWidth = this.availWidth;
        // Width is taken from bounds, not the saved width.
        this.availWidth = this.bounds.getWidth() - insetLeft;
        this.cursorX += insetLeft;
        // Wrapped lines in the block restart at the inset edge.
        this.lineLeft = this.cursorX;
        this.cursorY += frame.marginTop + frame.borderWidth + frame.paddingTop;
        this.blockTop = this.cursorY;
        this.inBlock = true;
    }

    private void endBlockLayout(ClearLineBreak br) {
        BlockStyle frame = this.styles.getFrame(br.getFrameIndex());
        Bounds iconImage = null;
        Icon icon = br.getIcon();
        if (icon != null) {
            iconImage = this.imageCache.lookup(icon.getImageId());
        }

        // cursorY points at the top of the last line, so that line's height is added to reach the
        // content bottom; the block is at least as tall as its icon.
        int blockHeight = this.cursorY - this.blockTop;
        if (this.lastBreakElement != null) {
            if (this.lastBreakElement instanceof
                ResultItem) {
                blockHeight +=
                    ((ResultItem)this.lastBreakElement).getLineMetrics().
                    getLineHeight();
            } else if (this.lastBreakElement instanceof Icon) {
                blockHeight += ((Icon)this.lastBreakElement).getHeight();
            }
        }

        if (icon != null) {
            blockHeight = Math.max(blockHeight, icon.getHeight());
        }

        int blockX = this.savedX;
        if (frame.borderWidth > 0) {
            this.painter.setPaint(frame.borderColor);
            // The border spans the saved width minus both margins, and covers the content plus
            // both border widths and paddings.
            this.painter.drawFrame(blockX + frame.marginLeft,
                this.savedY + frame.marginTop, this.savedWidth - frame.marginLeft -
                frame.marginRight, blockHeight + 2 * frame.borderWidth +
                frame.paddingBottom + frame.paddingTop, frame.borderWidth);
        }

        int iconY = 10000;
        if (icon != null) {
            // iconAlign 0 puts the icon at the content top, 1 at its bottom and 2 in its middle.
            switch (frame.iconAlign) {
                case 0:
                    iconY = this.savedY + frame.marginTop +
                        frame.borderWidth + frame.paddingTop;
                    break;
                case 1:
                    iconY = this.savedY + frame.marginTop +
                        frame.borderWidth + frame.paddingTop +
                        blockHeight - icon.getHeight();
                    break;
                case 2:
                    iconY = this.savedY + frame.marginTop +
                        frame.borderWidth + frame.paddingTop +
                        (blockHeight - icon.getHeight()) / 2;
                    break;
                default:
                    break;
            }
        }

        // Without a cached image, a box in the icon colour is drawn in its place.
        if (iconImage != null) {
            this.painter.drawImage(iconImage,
                blockX + frame.marginLeft + frame.borderWidth + frame.paddingLeft, iconY);
        } else if (icon != null) {
            this.painter.setPaint(icon.getColor());
            this.painter.fillRect(blockX + frame.marginLeft + frame.borderWidth + frame.paddingLeft,
                iconY, icon.getWidth(), icon.getHeight());
        }

        this.availWidth = this.savedWidth;
        this.lineLeft = this.savedLeft;
        this.cursorX = this.lineLeft;
        // The cursor resumes below the bottom padding, border and margin at the restored left
        // edge.
        this.cursorY = this.blockTop + blockHeight +
            frame.paddingBottom + frame.borderWidth + frame.marginBottom - 1;
        this.inBlock = false;
    }

    /**
     * Starts a new line and moves down by percentage of the last display element's height. A rule
     * or image counts only if it came directly before; otherwise, or with nothing recorded, the
     * default font height is used. Example: a text line of 18 at 50% adds 9.
     */
    private void addVerticalSpace(int percentage) {
        if (!this.hasFlag(1)) {
            int line = 0;
            if (this.lastBreakElement == null) {
                line = this.fontHeight;
            } else if (this.lastBreakElement instanceof ResultItem) {
                line = ((ResultItem)this.lastBreakElement).getLineMetrics().getLineHeight();
            } else if (this.lastBreakElement instanceof
                GridPoint) {
                if (this.previousElement ==
                    this.lastBreakElement) {
                    line = this.styles.getStyle(((GridPoint)
                        this.lastBreakElement).getStyleIndex()).height;
                } else {
                    line = this.fontHeight;
                }
            } else if (this.lastBreakElement instanceof
                Icon) {
                if (this.previousElement ==
                    this.lastBreakElement) {
                    line = ((Icon)this.
                        lastBreakElement).getHeight();
                } else {
                    line = this.fontHeight;
                }
            } else if (this.lastBreakElement instanceof
                TextEntry) {
                line = 50;
            }

            this.cursorX = this.lineLeft;
            this.cursorY += percentage * line / 100;
        }
    }

    /**
     * Negative offsets clamp to 0; there is no upper limit here.
     */
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }

    }

    public int getScrollY() {
        return this.scrollY;
    }

    public BaseContainer getSelectedItem() {
        return this.selectedItem;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Changes nothing unless there are at least two items.
     */
    public void selectFirst() {
        if (this.items.size() > 1) {
            this.selectedIndex = 0;
            this.selectedItem =
                (BaseContainer)this.items.firstElement();
        }
    }

    public void selectLast() {
        if (this.items.size() > 1) {
            this.selectedIndex = this.items.size() - 1;
            this.selectedItem =
                (BaseContainer)this.items.lastElement();
        }
    }

    /**
     * Steps one item forward without wrapping; false at the end, with fewer than two items, or
     * when the selection is not in the list.
     */
    public boolean selectNext() {
        if (this.items.size() <= 1) {
            return false;
        } else {
            int index = this.items.indexOf(this.selectedItem);
            if (index != -1 && index < this.items.size() - 1) {
                this.selectedItem =
                    (BaseContainer)this.items.
                    elementAt(index + 1);
                this.selectedIndex = index + 1;
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean selectPrevious() {
        if (this.items.size() <= 1) {
            return false;
        } else {
            int index = this.items.indexOf(this.selectedItem);
            if (index != -1 && index > 0) {
                this.selectedItem =
                    (BaseContainer)this.items.
                    elementAt(index - 1);
                this.selectedIndex = index - 1;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Tests items in order and selects the first whose direct text bounds or image position
     * contain the point; with no hit, the selection is unchanged.
     */
    public void selectAt(int tx, int ty) {
        for (int i = 0; i < this.items.size(); ++i) {
            BaseContainer itemContainer = (BaseContainer)this.items.elementAt(i);
            Enumeration contentEnum = itemContainer.getChildren().elements();

            while (contentEnum.hasMoreElements()) {
                ItemTypes child =
                    (ItemTypes)contentEnum.nextElement();
                if (child instanceof ResultItem) {
                    Vector regions = ((ResultItem) child).getBounds();
                    if (regions != null) {
                        for (int j = 0; j < regions.size(); ++j) {
                            Rect region = (Rect)regions.elementAt(j);
                            if (region.contains(tx, ty)) {
                                this.selectedItem = itemContainer;
                                this.selectedIndex = this.items.indexOf(this.selectedItem);
                                return;
                            }
                        }
                    }
                    continue;
                }

                if (child instanceof Icon) {
                    Icon icon = (Icon)child;
                    // Image boxes come from the position stored at the last draw.
                    Rect iconBounds = new Rect(icon.getX(), icon.getY(),
                        icon.getX() + icon.getWidth(), icon.getY() + icon.getHeight());
                    if (iconBounds.contains(tx, ty)) {
                        this.selectedItem = itemContainer;
                        this.selectedIndex = this.items.indexOf(this.selectedItem);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Same hit test as selectAt, but read-only, and it returns null for points outside bounds.
     */
    public BaseContainer getItemAt(int tx, int ty) {
        if (!this.bounds.contains(tx, ty)) {
            return null;
        } else {
            for (int i = 0; i < this.items.size(); ++i) {
                BaseContainer itemContainer =
                    (BaseContainer)this.items.elementAt(i);
                Enumeration contentEnum =
                    itemContainer.getChildren().elements();

                while (contentEnum.hasMoreElements()) {
                    ItemTypes child =
                        (ItemTypes)contentEnum.nextElement();
                    if (child instanceof ResultItem) {
                        Vector regions = ((ResultItem) child).getBounds();
                        if (regions != null) {
                            for (int j = 0; j < regions.size(); ++j) {
                                Rect region = (Rect)regions.elementAt(j);
                                if (region.contains(tx, ty)) {
                                    return itemContainer;
                                }
                            }
                        }
                        continue;
                    }

                    if (child instanceof
                        Icon) {
                        Icon icon = (Icon)child;
                        Rect iconBounds = new Rect(icon.getX(),
                            icon.getY(), icon.getX() + icon.getWidth(),
                            icon.getY() + icon.getHeight());

                        if (iconBounds.contains(tx, ty)) {
                            return itemContainer;
                        }
                    }
                }
            }

            return null;
        }
    }

    public void setPreferFirst(boolean preferFirst) {
        this.preferFirst = preferFirst;
    }

    /**
     * Bits stay set until a pass with bit 8 clears them.
     */
    public void addFlag(int bit) {
        this.flags |= bit;
    }

    private void clearFlagBit(int bit) {
        this.flags &= ~1;
    }

    private boolean hasFlag(int bit) {
        return (this.flags & bit) != 0;
    }

    /**
     * Stack for the tree walk, allocated once and reused by every pass.
     */
    private PendingFrame[] frames = new PendingFrame[10];
    /**
     * Index of the top frame; -1 ends the walk.
     */
    private int frameDepth = 0;
}
