/*
 * Plays sections of one MIDI resource as numbered tracks, each a start offset plus a length.
 * playTrack seeks the shared player to the offset, starts it and records the start time, and
 * stopIfExpired, polled from outside, stops it once the length has passed. loadTrack builds the
 * player from the bytes readResource returns. stop sets currentTrack to -1, after which each
 * stopIfExpired call stops the player again. Nothing plays while GameScreen.soundOn is false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
  private static Player player;
  private static long lastStart = -1L;
  private static int currentTrack = -1;
  /**
   * Start offsets in microseconds, the unit setMediaTime takes; trackDelays holds each track's
   * length in the same unit, under the same index.
   */
  public static final long[] mediaTimes = { 0L, 3001038L, 3502079L, 4503120L, 5504161L, 34796482L };
  public static final long[] trackDelays = { 3100000L, 500000L, 1000000L, 1000000L, 29291280L, 1000000L };
  
  public static final void stopIfExpired()
  {
    // Lengths are divided by 1000 to compare with elapsed milliseconds: track 1 lasts 500000
    // microseconds, so it stops once 500 ms have passed since playTrack.
    if ((currentTrack == -1) || ((currentTrack != -1) && (System.currentTimeMillis() - lastStart >= trackDelays[currentTrack] / 1000L))) {
      SoundPlayer.stop();
    }
  }
  
  /**
   * This reloads the resource and builds a new player on every call, closing the one before.
   */
  public static final boolean isReady()
  {
    loadTrack();
    if (player != null) {
      return true;
    }
    return false;
  }
  
  private static final void loadTrack()
  {
    byte[] data = readResource("sounds.mid");
    if (data != null) {
      try
      {
        // The player held before is closed first. player is assigned before realize, so a failure
        // later in this block leaves it set but not prefetched.
        if (player != null) {
          player.close();
        }
        Player newPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
        player = newPlayer;
        newPlayer.realize();
        VolumeControl volume = (VolumeControl)((Controllable)player).getControl("VolumeControl");
        volume.setLevel(20);
        player.prefetch();
      }
      catch (Exception e)
      {
        return;
      }
    }
  }
  
  public static final byte[] readResource(String name)
  {
    // Returns null if opening or reading fails before toByteArray; the nested finally blocks still
    // try each close even when the other close throws.
    byte[] data = null;
    DataInputStream in = null;
    ByteArrayOutputStream out = null;
    try
    {
      in = ResourcePack.openStream(name);
      out = new ByteArrayOutputStream();
      int i;
      while ((i = in.read()) >= 0) {
        out.write(i);
      }
      data = out.toByteArray();
    }
    catch (Throwable e) {}finally
    {
      try
      {
        in.close();
      }
      catch (Exception e) {}finally
      {
        try
        {
          out.close();
        }
        catch (Exception e) {}
      }
    }
    return data;
  }
  
  public static final void stop()
  {
    currentTrack = -1;
    if (player != null) {
      try
      {
        player.stop();
      }
      catch (Exception e)
      {
        return;
      }
    }
  }
  
  private static void playTrack(int track)
  {
    if ((track >= mediaTimes.length) || (!GameScreen.soundOn)) {
      return;
    }
    // State 0 is Player.CLOSED, so a closed player is rebuilt; 200 is REALIZED, which loadTrack
    // leaves behind when a step after realize throws, so only volume and prefetch are redone.
    if ((player == null) || (player.getState() == 0)) {
      loadTrack();
    } else if (player.getState() == 200) {
      try
      {
        VolumeControl volume = (VolumeControl)((Controllable)player).getControl("VolumeControl");
        volume.setLevel(20);
        player.prefetch();
      }
      catch (Exception e) {}
    }
    try
    {
      lastStart = System.currentTimeMillis();
      currentTrack = track;
      player.setMediaTime(mediaTimes[currentTrack]);
      player.start();
    }
    catch (Exception e)
    {
      return;
    }
  }
  
  public static final void play(int track)
  {
    playTrack(track);
  }
}
