package unnamed;

/**
 * Drawing interface.
 */
public interface Canvas2 {

    /** Sets the clipping region. */
    public void setClip(int x, int y, int width, int height);

    /** Sets the clipping region. */
    public void setClip(Rect clip);

    /** Resets the clipping region. */
    public void resetClip();

    /** Sets the text anchor: 0 left, 1 right, 2 centred. */
    public void setTextAnchor(int align);

    /** Sets the paint/color. */
    public void setPaint(int paint);

    /** Gets the current drawing color. */
    public int getPaint();

    /** Sets the font. */
    public void setFont(TextFont font);

    /** Gets the current font. */
    public TextFont getFont();

    /** Loads a font by size and style. */
    public TextFont loadFont(byte size, byte style);

    /** Draws text at the specified location. */
    public void drawString(String text, int x, int y);

    /**
     * Draws only length characters of text, starting at offset.
     */
    public void drawSubstring(String text, int offset, int length, int x, int y);

    /** Draws a single character. */
    public void drawChar(char ch, int x, int y);

    /** Draws an image at the specified location. */
    public void drawImage(Bounds img, int x, int y);

    public void fillShape(Rect region);

    /** Draws a filled rectangle. */
    public void fillRect(int x, int y, int width, int height);

    public void drawFrame(int x, int y, int width, int height, int thickness);

    /**
     * Takes the same thickness and arc as the six-int overload, read from a rectangle.
     */
    public void drawBorder(Rect region, int thickness, int arc);

    public void drawBorder(int x, int y, int width, int height, int thickness, int arc);

    /**
     * Unlike fillRect, the colour is an argument; ResultList passes colours with alpha bits, such
     * as 0x80FFFFFF.
     */
    public void fillRegion(int x, int y, int width, int height, int color);

    public void fillRegion(Rect region, int color);

    /** Fills the whole screen with a colour. */
    public void fillScreen(int color);

    public void setFullScreenMode(boolean enabled);

    /** Gets the canvas width in pixels. */
    public int getWidth();

    /** Gets the canvas height in pixels. */
    public int getHeight();

    /**
     * Images come back as Bounds, the type drawImage accepts.
     */
    public Bounds loadImage(String path);

    public Bounds decodeImage(byte[] data);
}
