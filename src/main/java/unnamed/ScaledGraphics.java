/*
 * Wraps a Graphics and doubles every coordinate and size, so callers draw in half-resolution units
 * onto a full-resolution surface, while translate offsets read back halved. Sprite images are
 * already stored at twice their reported size, matching this factor. Colors and fonts pass through
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScaledGraphics
{

    public Graphics graphics;
    
    public ScaledGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }
    
    public final void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
    {
        graphics.drawChars(data, offset, length, x * 2, y * 2, anchor);
    }
    
    public final void drawImage(Sprite image, int x, int y, int anchor)
    {
        graphics.drawImage(image.image, x * 2, y * 2, anchor);
    }
    
    /**
     * Draws the line four times, shifted by one device pixel right, down and diagonally, so it
     * comes out two device pixels thick.
     */
    public final void drawThickLine(int minX, int minY, int maxX, int maxY)
    {
        graphics.drawLine(minX * 2, minY * 2, maxX * 2,     maxY * 2    );
        graphics.drawLine(minX * 2 + 1, minY * 2, maxX * 2 + 1, maxY * 2);
        graphics.drawLine(minX * 2, minY * 2 + 1, maxX * 2, maxY * 2 + 1);
        graphics.drawLine(minX * 2 + 1, minY * 2 + 1, maxX * 2 + 1, maxY * 2 + 1);
    }
    
    /**
     * Built from four filled strips one unit wide, so the outline is two device pixels thick: top
     * and bottom span width + 1 to cover the corners, and the sides fill the height - 1 rows
     * between them.
     */
    public final void drawRect(int x, int y, int width, int height)
    {
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y + 1, 1, height - 1);
        fillRect(x + width, y + 1, 1, height - 1);
    }
    
    public final void drawRegion(Sprite src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
        graphics.drawRegion(src.image, x_src * 2, y_src * 2, width * 2, height * 2, transform, x_dest * 2, y_dest * 2, anchor);
    }
    
    public final void drawString(String str, int x, int y, int anchor)
    {
        graphics.drawString(str, x * 2, y * 2, anchor);
    }
    
    public final void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x * 2, y * 2, width * 2, height * 2);
    }
    
    public final int getTranslateX()
    {
        // Integer division drops an odd device offset: a device translation of 7 reads back as 3.
        return graphics.getTranslateX() / 2;
    }
    
    public final int getTranslateY()
    {
        return graphics.getTranslateY() / 2;
    }
    
    /**
     * The clip is given in logical units, so a 10 by 5 clip covers 20 by 10 device pixels.
     */
    public final void setClip(int x_new, int y_new, int width_new, int height_new)
    {
        graphics.setClip(x_new * 2, y_new * 2, width_new * 2, height_new * 2);
    }
    
    public final void setColor(int RGB)
    {
        graphics.setColor(RGB);
    }
    
    public final void setColorRGB(int red, int green, int blue)
    {
        graphics.setColor(red, green, blue);
    }
    
    public final void setFont(Font font)
    {
        graphics.setFont(font.nativeFont);
    }
    
    public final void translate(int x, int y)
    {
        graphics.translate(x * 2, y * 2);
    }
    
    static
    {
        // Built at class load but never read
        int bfnt_kscm[] = new int[] 
        {
            0, 6, 3, 5, 2, 7, 1, 4, 1, 4, 2, 7, 3, 5, 0, 6
        };
    }
}
