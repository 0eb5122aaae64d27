package unnamed;

public final class TextLineMetrics {

    private short[] wordBreaks;
    private short[] charOffsets;
    private int startOffset;
    int endIndex;
    private int textWidth;
    private int totalWidth;
    int wrappedWidth;
    int lineHeight;

    public final void wrap(String s, TextFont f, int startOffset, boolean startWrapped, int wrapRemaining) {
        wordBreaks = null;
        charOffsets = null;
        this.startOffset = startOffset;
        wordBreaks = HttpPost.wrapText(s, f, startOffset, startWrapped, wrapRemaining);
        lineHeight = f.getHeight();
        if (wordBreaks == null) {
            totalWidth = (lineHeight);
            wrappedWidth = (0);
        } else {
            totalWidth = (lineHeight * wordBreaks.length);
            wrappedWidth = (lineHeight * (wordBreaks.length - 1));
        }

        if ((wordBreaks != null) && (wordBreaks.length > 1)) {
            textWidth = f.stringWidth(s.substring(wordBreaks[wordBreaks.length - 2] + 1));
            endIndex = textWidth - 1;
        } else {
            textWidth = f.stringWidth(s);
            endIndex = startOffset + (textWidth - 1);
        }

        if (wordBreaks != null) {
            charOffsets = new short[wordBreaks.length];
            int index = 0;
            try {
                for (int i = 0; i < wordBreaks.length; i++) {
                    if (wordBreaks[i] == -1) {
                        charOffsets[(i)] = ((short) -1);
                    } else if (i == wordBreaks.length - 1) {
                        String part = s.substring(index, s.length());
                        charOffsets[(i)] = ((short) f.stringWidth(part));

                    } else {
                        String part = s.substring(
                                index,
                                wordBreaks[i] + 1);
                        charOffsets[(i)] = ((short) f.stringWidth(part));
                        index = wordBreaks[i] + 1;
                    }

                }
            } catch (Exception e) {
                return;
            }
        }
    }

    public final short[] getWordBreaks() {
        return wordBreaks;
    }

    public final short[] getCharOffsets() {
        return charOffsets;
    }

    public final int getWrappedWidth() {
        return wrappedWidth;
    }

    public final int getLineHeight() {
        return lineHeight;

    }

    public final int getEndIndex() {
        return endIndex;
    }


    public final int getTotalWidth() {
        return totalWidth;
    }
}
