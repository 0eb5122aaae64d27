package unnamed;

/**
 * Drawing interface.
 */
public interface Canvas2 {

    /** Draws a filled rectangle. */
    public void fillRect(int x, int y, int width, int height);

    /** Sets the clipping region. */
    public void setClip(Rect clip);

    /** Resets the clipping region. */
    public void resetClip();

    /** Sets the drawing color. */
    public void setColor(int color);

    /** Sets the paint/color. */
    public void setPaint(int paint);

    /** Gets the current drawing color. */
    public int getPaint();

    /** Sets the font. */
    public void setFont(TextFont font);

    /** Gets the current font. */
    public TextFont getFont();

    /** Loads a font by style and size. */
    public TextFont loadFont(byte style, byte size);

    /** Draws text at the specified location. */
    public void drawString(String text, int x, int y);

    public void drawStringInBox(String text, int offset, int length, int x, int y);

    /** Draws a single character. */
    public void drawChar(char ch, int x, int y);

    /** Draws an image at the specified location. */
    public void drawImage(Bounds img, int x, int y);

    public void fillShape(Rect region);

    /** Draws a rectangle outline. */
    public void drawRect(int x, int y, int width, int height);

    public void fillRoundRect(int x, int y, int width, int height, int arc);

    public void drawBorder(Rect region, int style, int color);

    public void drawRegion(int x, int y, int width, int height, int offsetX, int offsetY);

    public void fillRegion(int x, int y, int width, int height, int filter);

    public void drawFrame(Rect frame, int style);

    /** Sets the alpha blending value. */
    public void setAlpha(int alpha);

    public void setDoubleBuffer(boolean enabled);

    /** Gets the canvas width in pixels. */
    public int getWidth();

    /** Gets the canvas height in pixels. */
    public int getHeight();

    public Bounds loadImage(String path);

    public Bounds decodeImage(byte[] data);
}
