/*
 * Plain stand-in for the operator's community SDK that the game was built against; this is
 * not the real SDK. BaseCanvas.openUrl notifies it after a platform request; it does nothing.
 */
package unnamed;

public final class Feedback {
    public static void onPlatformRequest() {
    }
}
