/*
 * Sets full-screen mode and copies the screen size into static fields shared by all canvases.
 * Static helpers open a URL through the MIDlet and draw a sprite region through a clip.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas
{
    public static int screenWidth;
    
    public static int screenHeight;
    
    public BaseCanvas(boolean fullScreen)
    {
        setFullScreenMode(fullScreen);
        screenWidth = GameScreen.getScreenWidth();
        screenHeight = GameScreen.getScreenHeight();
    }
    
    public static final void openUrl(String url)
    {
        boolean isOpen = false;
        
        try
        {
            isOpen = GameScreen.midlet.platformRequest(url);
        }
        catch (Throwable e)
        {
        }
        
        Feedback.onPlatformRequest();
        
        // In MIDP, platformRequest returns true when the MIDlet must exit before the request can
        // be served.
        if (isOpen)
        {
            try
            {
                GameScreen.requestExit();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    public static final void drawSpriteClipped(ScaledGraphics g, Sprite image, int spriteX, int spriteY, int clipWidth, int clipHeight, int drawX, int drawY, int anchor)
    {
        // The clip stays set after return.
        g.setClip(drawX, drawY, clipWidth, clipHeight);
        g.drawImage(image, drawX - spriteX, drawY - spriteY, anchor);
    }
}
