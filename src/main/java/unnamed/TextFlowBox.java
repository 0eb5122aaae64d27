package unnamed;

public final class TextFlowBox extends IdComponent implements ScreenOwner {

    private String name;
    private ObjectList children;
    private ResultList owner;
    private boolean allowWrap;
    private boolean allowBreak;
    private int mode = -1;
    private int pageOffset = 0;
    private int lastScreenSize = 0;
    private ValueTracker layoutCursor = new ValueTracker(this);
    private LayoutFrame[] layoutStack = new LayoutFrame[10];
    private int stackTop = 0;
    private int lineOrigin;
    private int lastRevision = 0;
    private int revision = 0;
    private int availableWidth;
    private Theme pageMetrics;
    private int layoutWidth;

    public TextFlowBox(int parentId, String name, boolean allowWrap, boolean allowBreak) {
        super(parentId);
        if (this.children != null) {
            this.children.clear();
            this.children = null;
        }
        this.name = name;
        this.children = new ObjectList(true);
        this.allowWrap = allowWrap;
        this.allowBreak = allowBreak;
        for (int i = 0; i < layoutStack.length; i++) {
            layoutStack[i] = new LayoutFrame(this);
        }
    }

    public final void bumpRevision() {
        revision++;
    }

    public final int getRevision() {
        return revision;
    }

    public final void setOwner(ResultList l) {
        owner = l;
    }

    public final void setMode(int m) {
        mode = m;
    }

    public final String getName() {
        return name;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean isAllowWrap() {
        return allowWrap;
    }

    public final boolean isAllowBreak() {
        return allowBreak;
    }

    public final ResultList getOwner() {
        return owner;
    }

    public final ObjectList getChildren() {
        return children;
    }

    public final void finish() {
    }

    public final boolean layout(int w) {
        boolean changed = false;

        Canvas2 dc = ServiceLocator.getPainter();

        if (children == null) {
            pageMetrics = null;
            return false;
        }

        layoutWidth = w;
        StateHolder save = App.getInstance().getThemeHolder();
        pageMetrics = save.getTheme();
        boolean reuseFlag = lastScreenSize == App.getInstance().getSizeRevision();
        if (revision == 0) {
            pageMetrics = null;
            return changed;
        }
        if ((lastRevision != revision) || (!reuseFlag) || (w != availableWidth)) {
            new StringBuffer("Doing layout of screen ").append(Integer.toString(getComponentId())).toString();
            lastRevision = revision;
            if ((!reuseFlag) || (availableWidth != w)) {
                pageOffset = 0;
                availableWidth = w;
                lastScreenSize = App.getInstance().getSizeRevision();
            }

            layoutCursor.setTotal(availableWidth);
            layoutCursor.restart(0, 0);
            layoutCursor.enabled = true;
            layoutCursor.secondarySlot = null;
            layoutCursor.primarySlot = null;

            // Iterative depth-first walk over the child tree using a fixed frame stack
            stackTop = 0;
            layoutStack[stackTop].children = children;
            layoutStack[stackTop].childIndex = 0;
            layoutStack[stackTop].lastNode = (ItemTypes) children.getAt(0);

            while (stackTop >= 0) {
                ItemTypes node;
                ObjectList childList;
                int index;
                ItemTypes cur;
                node = layoutStack[stackTop].node;
                childList = layoutStack[stackTop].children;
                index = layoutStack[stackTop].childIndex;
                cur = layoutStack[stackTop].lastNode;
                stackTop--;

                if (cur != null) {
                    // Perform actual layout for current node
                    if (cur instanceof ResultItem) {
                        ResultItem si = (ResultItem) cur;
                        TextLineMetrics p = si.getLineMetrics();
                        TextFont f = ServiceLocator.getPainter().loadFont(pageMetrics.config.kind, si.getFontStyle());
                        p.wrap(si.getText(), f, layoutCursor.getOffset(), layoutCursor.enabled, layoutCursor.getRemaining());
                        if ((!(si.getText().equals(" "))) && (!(si.getText().equals("\u00A0"))) && (!(si.getText().equals(""))) || layoutCursor.getOffset() != 0) {
                            layoutCursor.restart(p.endIndex,
                                    layoutCursor.getConsumed() + p.wrappedWidth);
                            layoutCursor.enabled = false;
                        }
                    } else if (cur instanceof PlaceholderScreen) {
                        /* Always start a new line */
                        indentByPercent(100);

                    } else if (cur instanceof IndexedItem) {
                        indentByPercent(((IndexedItem) cur).getIndex());

                    } else if (cur instanceof GridPoint) {
                        /* Always start grid on a new line */
                        if (layoutCursor.getOffset() > 0) {
                            layoutCursor.restart(0, layoutCursor.getConsumed() + layoutCursor.cost);
                        }
                    } else if (cur instanceof MenuItem) {
                        MenuItem mi = (MenuItem) cur;
                        TextFont f = ServiceLocator.getPainter().loadFont(pageMetrics.config.kind, (byte) 1);
                        RowLayout rowConfig = pageMetrics.getLayout(mi.itemId);
                        Icon s2 = mi.itemSource;
                        int total = layoutWidth;
                        if (s2 != null) {
                            int w2 = ((s2.width + ((f.getHeight() * rowConfig.heightPercent) / 100)));
                            if (mi.selectable) {
                                layoutCursor.setUsed(w2);
                            } else {
                                total -= w2;
                            }
                        }
                        layoutCursor.setOffset(0);
                        layoutCursor.setTotal(Math.min(availableWidth, total));
                        layoutCursor.enabled = true;
                    } else if (cur instanceof ClearLineBreak) {
                        ClearLineBreak clb = (ClearLineBreak) cur;
                        StateHolder sd = App.getInstance().getThemeHolder();
                        Theme tm = sd.getTheme();
                        BlockStyle sty = tm.getFrame(clb.getClearMode());
                        TextFont f = ServiceLocator.getPainter().loadFont(tm.config.kind, (byte) 1);
                        int total = 0;
                        if (clb.getClearance() != null) {
                            Icon ci = clb.getClearance();
                            total = layoutWidth - (sty.field1 + sty.field7 + sty.field8 + ci.width + ((f.getHeight() * sty.field6) / 100) + sty.field3 + sty.field7 + sty.field10);

                        } else {
                            total = layoutWidth - (sty.field1 + (2 * sty.field7) + sty.field8 + sty.field3 + sty.field10);
                        }
                        layoutCursor.setTotal(total);
                        if (layoutCursor.getOffset() != 0) {
                            indentByPercent(100);
                        }
                        layoutCursor.consume(layoutCursor.getConsumed() + sty.field2 + sty.field7 + sty.field9);
                        layoutCursor.enabled = true;
                        lineOrigin = layoutCursor.getConsumed();
                    }


                    if (childList != null) {
                        if (index < childList.size() - 1) {
                            stackTop++;
                            layoutStack[stackTop].node = node;
                            layoutStack[stackTop].children = childList;
                            layoutStack[stackTop].childIndex = index + 1;
                            layoutStack[stackTop].lastNode = (ItemTypes) childList.getAt(index + 1);
                        } else {
                            stackTop++;
                            layoutStack[stackTop].node = node;
                            layoutStack[stackTop].children = childList;
                            layoutStack[stackTop].childIndex = -1;
                            layoutStack[stackTop].lastNode = null;
                        }
                    }
                    if (cur instanceof ScreenOwner) {
                        ObjectList sl = ((ScreenOwner) cur).getChildren();
                        if (sl.size() > 0) {
                            stackTop++;
                            layoutStack[stackTop].node = cur;
                            layoutStack[stackTop].children = sl;
                            layoutStack[stackTop].childIndex = 0;
                            layoutStack[stackTop].lastNode = (ItemTypes) sl.getAt(0);
                        } else {
                            stackTop++;
                            layoutStack[stackTop].node = cur;
                            layoutStack[stackTop].children = sl;
                            layoutStack[stackTop].childIndex = -1;
                            layoutStack[stackTop].lastNode = null;
                        }
                    }
                    layoutCursor.primarySlot = cur;
                    if (ItemTypes.isDisplayItem(cur)) {
                        layoutCursor.secondarySlot = cur;
                    }
                } else {
                    if (node != null) {
                        layoutCursor.tertiarySlot = node;
                    }
                    if (node instanceof MenuItem) {
                        layoutCursor.setUsed(0);
                    } else if (node instanceof ClearLineBreak) {
                        ClearLineBreak clb = (ClearLineBreak) node;
                        BlockStyle sty = App.getInstance().getThemeHolder().getTheme().getFrame(clb.getClearMode());
                        int heightTest = (layoutCursor.getConsumed() - lineOrigin);
                        if (layoutCursor.secondarySlot != null) {
                            if (layoutCursor.secondarySlot instanceof ResultItem) {
                                layoutCursor.consume(layoutCursor.getConsumed() + ((ResultItem) layoutCursor.secondarySlot).getLineMetrics().lineHeight);
                            } else if (layoutCursor.secondarySlot instanceof Icon) {
                                layoutCursor.consume(layoutCursor.getConsumed() + ((Icon) layoutCursor.secondarySlot).height);
                            }
                            heightTest = (layoutCursor.getConsumed() - lineOrigin);
                        }
                        layoutCursor.setTotal(availableWidth);
                        if (clb.getClearance() != null) {
                            Icon ci = (Icon) clb.getClearance();
                            if (heightTest < ci.height) {
                                layoutCursor.consume(lineOrigin + ci.height + (sty.field11 + sty.field4) + sty.field7 - 1);
                            } else {
                                layoutCursor.consume(layoutCursor.getConsumed() + (sty.field11 + sty.field4) + sty.field7 - 1);
                            }

                        } else {
                            layoutCursor.consume(layoutCursor.getConsumed() + (sty.field11 + sty.field4) + sty.field7 - 1);
                        }

                        layoutCursor.setOffset(0);
                    }
                }
            }
            mode = layoutCursor.getConsumed() + (dc.loadFont(pageMetrics.config.kind, (byte) 1).getHeight() / 2);
            if (!(layoutCursor.primarySlot instanceof PlaceholderScreen) && !(layoutCursor.tertiarySlot instanceof ClearLineBreak)) {
                if (layoutCursor.secondarySlot instanceof ResultItem) {
                    mode += ((ResultItem) layoutCursor.secondarySlot).getLineMetrics().lineHeight;
                } else if (layoutCursor.secondarySlot instanceof Icon) {
                    mode += (((Icon) layoutCursor.secondarySlot).height);
                } else if (layoutCursor.secondarySlot instanceof GridPoint) {
                    mode += (pageMetrics.getStyle(((GridPoint) layoutCursor.secondarySlot).getX()).height);
                }
            }
            changed = true;
            App.getInstance().refreshScreen();
        }


        pageMetrics = null;

        return changed;
    }

    private void indentByPercent(int percent) {
        int h = 0;
        if (layoutCursor.secondarySlot == null) {
            h = layoutCursor.cost;
        } else {
            if (layoutCursor.secondarySlot instanceof ResultItem) {
                h = ((ResultItem) layoutCursor.secondarySlot).getLineMetrics().lineHeight;
            } else if (layoutCursor.secondarySlot instanceof GridPoint) {
                if (layoutCursor.primarySlot == layoutCursor.secondarySlot) {
                    h = pageMetrics.getStyle(((GridPoint) layoutCursor.secondarySlot).getX()).height;
                } else {
                    h = layoutCursor.cost;
                }
            } else if (layoutCursor.secondarySlot instanceof Icon) {
                if (layoutCursor.primarySlot == layoutCursor.secondarySlot) {
                    h = ((Icon) layoutCursor.secondarySlot).height;
                } else {
                    h = layoutCursor.cost;
                }
            } else if (layoutCursor.secondarySlot instanceof TextEntry) {
                h = 50;
            }

        }
        layoutCursor.restart(0, layoutCursor.getConsumed() + percent * h / 100);
        layoutCursor.enabled = true;
    }

    public final ValueTracker getCursor() {
        return layoutCursor;
    }
}
