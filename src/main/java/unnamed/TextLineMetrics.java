/*
 * Measures how a string wraps in a font from a starting x. It keeps the break indices, the
 * per-line widths, the total height, and the end x and top offset of the last line. TextFlowBox
 * reads endX and lastLineY directly to place the next item.
 */
package unnamed;

public final class TextLineMetrics {

    private short[] wordBreaks;
    private short[] lineWidths;
    private int startX;
    int endX;
    private int lastLineWidth;
    private int totalHeight;
    int lastLineY;
    int lineHeight;

    public final void wrap(String s, TextFont f, int startX, boolean allowForceBreak, int limitWidth) {
        wordBreaks = null;
        lineWidths = null;
        this.startX = startX;
        // Line i ends at wordBreaks[i] inclusive and the next line starts one after it; null is
        // treated as a single line.
        wordBreaks = HttpPost.wrapText(s, f, startX, allowForceBreak, limitWidth);
        lineHeight = f.getHeight();
        if (wordBreaks == null) {
            totalHeight = (lineHeight);
            lastLineY = (0);
        } else {
            // Three breaks with a 12-high font give totalHeight 36 and lastLineY 24, the top of
            // the last line.
            totalHeight = (lineHeight * wordBreaks.length);
            lastLineY = (lineHeight * (wordBreaks.length - 1));
        }

        // With several lines the last one starts at x 0, so endX is its width minus 1; a single
        // line adds startX, so startX 30 and width 50 give endX 79.
        if ((wordBreaks != null) && (wordBreaks.length > 1)) {
            lastLineWidth = f.stringWidth(s.substring(wordBreaks[wordBreaks.length - 2] + 1));
            endX = lastLineWidth - 1;
        } else {
            lastLineWidth = f.stringWidth(s);
            endX = startX + (lastLineWidth - 1);
        }

        if (wordBreaks != null) {
            lineWidths = new short[wordBreaks.length];
            int index = 0;
            try {
                for (int i = 0; i < wordBreaks.length; i++) {
                    // A -1 break records a width of -1 and does not move the start of the next
                    // line.
                    if (wordBreaks[i] == -1) {
                        lineWidths[(i)] = ((short) -1);
                    } else if (i == wordBreaks.length - 1) {
                        lineWidths[(i)] = ((short) f.stringWidth(s.substring(index, s.length())));

                    } else {
                        lineWidths[(i)] = ((short) f.stringWidth(s.substring(index, wordBreaks[i] + 1)));
                        index = wordBreaks[i] + 1;
                    }

                }
            } catch (Exception e) {
                // Any exception while measuring ends wrap here, leaving the widths not yet written
                // at 0.
                return;
            }
        }
    }

    public final short[] getWordBreaks() {
        return wordBreaks;
    }

    public final short[] getLineWidths() {
        return lineWidths;
    }

    public final int getLastLineY() {
        return lastLineY;
    }

    public final int getLineHeight() {
        return lineHeight;

    }

    public final int getEndX() {
        return endX;
    }


    public final int getTotalHeight() {
        return totalHeight;
    }
}
