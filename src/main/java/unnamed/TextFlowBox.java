/*
 * Lays out a tree of child nodes into one column of a given width and records the resulting
 * content height. layout walks the tree depth-first with a fixed stack of LayoutFrame slots rather
 * than recursion. As it meets text, line breaks, grids, menu rows and framed blocks, it moves a
 * shared ValueTracker cursor (x offset, consumed height, last items seen), and it applies block
 * bottoms when a node's child list ends. The walk reruns only after bumpRevision or a change of
 * width or screen size.
 */
package unnamed;

public final class TextFlowBox extends IdComponent implements ScreenOwner {

    private String name;
    private ObjectList children;
    private ResultList owner;
    private boolean transientPage;
    private boolean defaultPage;
    /**
     * Stays at -1 until a completed layout or a setContentHeight call stores a height.
     */
    private int contentHeight = -1;
    /**
     * Reset to 0 whenever layout sees a new width or a new screen size revision.
     */
    private int pageOffset = 0;
    private int lastScreenSize = 0;
    private ValueTracker layoutCursor = new ValueTracker(this);
    /**
     * Ten slots, filled once by the constructor and reused by every layout. Each open nesting
     * level keeps one pending sibling-or-end frame, so the slots bound how deeply the child tree
     * may nest.
     */
    private LayoutFrame[] layoutStack = new LayoutFrame[10];
    private int stackTop = 0;
    /**
     * A single field, not a stack: it holds the consumed height where the content of the most
     * recently opened ClearLineBreak starts.
     */
    private int blockTop;
    /**
     * While revision is 0, layout returns false without doing any work; after that it reruns only
     * when revision differs from the value saved here.
     */
    private int lastRevision = 0;
    private int revision = 0;
    private int availableWidth;
    /**
     * Set at the start of layout and cleared to null on every return, so it is valid only during a
     * single call.
     */
    private Theme theme;
    private int layoutWidth;

    public TextFlowBox(int id, String name, boolean transientPage, boolean defaultPage) {
        super(id);
        if (this.children != null) {
            this.children.clear();
            this.children = null;
        }
        this.name = name;
        this.children = new ObjectList(true);
        this.transientPage = transientPage;
        this.defaultPage = defaultPage;
        for (int i = 0; i < layoutStack.length; i++) {
            layoutStack[i] = new LayoutFrame(this);
        }
    }

    /**
     * Each call forces the next layout to rerun, and the first call also lifts the revision-0
     * guard.
     */
    public final void bumpRevision() {
        revision++;
    }

    public final int getRevision() {
        return revision;
    }

    public final void setOwner(ResultList owner) {
        this.owner = owner;
    }

    public final void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public final String getName() {
        return name;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    public final boolean isTransient() {
        return transientPage;
    }

    public final boolean isDefault() {
        return defaultPage;
    }

    public final ResultList getOwner() {
        return owner;
    }

    public final ObjectList getChildren() {
        return children;
    }

    public final void finish() {
    }

    /**
     * Returns true only when it actually recomputed the layout; in that case it also stores
     * contentHeight and asks the app to refresh the screen.
     */
    public final boolean layout(int w) {
        boolean changed = false;

        Canvas2 painter = ServiceLocator.getPainter();

        if (children == null) {
            theme = null;
            return false;
        }

        layoutWidth = w;
        theme = App.getInstance().getThemeHolder().getTheme();
        // Compares against the app's size revision captured at the last width or screen change, so
        // a resized screen triggers a full relayout even when w is unchanged.
        boolean sameScreenSize = lastScreenSize == App.getInstance().getSizeRevision();
        if (revision == 0) {
            theme = null;
            return changed;
        }
        if ((lastRevision != revision) || (!sameScreenSize) || (w != availableWidth)) {
            lastRevision = revision;
            // Only a width or screen change resets the page offset; a change of revision alone
            // keeps it.
            if ((!sameScreenSize) || (availableWidth != w)) {
                pageOffset = 0;
                availableWidth = w;
                lastScreenSize = App.getInstance().getSizeRevision();
            }

            // The shared cursor restarts at x 0 and height 0, at a line start, with its last
            // visited and last sized items cleared.
            layoutCursor.setTotal(availableWidth);
            layoutCursor.restart(0, 0);
            layoutCursor.lineStart = true;
            layoutCursor.lastSizedItem = null;
            layoutCursor.lastItem = null;

            // Iterative depth-first walk over the child tree using a fixed frame stack
            stackTop = 0;
            layoutStack[stackTop].children = children;
            layoutStack[stackTop].childIndex = 0;
            layoutStack[stackTop].child = (ItemTypes) children.getAt(0);

            // Each pass pops one frame and processes its child. It then pushes the next sibling
            // (or an end marker), and above that the child's own first child, which gives a
            // depth-first pre-order walk.
            while (stackTop >= 0) {
                ItemTypes node;
                ObjectList childList;
                int index;
                ItemTypes cur;
                node = layoutStack[stackTop].parent;
                childList = layoutStack[stackTop].children;
                index = layoutStack[stackTop].childIndex;
                cur = layoutStack[stackTop].child;
                stackTop--;

                if (cur != null) {
                    // Perform actual layout for current node
                    if (cur instanceof ResultItem) {
                        ResultItem si = (ResultItem) cur;
                        TextLineMetrics metrics = si.getLineMetrics();
                        TextFont f = ServiceLocator.getPainter().loadFont(theme.config.fontSize, si.getFontStyle());
                        // Wraps the text starting at the cursor's x offset, within the remaining
                        // width, using the theme font size and the item's own style.
                        metrics.wrap(si.getText(), f, layoutCursor.getOffset(), layoutCursor.lineStart, layoutCursor.getRemaining());
                        // A lone space, a no-break space or empty text at x 0 leaves the cursor at
                        // its line start. Any other text moves the cursor to the end x of its last
                        // wrapped line, lastLineY below the current height.
                        if ((!(si.getText().equals(" "))) && (!(si.getText().equals("\u00A0"))) && (!(si.getText().equals(""))) || layoutCursor.getOffset() != 0) {
                            layoutCursor.restart(metrics.endX,
                                    layoutCursor.getConsumed() + metrics.lastLineY);
                            layoutCursor.lineStart = false;
                        }
                    } else if (cur instanceof PlaceholderScreen) {
                        /* Always start a new line */
                        indentByPercent(100);

                    } else if (cur instanceof IndexedItem) {
                        // Moves down by the item's percent of the current line height; for
                        // example, 50 with a line height of 20 moves down 10.
                        indentByPercent(((IndexedItem) cur).getPercent());

                    } else if (cur instanceof GridPoint) {
                        /* Always start grid on a new line */
                        if (layoutCursor.getOffset() > 0) {
                            // Only when something is already on the line does it drop one default
                            // line height and return to x 0.
                            layoutCursor.restart(0, layoutCursor.getConsumed() + layoutCursor.defaultLineHeight);
                        }
                    } else if (cur instanceof MenuItem) {
                        MenuItem mi = (MenuItem) cur;
                        TextFont f = ServiceLocator.getPainter().loadFont(theme.config.fontSize, (byte) 1);
                        RowLayout rowConfig = theme.getLayout(mi.layoutId);
                        Icon icon = mi.icon;
                        int total = layoutWidth;
                        if (icon != null) {
                            // The icon width plus a gap of indentPercent of the font height: a
                            // 16-wide icon, a 20-high font and 50 percent give 26.
                            int iconWidth = ((icon.width + ((f.getHeight() * rowConfig.indentPercent) / 100)));
                            // Selectable rows record the icon width as used space, which closing
                            // the row resets to 0; other rows shrink the line width by it instead.
                            if (mi.selectable) {
                                layoutCursor.setUsed(iconWidth);
                            } else {
                                total -= iconWidth;
                            }
                        }
                        layoutCursor.setOffset(0);
                        layoutCursor.setTotal(Math.min(availableWidth, total));
                        layoutCursor.lineStart = true;
                    } else if (cur instanceof ClearLineBreak) {
                        ClearLineBreak clb = (ClearLineBreak) cur;
                        Theme tm = App.getInstance().getThemeHolder().getTheme();
                        BlockStyle sty = tm.getFrame(clb.getFrameIndex());
                        TextFont f = ServiceLocator.getPainter().loadFont(tm.config.fontSize, (byte) 1);
                        int total = 0;
                        if (clb.getIcon() != null) {
                            Icon ci = clb.getIcon();
                            // The text width inside the frame is the layout width minus both
                            // margins, borders and paddings, the icon, and a gap of iconGap
                            // percent of the font height.
                            total = layoutWidth - (sty.marginLeft + sty.borderWidth + sty.paddingLeft + ci.width + ((f.getHeight() * sty.iconGap) / 100) + sty.marginRight + sty.borderWidth + sty.paddingRight);

                        } else {
                            // For example, width 240, margins 2, border 1 and paddings 3 leave 240
                            // - (2+2+3+2+3) = 228.
                            total = layoutWidth - (sty.marginLeft + (2 * sty.borderWidth) + sty.paddingLeft + sty.marginRight + sty.paddingRight);
                        }
                        layoutCursor.setTotal(total);
                        if (layoutCursor.getOffset() != 0) {
                            indentByPercent(100);
                        }
                        // Steps over the top margin, border and padding, then records in blockTop
                        // where the block's content begins.
                        layoutCursor.setConsumed(layoutCursor.getConsumed() + sty.marginTop + sty.borderWidth + sty.paddingTop);
                        layoutCursor.lineStart = true;
                        blockTop = layoutCursor.getConsumed();
                    }


                    // Pushes the next sibling, or, after the last one, an end marker whose null
                    // child tells a later pass to close node.
                    if (childList != null) {
                        if (index < childList.size() - 1) {
                            stackTop++;
                            layoutStack[stackTop].parent = node;
                            layoutStack[stackTop].children = childList;
                            layoutStack[stackTop].childIndex = index + 1;
                            layoutStack[stackTop].child = (ItemTypes) childList.getAt(index + 1);
                        } else {
                            stackTop++;
                            layoutStack[stackTop].parent = node;
                            layoutStack[stackTop].children = childList;
                            layoutStack[stackTop].childIndex = -1;
                            layoutStack[stackTop].child = null;
                        }
                    }
                    // Pushed above the sibling so the children are visited first; an empty child
                    // list still gets an end marker, so cur is still closed.
                    if (cur instanceof ScreenOwner) {
                        ObjectList sl = ((ScreenOwner) cur).getChildren();
                        if (sl.size() > 0) {
                            stackTop++;
                            layoutStack[stackTop].parent = cur;
                            layoutStack[stackTop].children = sl;
                            layoutStack[stackTop].childIndex = 0;
                            layoutStack[stackTop].child = (ItemTypes) sl.getAt(0);
                        } else {
                            stackTop++;
                            layoutStack[stackTop].parent = cur;
                            layoutStack[stackTop].children = sl;
                            layoutStack[stackTop].childIndex = -1;
                            layoutStack[stackTop].child = null;
                        }
                    }
                    layoutCursor.lastItem = cur;
                    if (ItemTypes.isDisplayItem(cur)) {
                        layoutCursor.lastSizedItem = cur;
                    }
                } else {
                    // An end marker means node's child list is exhausted, so node's closing step
                    // is applied.
                    if (node != null) {
                        layoutCursor.lastClosed = node;
                    }
                    if (node instanceof MenuItem) {
                        layoutCursor.setUsed(0);
                    } else if (node instanceof ClearLineBreak) {
                        ClearLineBreak clb = (ClearLineBreak) node;
                        BlockStyle sty = App.getInstance().getThemeHolder().getTheme().getFrame(clb.getFrameIndex());
                        // The consumed height tracks the top of the last line, so the last sized
                        // item's height is added before the block is measured.
                        int blockHeight = (layoutCursor.getConsumed() - blockTop);
                        if (layoutCursor.lastSizedItem != null) {
                            if (layoutCursor.lastSizedItem instanceof ResultItem) {
                                layoutCursor.setConsumed(layoutCursor.getConsumed() + ((ResultItem) layoutCursor.lastSizedItem).getLineMetrics().lineHeight);
                            } else if (layoutCursor.lastSizedItem instanceof Icon) {
                                layoutCursor.setConsumed(layoutCursor.getConsumed() + ((Icon) layoutCursor.lastSizedItem).height);
                            }
                            blockHeight = (layoutCursor.getConsumed() - blockTop);
                        }
                        layoutCursor.setTotal(availableWidth);
                        if (clb.getIcon() != null) {
                            Icon ci = clb.getIcon();
                            // If the icon is taller than the content, the bottom sits below the
                            // icon: blockTop 30, icon 40, padding 3, margin 2 and border 1 give 30
                            // + 40 + 3 + 2 + 1 - 1 = 75.
                            if (blockHeight < ci.height) {
                                layoutCursor.setConsumed(blockTop + ci.height + (sty.paddingBottom + sty.marginBottom) + sty.borderWidth - 1);
                            } else {
                                layoutCursor.setConsumed(layoutCursor.getConsumed() + (sty.paddingBottom + sty.marginBottom) + sty.borderWidth - 1);
                            }

                        } else {
                            layoutCursor.setConsumed(layoutCursor.getConsumed() + (sty.paddingBottom + sty.marginBottom) + sty.borderWidth - 1);
                        }

                        layoutCursor.setOffset(0);
                    }
                }
            }
            // The total height is the consumed height plus half the height of a style-1 font.
            contentHeight = layoutCursor.getConsumed() + (painter.loadFont(theme.config.fontSize, (byte) 1).getHeight() / 2);
            // Unless the walk ended on a PlaceholderScreen or a closed ClearLineBreak, both of
            // which already moved past their last line, the last sized item's own height is added.
            if (!(layoutCursor.lastItem instanceof PlaceholderScreen) && !(layoutCursor.lastClosed instanceof ClearLineBreak)) {
                if (layoutCursor.lastSizedItem instanceof ResultItem) {
                    contentHeight += ((ResultItem) layoutCursor.lastSizedItem).getLineMetrics().lineHeight;
                } else if (layoutCursor.lastSizedItem instanceof Icon) {
                    contentHeight += (((Icon) layoutCursor.lastSizedItem).height);
                } else if (layoutCursor.lastSizedItem instanceof GridPoint) {
                    contentHeight += (theme.getStyle(((GridPoint) layoutCursor.lastSizedItem).getStyleIndex()).height);
                }
            }
            changed = true;
            App.getInstance().refreshScreen();
        }


        theme = null;

        return changed;
    }

    /**
     * Moves to x 0 on a new line, percent of a reference height below. The reference is the last
     * text's line height, or an icon's or grid's own height if it was the very last item visited.
     * Otherwise it is the default line height when nothing is sized yet or the last icon or grid
     * was not last, 50 for a TextEntry, and 0 in any other case. Integer division truncates, so 50
     * percent of 21 gives 10.
     */
    private void indentByPercent(int percent) {
        int h = 0;
        if (layoutCursor.lastSizedItem == null) {
            h = layoutCursor.defaultLineHeight;
        } else {
            if (layoutCursor.lastSizedItem instanceof ResultItem) {
                h = ((ResultItem) layoutCursor.lastSizedItem).getLineMetrics().lineHeight;
            } else if (layoutCursor.lastSizedItem instanceof GridPoint) {
                if (layoutCursor.lastItem == layoutCursor.lastSizedItem) {
                    h = theme.getStyle(((GridPoint) layoutCursor.lastSizedItem).getStyleIndex()).height;
                } else {
                    h = layoutCursor.defaultLineHeight;
                }
            } else if (layoutCursor.lastSizedItem instanceof Icon) {
                if (layoutCursor.lastItem == layoutCursor.lastSizedItem) {
                    h = ((Icon) layoutCursor.lastSizedItem).height;
                } else {
                    h = layoutCursor.defaultLineHeight;
                }
            } else if (layoutCursor.lastSizedItem instanceof TextEntry) {
                h = 50;
            }

        }
        layoutCursor.restart(0, layoutCursor.getConsumed() + percent * h / 100);
        layoutCursor.lineStart = true;
    }

    public final ValueTracker getCursor() {
        return layoutCursor;
    }
}
