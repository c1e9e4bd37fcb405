/*
 * MIDlet entry point that builds the single GameScreen on its first start and keeps it, with the
 * Display, in static fields across pause and resume. Pausing stops sound and flags GameScreen as
 * paused. Destroying shuts down Engine, releases GameScreen resources and clears game, so a later
 * start would build it again.
 */
package com.ixtatec.ms3;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Engine;
import unnamed.GameConstants;
import unnamed.GameScreen;
import unnamed.SoundPlayer;

public class MetalSlug3
  extends MIDlet
{
  public static GameScreen game;
  public static Display display;
  public static boolean paused = false;
  
  public MetalSlug3()
  {
    paused = false;
  }
  
  public void startApp()
    throws MIDletStateChangeException
  {
    if (game == null)
    {
      display = Display.getDisplay(this);
      game = new GameScreen(this);
      game.initApp();
    }
    // Every start, the first and each one after a pause, restarts the loop unless muted.
    if (!GameConstants.isMuted)
    {
      game.resumeGame();
    }
  }
  
  public void pauseApp()
  {
    SoundPlayer.stop();
    GameScreen.paused = true;
  }
  
  public void destroyApp(boolean unconditional)
  {
    Engine.shutdown();
    if (game != null)
    {
      GameScreen.releaseResources();
      game = null;
    }
    notifyDestroyed();
  }
}
