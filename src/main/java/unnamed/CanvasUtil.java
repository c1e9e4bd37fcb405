/*
 * Forces pending repaints of a canvas to finish, but only while it is shown, and ignores any error
 * thrown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class CanvasUtil
{

    public static void serviceRepaintsIfShown(Canvas canvas)
    {
        try
        {
            boolean visible = canvas.isShown();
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
