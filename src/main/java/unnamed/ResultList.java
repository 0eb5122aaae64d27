/*
 * Lays out and paints a vertically scrolling list of menu items inside the widget's target area,
 * and handles key, pointer and fling input. paint walks the rows from the top, shifted by
 * scrollOffset, and lays out each row's text through the shared TextFlowLayout. It stores each
 * row's top and height, redraws only dirty rows, and then recomputes contentHeight. Key and drag
 * handlers change scrollOffset and shift the stored tops by the same amount, so hit tests match
 * the screen. Flings run on an EventTimeline that update advances; once it finishes, paint picks a
 * visible item to select.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Scrollable list widget.
 */
public class ResultList extends Widget {

    /**
     * MenuItem rows in display order; positions in this vector are the selection indexes used by
     * every handler.
     */
    private Vector items;
    /**
     * Vertical shift of the content in pixels: zero shows the top, and negative values scroll down
     * as far as minus the overflow (contentHeight minus target height).
     */
    private int scrollOffset;
    /**
     * -1 means no selection; onKeyPressed ignores every key while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Gap between rows: half of it sits above each row's text and half below, and contentHeight
     * counts it once per row.
     */
    private int padding;
    private boolean circular;

    /**
     * scrollOffset captured at pointer press; a drag computes the new offset from it and the total
     * movement, not step by step.
     */
    private int dragStartOffset = 0;
    private boolean dragging;

    private ViewCache imageCache;
    private TextFlowLayout textLayout;
    /**
     * Set by invalidate; the next paint clears the whole target to white before drawing any row.
     */
    private boolean needsRedraw = false;
    /**
     * Scratch rectangles reused on every paint for the dimming, highlight and background areas.
     */
    private Rect highlightRect = new Rect();
    private Rect borderRect = new Rect();
    private boolean drawSeparators;
    /**
     * Fixed-point ratio of 1763/10000 (about 0.1763). Shifting twice before the division leaves
     * one shift of fraction in the quotient. A drag counts as a horizontal swipe only when dy/dx
     * is at most this value.
     */
    private int swipeAngleLimit = (int) ((((long) (1763 << FixedPoint.shift)) << FixedPoint.shift) / (10000 << FixedPoint.shift));
    /**
     * Sum of padding plus stored height over all items, rebuilt at the end of each paint; scroll
     * limits and paging keys read it.
     */
    int contentHeight = 0;
    /**
     * Set when a drag is handled as a swipe or a scroll, so the following release is swallowed
     * instead of selecting the row under it.
     */
    private boolean consumed;
    /**
     * Squared minimum drag distance in pixels; it is compared with dx*dx + dy*dy, so no square
     * root is needed.
     */
    private int dragThresholdSq;
    /**
     * scrollOffset when the current fling started; update adds the timeline's current value to it.
     */
    private int savedOffset;
    /**
     * The running fling animation, or null; startFling ignores new requests while it is set.
     */
    private EventTimeline scroller;
    /**
     * Direction of the last fling: true for a negative distance. It chooses whether the
     * reselection after a fling scans from the first or the last item.
     */
    private boolean scrollUp = true;
    /**
     * Selection tint; paint ORs 0x1f000000 into it to get a translucent overlay.
     */
    private int highlightColor;

    /**
     * Constructs a new result list widget.
     */
    public ResultList(int id, Container parent, int col1Width, int col2Width,
              int padding, int lineSpacing, int yOffset, int width,
              int height, ViewCache imageCache, TextFlowLayout textLayout,
              int highlightColor) {
        // The target spans width by height pixels from x 0 and y yOffset; the right and bottom
        // coordinates passed in are inclusive (width - 1, yOffset + height - 1).
        super(id, parent, new Rect(0, yOffset, 0 + width - 1, yOffset + height - 1));
        this.padding = padding;
        this.imageCache = imageCache;
        this.textLayout = textLayout;
        items = new Vector();
        this.highlightColor = highlightColor;
        scrollOffset = 0;
        drawSeparators = true;
        Canvas2 g;

        g = ServiceLocator.getPainter();
        // The drag threshold is one font height: with a 16-pixel font, a move must reach 256
        // squared pixels, that is 16 pixels. Without a font the threshold falls back to 20 pixels.
        if (g.getFont() != null) {
            int fontHeight = g.getFont().getHeight();
            dragThresholdSq = fontHeight * fontHeight;
        } else {
            dragThresholdSq = 20 * 20;
        }
    }

    /**
     * Turns off the one-pixel lines that paint draws in the gap between rows.
     */
    public final void disableSeparators(boolean scrollable) {
        drawSeparators = false;
    }

    /**
     * Advances the fling timeline by elapsedMs and applies its value as an absolute distance from
     * savedOffset, not as a step. For example, a -300 fling whose timeline reads -159 sets
     * scrollOffset to savedOffset - 159 before clamping.
     */
    public final void update(long elapsedMs) {
        int prev;
        int amount;
        EventTimeline timeline;

        timeline = scroller;
        if (timeline != null) {
            prev = ((Integer) timeline.getCurrentValue())
                    .intValue();
            timeline.advance(elapsedMs);
            amount = ((Integer) timeline.getCurrentValue())
                    .intValue();
            int delta = amount - prev;

            // Repaints only when the timeline value moved. Item tops are not shifted here, because
            // the full repaint that invalidate triggers lays out every row again and resets its
            // top.
            if (delta != 0) {
                clampScroll(savedOffset + amount);
                App.getInstance().refreshScreen();
                invalidate();
            }
        }
    }

    /**
     * Stores the offset and limits it to the range from -(contentHeight - height) to 0; for
     * example, contentHeight 1000 and height 400 allow -600 to 0. When the content fits, the
     * offset is kept as given.
     */
    private void clampScroll(int offset) {
        scrollOffset = offset;
        int maxScroll = contentHeight - target.getHeight();

        if (maxScroll > 0) {
            if (scrollOffset < -maxScroll) {
                scrollOffset = -maxScroll;
            } else if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
    }

    /**
     * Renders the list items, selection highlighting and separators.
     */
    public final boolean paint() {
        boolean drawn;
        boolean targetAvailable;
        int topShifted;
        boolean heightUnchanged;
        int lineSpace;
        int gap;
        boolean isSelectedRow;
        boolean beforeSelectedRow;
        int itemHeight;
        MenuItem item;
        Canvas2 painter = ServiceLocator.getPainter();
        Theme style = App.getInstance().getThemeHolder().getTheme();
        TextFont normalFont;

        // The row font comes from the theme's configured size; its height scales the icon gap
        // below.
        normalFont = painter.loadFont(style.config.fontSize, (byte) 1);
        // A full invalidate wipes the target once; otherwise only dirty rows are cleared, further
        // below.
        if (needsRedraw) {
            needsRedraw = false;
            painter.setClip(target);
            painter.fillScreen(0xFFFFFF);
        }

        int count = items.size();
        // Row cursor: it starts half a padding below the scrolled top and advances by row height
        // plus padding after each row.
        int y = target.getTop() + scrollOffset + (padding / 2);

        for (int index = 0; index < count; index++) {
            heightUnchanged = true;
            lineSpace = padding / 2;
            item = (MenuItem) items.elementAt(index);
            RowLayout layout = style.getLayout(item.getLayoutId());

            int viewportWidth = target.getWidth();
            // iconGap = font height * indentPercent / 100; with the default 50% layout and an
            // 18-pixel font it is 9 pixels. It indents both icons and text.
            int iconGap = (normalFont.getHeight() * layout.indentPercent) / 100;

            // An icon takes the gap plus its own width out of the width left for text.
            if (item.getIcon() != null) {
                viewportWidth -= (iconGap + item.getIcon()
                        .getWidth());
            }

            BaseContainer data = item.getItemData();

            int maxHeight = item.getMaxHeight();
            int baseline = y - 2;
            int maxVisible = Math.abs(target.getBottom() - baseline);
            int viewportTop = Math.max(target.getTop(), y);
            int maxAllowed;

            // maxHeight -1 means no limit. Otherwise the row keeps maxHeight only if maxHeight
            // plus a padding fits in the space from two pixels above the row down to the target
            // bottom; if not, that space is the cap. Example: maxHeight 60, padding 10 and 50
            // pixels left give a cap of 50.
            if (maxHeight != -1) {
                int contentTotal = maxHeight + (lineSpace * 2);

                if (contentTotal <= maxVisible) {
                    maxAllowed = maxHeight;
                } else {
                    maxAllowed = maxVisible;
                }
            } else {
                maxAllowed = maxVisible;
            }

            // Estimates the row's bottom from the height stored by the last paint, or from the cap
            // on first layout, clipped to the target bottom.
            int itemBottom;
            if (item.getHeight() > 0) {
                itemBottom = item.getHeight();
                itemBottom = Math.min(target.getBottom(), y + itemBottom - 1);
            } else {
                itemBottom = Math.min(target.getBottom(), y + maxAllowed - 1);
            }

            // Only rows that reach below the visible top and are marked dirty are painted now. The
            // rest still go through layout, so their top and height stay current.
            boolean span = itemBottom > viewportTop;
            boolean dirty = item.isDirty();

            if (span && dirty) {
                drawn = true;
            } else {
                drawn = false;
            }

            // a link whose target is not on the current screen is drawn dimmed
            targetAvailable = true;
            if (drawn && (data instanceof IdValueEntry)) {
                IdValue pair = ((IdValueEntry) data).getValue();
                RequestItem screen = App.getInstance().getPageStack().getCurrent();

                // With no current RequestItem the link counts as available and is not dimmed.
                if (screen != null) {
                    TextFlowBox box = (TextFlowBox) screen.getChildren()
                            .getById(pair.pageId);
                    targetAvailable = box != null;
                }
            }

            // Clears the row's band, from half a padding above to half a padding below, clipped to
            // the target. Example: visible top 100, bottom 139 and padding 10 give y 95 and height
            // 50.
            if (drawn && itemBottom > viewportTop) {
                int bgTop = Math.max(viewportTop - (padding / 2), target.getTop());
                int bgHeight = (itemBottom - viewportTop) + 1 + padding;

                if (bgTop + bgHeight > target.getBottom() + 1) {
                    bgHeight = target.getBottom() - bgTop + 1;
                }

                painter.setClip(0, bgTop, target.getWidth(), bgHeight);
                painter.setPaint(0xffffff);
                painter.fillRect(0, bgTop, target.getWidth(),
                        bgHeight);
            }

            // Tracks the selected row and the row just above it; separators next to the selection
            // are painted white, so no grey line cuts into the highlight.
            if (index == selectedIndex) {
                isSelectedRow = true;
                beforeSelectedRow = false;
            } else {
                isSelectedRow = false;
                if (index + 1 == selectedIndex) {
                    beforeSelectedRow = true;
                } else {
                    beforeSelectedRow = false;
                }
            }

            Icon icon = item.getIcon();
            Bounds image = null;

            // The icon image comes from the cache when present; an icon whose image is missing
            // gets a grey placeholder below.
            if (imageCache != null && icon != null) {
                image = imageCache
                        .lookup(icon.getImageId());
            }

            ObjectList content = item.getChildren();
            int next;
            int rt;

            // Icon with image: text starts after two gaps plus the icon. Taller text centres the
            // icon: 3 lines x 16 = 48 against a 32-pixel icon places it 8 below y, and the row is
            // 48 high. Otherwise the icon sits 1 pixel down and the row is the icon height + 4 (32
            // gives 36).
            if (image != null && icon != null) {
                int textX = (iconGap * 2) + target.getLeft()
                        + icon.getWidth();

                textLayout.setScrollY(0);
                textLayout.addFlag(16 | 8 | 1);

                // Rows that are not drawn still run layout, with flag 4 added, to get their line
                // count.
                if (!drawn) {
                    textLayout.addFlag(4);
                }

                int lines = textLayout.layoutContent(textX, y,
                        viewportWidth, maxAllowed, content,
                        item.getMaxLines());

                rt = lines * item.getLineHeight();

                if (rt > icon.getHeight()) {
                    next = (rt - icon.getHeight()) / 2;
                    lineSpace = y + next;
                } else {
                    lineSpace = y + 1;
                    next = 2;
                }

                if (drawn) {
                    painter.drawImage(image, target.getLeft()
                            + iconGap, lineSpace);
                }

                itemHeight = Math.max(rt, icon.getHeight()
                        + (next * 2));

                // A height change leaves the row dirty, because markClean is skipped below, so the
                // next paint draws it at its new size.
                if (item.getHeight() != itemHeight) {
                    heightUnchanged = false;
                }

                item.setHeight(itemHeight);
                item.setTop(y);
            } else if (icon != null) {
                int lines;
                int textX = target.getLeft() + (iconGap * 2)
                        + icon.getWidth();

                textLayout.setScrollY(0);
                textLayout.addFlag(16 | 8 | 1);

                if (!drawn) {
                    textLayout.addFlag(4);
                }

                lines = textLayout.layoutContent(textX, y,
                        viewportWidth, maxAllowed, content,
                        item.getMaxLines());

                // The stored height is the larger of the text height and the icon height.
                item.setHeight(Math.max(lines
                        * item.getLineHeight(), icon.getHeight()));
                item.setTop(y);

                itemHeight = lines * item.getLineHeight();
                if (itemHeight > icon.getHeight()) {
                    lineSpace = y + ((itemHeight - icon.getHeight()) / 2);
                } else {
                    lineSpace = y + 1;
                }

                if (drawn) {
                    painter.setPaint(0xe0e0e0);
                    painter.fillRect(
                            iconGap + target.getLeft(),
                            lineSpace,
                            icon.getWidth(),
                            icon.getHeight());
                }
            } else {
                // No icon: text is indented by one gap; the line count from layout is held in
                // lineSpace before it becomes the row height.
                textLayout.setScrollY(0);
                textLayout.addFlag(16 | 8 | 0);

                if (!drawn) {
                    textLayout.addFlag(4);
                }

                lineSpace = textLayout.layoutContent(iconGap
                        + target.getLeft(), y, viewportWidth,
                        maxAllowed, content, item.getMaxLines());

                itemHeight = lineSpace * item.getLineHeight();
                item.setHeight(itemHeight);
                item.setTop(y);
            }

            // Rows whose link page is missing get their background, if any, and then a
            // half-transparent white wash (0x80FFFFFF) that extends a quarter padding above the
            // row.
            if (!targetAvailable && drawn) {
                painter.setClip(target);

                int margin = padding / 4;
                next = Math.max(target.getTop(), y - margin);
                rt = Math.min(target.getBottom() + 1, itemHeight + (margin * 2));

                int left = target.getLeft();
                highlightRect.setBounds(target.getLeft(), next,
                        target.getWidth(),
                        1 + Math.abs(Math.min(rt, target.getBottom() + 1 - next)));

                if (item.hasBackground()) {
                    gap = padding / 2;
                    borderRect.setBounds(target.getLeft(), (y
                            - gap + 2), target.getWidth(), ((itemHeight
                            + (gap * 2)) - 3));
                    painter.fillRegion(borderRect.getLeft(),
                            borderRect.getTop(),
                            borderRect.getWidth(),
                            borderRect.getHeight(),
                            item.getBackgroundColor());
                }

                painter.fillRegion(left, highlightRect
                        .getTop(), highlightRect.getWidth(),
                        highlightRect.getHeight(),
                        0x80FFFFFF);
            }

            // Selected row: the highlight spans from half a padding above the row to half a
            // padding below it (padding 10, y 100 and height 40 give 95 to 144), clipped to the
            // visible part. The background is filled first, so the translucent tint shows over it.
            if (isSelectedRow && drawn) {
                int shiftedY = (y - (padding / 2));
                int bottomY = (y + itemHeight
                        + ((padding / 2) - 1));

                topShifted = Math.max(target.getTop(), shiftedY);
                int visibleHeight = Math.min(target.getBottom(), bottomY)
                        - topShifted + 1;

                highlightRect.setBounds(target.getLeft(), shiftedY,
                        target.getWidth(), (bottomY - shiftedY)
                        + 1);
                painter.setClip(highlightRect.getLeft(), topShifted,
                        highlightRect.getWidth(), visibleHeight);

                if (item.hasBackground()) {
                    painter.fillRegion(highlightRect, item.getBackgroundColor());
                }

                painter.fillRegion(highlightRect,
                        0x1f000000 | highlightColor);
            } else if (item.hasBackground() && drawn) {
                int shiftedY = (y - (padding / 2));
                int bottomY = (y + itemHeight
                        + ((padding / 2) - 1));

                topShifted = Math.max(target.getTop(), shiftedY);

                int visibleHeight = Math.min(target.getBottom(), bottomY)
                        - topShifted + 1;

                highlightRect.setBounds(target.getLeft(), shiftedY,
                        target.getWidth(), (bottomY - shiftedY)
                        + 1);
                painter.setClip(highlightRect.getLeft(), topShifted,
                        highlightRect.getWidth(), visibleHeight);

                painter.fillRegion(highlightRect, item.getBackgroundColor());
            }
            // The separator sits mid-gap at y + height + (padding - 1) / 2 and is drawn only when
            // strictly inside the target. availW is the full width, so gapInc is 0.
            if (drawSeparators) {
                int availW = target.getWidth();
                int gapInc = (target.getWidth() - availW) / 2;
                int gapY = y + itemHeight + ((padding - 1) / 2);

                if (gapY < target.getBottom() && gapY > target.getTop()) {
                    // Grey only between two plain rows; white hides the line next to the selection
                    // or a background, and under the last row.
                    if (!isSelectedRow
                            && !item.hasBackground() && !beforeSelectedRow
                            && index != count - 1) {
                        painter.setPaint(0xdddddd);
                    } else {
                        painter.setPaint(0xffffff);
                    }

                    // The clip is reset because the fills above narrowed it to the row.
                    painter.resetClip();
                    painter.fillRect(gapInc, gapY, availW, 1);
                }
            }

            y += itemHeight + padding;

            if (heightUnchanged) {
                item.markClean();
            }

        }

        // Recomputed from the heights stored during this pass; the scroll limits and paging read
        // the result.
        contentHeight = 0;
        Enumeration iterator = items.elements();

        while (iterator.hasMoreElements()) {
            MenuItem entry = (MenuItem) iterator
                    .nextElement();
            contentHeight += (padding + entry.getHeight());
        }
        // After a fling ends, the selection is kept if its item lies fully inside the target;
        // otherwise a new one is chosen.
        if (scroller != null && scroller.isFinished()) {
            scroller = null;
            item = (MenuItem) items
                    .elementAt(selectedIndex);

            // keep the selection if the selected item is still fully visible
            boolean fullyVisible;
            if (item != null) {
                int itemTop = item.getTop();
                int itemBottom = itemTop + item.getHeight() - 1;
                fullyVisible = target.containsY(itemTop) && target.containsY(itemBottom);
            } else {
                fullyVisible = false;
            }

            // The scan starts from the first item after a negative fling (scrollUp) and from the
            // last item otherwise. The first item whose overlap equals its height wins; failing
            // that, the item with the largest partial overlap. If nothing overlaps, item 0 is
            // selected and the offset is reset to the top.
            if (!fullyVisible) {
                int bestOverlap = 0;
                int bestIndex = -1;
                int size;
                int overlap;

                selectedIndex = -1;
                if (scrollUp) {
                    size = items.size();
                    for (int i = 0; i < size; i++) {
                        item = (MenuItem) items
                                .elementAt(i);
                        overlap = measureItem(item);
                        if (overlap == item
                                .getHeight()) {
                            selectedIndex = i;
                            break;
                        } else if (overlap > bestOverlap) {
                            bestOverlap = overlap;
                            bestIndex = i;
                        }
                    }
                } else {
                    size = items.size();
                    for (int i = size - 1; i >= 0; i--) {
                        item = (MenuItem) items
                                .elementAt(i);
                        overlap = measureItem(item);
                        if (overlap == item
                                .getHeight()) {
                            selectedIndex = i;
                            break;
                        } else if (overlap > bestOverlap) {
                            bestOverlap = overlap;
                            bestIndex = i;
                        }
                    }
                }

                if (selectedIndex == -1) {
                    selectedIndex = bestIndex;
                }

                if (selectedIndex == -1) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            }
            App.getInstance().refreshScreen();
            invalidate();
        }
        return true;
    }

    /**
     * Returns the number of items in the menu.
     */
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Returns the menu item at the specified index.
     */
    public final MenuItem getItem(int index) {
        // An out-of-range index, including -1, returns null instead of throwing.
        try {
            return (MenuItem) items.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the currently selected index.
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the current scroll offset.
     */
    public final int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Sets whether the menu supports circular navigation.
     */
    public final void setCircular(boolean circular) {
        this.circular = circular;
    }

    /**
     * Clamped like fling scrolling; stored item tops are updated by the next paint, not here.
     */
    public final void setScrollOffset(int scrollY) {
        clampScroll(scrollY);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * selectedIndex is kept; addItem picks a new selection only while it is -1.
     */
    public final void clearItems() {
        items.removeAllElements();
    }

    /**
     * Adds a menu item to the menu.
     */
    public final void addItem(MenuItem item) {
        // The first focusable item added while nothing is selected becomes the selection.
        items.addElement(item);
        if (selectedIndex == -1 && item.isFocusable()) {
            selectedIndex = items.size() - 1;
        }
    }

    public final boolean onKeyPressed(int key) {
        // Handles the keys by code: 13 moves to the next focusable item, 12 to the previous one,
        // 16 activates the selection (owner code 10, as a tap does), 15 pages forward and 14 pages
        // back.
        if (selectedIndex == -1) {
            return false;
        }
        int oldIndex;
        MenuItem item;
        int nextFirst;
        int fromIndex;
        if (key == 13) {
            // move to the next selectable item
            int bottom;

            // Steps forward over unfocusable items, stopping at the last one. If the reached
            // item's bottom plus half a padding passes the target bottom, the list scrolls just
            // enough to show it; for example, bottom 414 against 399 scrolls by 15. Otherwise only
            // the two rows that changed are marked dirty.
            if (selectedIndex < (items.size() - 1)) {

                oldIndex = selectedIndex;
                item = (MenuItem) items
                        .elementAt(oldIndex);

                nextFirst = selectedIndex;
                do {
                    selectedIndex++;
                    item = (MenuItem) items
                            .elementAt(selectedIndex);
                } while (!item.isFocusable()
                        && selectedIndex < (items.size() - 1));

                bottom = (item.getTop()
                        + item.getHeight() + (padding / 2)) - 1;

                if (bottom > target.getBottom()) {
                    int delta = bottom - target.getBottom();

                    scrollOffset -= delta;
                    shiftItems(-delta);
                    invalidate();
                } else {
                    item.markDirty();
                    ((MenuItem) items.elementAt(oldIndex)).markDirty();
                }

                // The scan ran off the end without finding a focusable item, so the old selection
                // is restored.
                if (!item.isFocusable()) {
                    selectedIndex = nextFirst;
                }
            } else if (circular) {
                shiftItems(-scrollOffset);
                selectedIndex = 0;
                scrollOffset = 0;
                invalidate();
            }
            notifyOwner(0);
            return true;
        } else if (key == 12) {
            // move to the previous selectable item
            int shift;

            // Steps back. If the new item starts above the target, the list scrolls so the item's
            // top lands half a padding below the target top (target top 40, item top 20 and
            // padding 10 give a shift of 25).
            if (selectedIndex > 0) {
                fromIndex = selectedIndex;
                item = (MenuItem) items
                        .elementAt(selectedIndex);

                do {
                    selectedIndex--;
                    item = (MenuItem) items
                            .elementAt(selectedIndex);
                } while (!item.isFocusable() && selectedIndex > 0);

                nextFirst = item.getTop();
                if (nextFirst < target.getTop()) {
                    shift = target.getTop() + (padding / 2)
                            - nextFirst;
                    scrollOffset += shift;
                    shiftItems(shift);
                    invalidate();
                } else {
                    item.markDirty();
                    ((MenuItem) items.elementAt(fromIndex)).markDirty();
                }

                if (!item.isFocusable()) {
                    selectedIndex = fromIndex;
                }
            } else if (circular) {
                selectedIndex = items.size() - 1;
                shift = -Math.max(0, contentHeight - target.getHeight());
                scrollOffset = shift;
                shiftItems(scrollOffset);
                invalidate();
            }
            notifyOwner(0);
            return true;
        } else if (key == 16) {
            notifyOwner(10);
            return true;
        } else if (key == 15) {
            int index;

            // When the content fits, or the offset already equals the bottom limit, the last
            // focusable item is selected (index 0 is not checked) and false is returned. Otherwise
            // a fling of three quarters of the target starts, for example -300 for a 400-pixel
            // target.
            if (target.getHeight() > contentHeight
                    || scrollOffset == (target.getHeight() - contentHeight)) {

                App.getInstance().refreshScreen();

                index = items.size() - 1;
                while (index > 0) {
                    item = (MenuItem) items
                            .elementAt(index);
                    if (item.isFocusable()) {
                        selectedIndex = index;
                        break;
                    }
                    index--;
                }
                return false;
            } else if (contentHeight > target.getHeight()) {
                startFling(-3 * target.getHeight() / 4);
            }
        } else if (key == 14) {
            // Mirrors page forward: at the top, the first focusable item is selected; otherwise a
            // fling of +3/4 of the height starts.
            if (scrollOffset == 0) {
                App.getInstance().refreshScreen();

                int index = 0;
                while (index < items.size()) {
                    item = (MenuItem) items
                            .elementAt(index);
                    if (item.isFocusable()) {
                        selectedIndex = index;
                        break;
                    }
                    index++;
                }
                return false;
            } else if (contentHeight > target.getHeight()) {
                startFling(3 * target.getHeight() / 4);
            }
        }
        // Paging keys fall through to here, so they report false even after starting a fling.
        return false;
    }

    /**
     * Moves every stored item top by delta, so hit tests and visibility checks follow scrollOffset
     * until the next paint recomputes the tops.
     */
    private void shiftItems(int delta) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            item.setTop(item.getTop() + delta);
        }
    }

    public final void refresh() {
        invalidate();
    }

    /**
     * Forces a full repaint: the next paint clears the target and redraws every row.
     */
    private void invalidate() {
        needsRedraw = true;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            item.markDirty();
        }
    }

    /**
     * Removes a menu item from the menu.
     */
    public final void removeItem(int index) {
        items.removeElementAt(index);
    }

    /**
     * Showing the list selects the first focusable item, or -1 when there is none or the list is
     * empty; a repaint is requested either way.
     */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (items.size() > 0) {
                selectedIndex = 0;
                while (!((MenuItem) items
                        .elementAt(selectedIndex)).isFocusable()
                        && selectedIndex < (items.size() - 1)) {

                    selectedIndex++;
                }
                if (!((MenuItem) items
                        .elementAt(selectedIndex)).isFocusable()) {

                    selectedIndex = -1;
                }
            } else {
                selectedIndex = -1;
            }
        }
        refreshView();
    }

    public final boolean onKeyRepeated(int keyCode) {
        // Auto-repeat behaves exactly like repeated presses.
        return onKeyPressed(keyCode);
    }

    public final void refreshView() {
        // Marks all rows dirty and asks the app to redraw.
        invalidate();
        App.getInstance().markDirty();
    }

    /**
     * Handles pointer movement and drag gestures for list scrolling.
     */
    public final boolean onPointerDragged(int startX, int startY, int endX, int endY) {
        int oldOffset;
        Canvas2 painter = ServiceLocator.getPainter();

        // Only drags that began with a press inside the target are handled, and never those
        // starting in the scroll-bar strip beyond trackPercent of the target's right edge.
        if (dragging) {
            if (startX > (target.getRight() * DragScrollBar.trackPercent)
                    / 100) {
                return false;
            }

            int dx = Math.abs(startX - endX);
            int dy = Math.abs(startY - endY);
            int distance = dx * dx + dy * dy;
            int angle;

            // Moves shorter than the threshold are ignored and keep the drag alive. angle is dy/dx
            // in fixed point, or -1 for a purely vertical move.
            if (distance >= dragThresholdSq) {
                if (dx != 0) {
                    angle = FixedPoint.divide(FixedPoint.fromInt(Math.abs(dy
                            )), FixedPoint.fromInt(Math.abs(dx)));
                } else {
                    angle = -1;
                }

                if (target.contains(endX, endY)) {
                    // A mostly horizontal move wider than an eighth of the screen, with dy/dx at
                    // most swipeAngleLimit, is taken as a swipe: it is consumed without scrolling.
                    if (dx >= 0 && dx > dy && dx > painter.getWidth() / 8 &&
                            angle >= 0 && angle <= swipeAngleLimit) {
                        consumed = true;
                        return true;
                    }
                    oldOffset = scrollOffset;
                    // The offset follows the total movement since the press: a start offset of
                    // -100 and a drag from y 300 to 250 give -150. The result is then clamped
                    // between minus the overflow and 0, and the tops are shifted by the change.
                    scrollOffset = dragStartOffset - (startY - endY);

                    if (scrollOffset > 0) {
                        scrollOffset = 0;
                    } else {
                        int h = -Math.max(0, contentHeight - target.getHeight());

                        if (scrollOffset < h) {
                            scrollOffset = h;
                        }
                    }
                    shiftItems(scrollOffset - oldOffset);
                    refreshView();
                    consumed = true;
                    return true;
                }
                // Leaving the target ends the drag, so later moves and the release no longer act
                // on it.
                dragging = false;
            }
        }
        return false;
    }

    /**
     * Handles pointer press for item selection and drag initiation.
     */
    public final boolean onPointerPressed(int x, int y) {
        int index;
        int itemCount;
        MenuItem item;

        // Presses in the scroll-bar strip are left to other handlers.
        if (x > (target.getRight() * DragScrollBar.trackPercent)
                / 100) {
            return false;
        }

        if (target.contains(x, y)) {
            index = -1;
            itemCount = items.size();
            int first;
            int last;

            // The hit test uses the stored tops. The range includes top + height, so a y on the
            // boundary between rows matches the upper row first.
            for (int i = 0; i < itemCount; i++) {
                item = (MenuItem) items.elementAt(i);
                first = item.getTop();
                last = item.getTop() + item.getHeight();
                if ((y >= first && y <= last) && item.isFocusable()) {
                    index = i;
                    break;
                }
            }
            if (x < target.getLeft()
                    || x > target.getRight()) {
                index = -1;
            }
            if (index != -1) {
                selectedIndex = index;
                refreshView();
            }
            // Any press inside the target starts a drag from the current offset, even when no
            // focusable row was hit.
            dragStartOffset = scrollOffset;
            dragging = true;
            return true;
        }
        return false;
    }

    /**
     * Handles pointer release for completing selection and drag operations.
     */
    public final boolean onPointerReleased(int x, int y) {
        if (x > (target.getRight() * DragScrollBar.trackPercent)
                / 100) {
            return false;
        }

        // A release after a consumed drag or swipe only clears the flag. Otherwise, if the drag
        // was not cancelled by leaving the target, the focusable row under y is selected and the
        // owner gets code 10.
        if (consumed) {
            consumed = false;
            return true;
        } else if (y <= target.getBottom() && y >= target.getTop()) {
            if (dragging) {
                dragging = false;
                int count = items.size();
                int top;
                int bottom;
                MenuItem item;

                for (int i = 0; i < count; i++) {
                    item = (MenuItem) items.elementAt(i);
                    top = item.getTop();
                    bottom = item.getTop() + item.getHeight();
                    if ((y >= top && y <= bottom) && item.isFocusable()) {
                        selectedIndex = i;
                        notifyOwner(10);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the target's verticalOverlap with the item's inclusive span, or 0 for null; paint
     * treats a result equal to the height as fully visible.
     */
    private int measureItem(MenuItem item) {
        if (item == null) {
            return 0;
        }
        int top = item.getTop();
        int bottom = item.getTop() + item.getHeight() - 1;
        return target.verticalOverlap(top, bottom);
    }

    public final boolean onBack() {
        // Back only forces a full repaint and reports the key as handled.
        invalidate();
        return true;
    }

    private void startFling(int totalOffset) {
        EventTimeline tl;

        // Builds an eased curve of cumulative offsets over timeline keys 0 to 100; for -300 the
        // values are -18, -30, -48, -99, -159, -240, -270 and -300, each truncated toward zero.
        // The request is ignored while a fling runs.
        if (scroller == null) {
            savedOffset = scrollOffset;
            tl = new EventTimeline(0, false, null);
            int distance = totalOffset;
            tl.addEntry(0L, new Integer((int) (distance * 0.06)));
            tl.addEntry(10L, new Integer((int) (distance * 0.1)));
            tl.addEntry(20L, new Integer((int) (distance * 0.16)));
            tl.addEntry(40L, new Integer((int) (distance * 0.33)));
            tl.addEntry(50L, new Integer((int) (distance * 0.53)));
            tl.addEntry(70L, new Integer((int) (distance * 0.8)));
            tl.addEntry(80L, new Integer((int) (distance * 0.9)));
            tl.addEntry(100L, new Integer(distance));
            scroller = tl;
            scrollUp = totalOffset < 0;
        }
    }
}
