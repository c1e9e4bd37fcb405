package unnamed;

/**
 * Wraps the host font. ScaledGraphics doubles coordinates but draws text at the font's own size,
 * so the metrics are given in game units: half the device pixels, rounded up.
 */
public final class Font
{
    public javax.microedition.lcdui.Font nativeFont;
    
    private Font(javax.microedition.lcdui.Font nativeFont)
    {
        this.nativeFont = nativeFont;
    }
    
    /**
     * Takes the lcdui face, style and size constants, e.g. 64, 0, 8 for a small plain
     * proportional font.
     */
    public static Font create(int face, int style, int size)
    {
        return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
    }
    
    public int getHeight()
    {
        return nativeFont.getHeight() + 1 >> 1;
    }
    
    public int charWidth(char ch)
    {
        return nativeFont.charWidth(ch) + 1 >> 1;
    }
    
    public int stringWidth(String str)
    {
        return nativeFont.stringWidth(str) + 1 >> 1;
    }
}
