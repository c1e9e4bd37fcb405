package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public final class CanvasUtil
{

    /**
     * Flushes pending repaints only while the canvas is shown. Any error is ignored.
     */
    public static void serviceRepaintsIfShown(Canvas canvas)
    {
        try
        {
            boolean visible = ((Displayable)canvas).isShown();
            if (visible)
            {
                canvas.serviceRepaints();
            }
        }
        catch (Throwable e)
        {
        }
    }

}
