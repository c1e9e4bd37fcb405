/*
 * Draws and animates sprite actors from a static registry of loaded sheets. load parses each
 * sheet's frame rectangles into parallel static arrays, and each instance points at one slot
 * through index. An instance steps through a byte sequence of frame numbers with setAnimation and
 * advance. draw and render then blit the current frame at its position minus the offsets in
 * GameScreen.menuIndex and GameScreen.levelIndex. The frameX family returns that frame's edges,
 * mirrored by flipX xor flipY as the drawing is.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteRenderer
{
  /**
   * Slot in the static arrays, set by id in the constructor and in select; it stays unchanged when
   * no loaded slot has that id.
   */
  private int index;
  private byte[] bytes;
  private boolean looping;
  private int loopLength;
  public int loopStart;
  public int cursor;
  /**
   * Id of the running animation, or -1 when none runs or a non-looping one has ended.
   */
  public int frameId;
  public int frameIndex;
  public boolean active;
  public boolean flipX;
  public boolean flipY;
  public boolean hidden;
  public int posX;
  public int posY;
  public boolean visible;
  public boolean stopped;
  public int timer;
  public int tick;
  public boolean moving;
  public int dirX;
  public int animTime;
  public int animDelay;
  public int subTick;
  public int repeatCount;
  public int lastFrame;
  public int prevFrame;
  public int state;
  public int hitIndex;
  public int stateTime;
  public int nextFrame;
  public boolean scaled;
  /**
   * With frameMap, a frame is drawn from several parts, each taken from sheet row
   * frame*frameStride + frameMap[part].
   */
  public int frameStride;
  public byte[] frameMap = null;
  public int mapOffset;
  public int[] childX;
  public int[] childY;
  /**
   * Fallback extents in FixedPoint units for the frameX family when a row is out of range; -1
   * after reset, 0 after attachData.
   */
  public int[] lastDelta;
  public byte[] childFlags;
  public int[] animFrames;
  public int[] animTimes;
  public int[] animFlags;
  public SpriteRenderer parent;
  public boolean hasChildren;
  public SpriteRenderer[] children;
  /**
   * Draw order for render: each entry indexes children, or is -1 to draw this sprite itself at
   * that point.
   */
  public byte[] childIds;
  // Actor state that only some enemy types keep; nothing here draws with it.
  public boolean collidable;
  public int direction;
  public int burstCount;
  public int hitCount;
  public int effect;
  public static byte[] spriteIds;
  public static Sprite[] sprites;
  // Six shorts per frame: x, y, source x, source y, width, height.
  public static short[][] frames;
  public static byte[] widths;
  public static byte[] heights;
  public static byte[] originX;
  public static byte[] originY;
  public static int loadedCount;
  
  /**
   * Registers a sheet under id only once. The stream holds a short frame count, two skipped
   * shorts, then six shorts per frame. offsetX and offsetY become the origin, stored as bytes and
   * read back as 0..255.
   */
  public static final void load(int id, Sprite sprite, DataInputStream in, int offsetX, int offsetY)
  {
    byte[] oldBytes;
    short[] frameData;
    int j;
    if (spriteIds == null)
    {
      spriteIds = new byte[15];
      sprites = new Sprite[15];
      widths = new byte[15];
      heights = new byte[15];
      originX = new byte[15];
      originY = new byte[15];
      frames = new short[15][];
      loadedCount = 0;
    }
    for (int i = 0; i < loadedCount; i++) {
      if (id == spriteIds[i]) {
        return;
      }
    }
    // Reuse the first slot freed by unload; the arrays grow by 5 only when no slot is free and all
    // slots are used.
    int k = loadedCount;
    for (j = 0; j < loadedCount; j++) {
      if (spriteIds[j] == -1)
      {
        k = j;
        break;
      }
    }
    if ((k == loadedCount) && (loadedCount >= spriteIds.length))
    {
      oldBytes = spriteIds;
      spriteIds = new byte[loadedCount + 5];
      System.arraycopy(oldBytes, 0, spriteIds, 0, loadedCount);
      Sprite[] oldSprites = sprites;
      sprites = new Sprite[loadedCount + 5];
      System.arraycopy(oldSprites, 0, sprites, 0, loadedCount);
      oldBytes = widths;
      widths = new byte[loadedCount + 5];
      System.arraycopy(oldBytes, 0, widths, 0, loadedCount);
      oldBytes = heights;
      heights = new byte[loadedCount + 5];
      System.arraycopy(oldBytes, 0, heights, 0, loadedCount);
      oldBytes = originX;
      originX = new byte[loadedCount + 5];
      System.arraycopy(oldBytes, 0, originX, 0, loadedCount);
      oldBytes = originY;
      originY = new byte[loadedCount + 5];
      System.arraycopy(oldBytes, 0, originY, 0, loadedCount);
      short[][] oldFrames = frames;
      frames = new short[loadedCount + 5][];
      for (j = 0; j < loadedCount; j++)
      {
        frames[j] = new short[oldFrames[j].length];
        System.arraycopy(oldFrames[j], 0, frames[j], 0, oldFrames[j].length);
      }
    }
    spriteIds[k] = ((byte)id);
    sprites[k] = sprite;
    try
    {
      int count = in.readShort();
      in.readShort();
      in.readShort();
      frameData = new short[count * 6];
      for (int i2 = 0; i2 < count; i2++)
      {
        frameData[(i2 * 6 + 0)] = in.readShort();
        frameData[(i2 * 6 + 1)] = in.readShort();
        frameData[(i2 * 6 + 2)] = in.readShort();
        frameData[(i2 * 6 + 3)] = in.readShort();
        frameData[(i2 * 6 + 4)] = in.readShort();
        frameData[(i2 * 6 + 5)] = in.readShort();
      }
      frames[k] = frameData;
    }
    catch (Throwable e) {}
    originX[k] = ((byte)offsetX);
    originY[k] = ((byte)offsetY);
    // Sheet size is the largest frame width and height: frames of 12x20 and 30x8 give 30x20. These
    // are stored as bytes, so values above 255 wrap.
    short s1 = 0;
    short s2 = 0;
    for (j = 0; j < frames[k].length; j += 6)
    {
      if (frames[k][(j + 4)] > s1) {
        s1 = frames[k][(j + 4)];
      }
      if (frames[k][(j + 5)] > s2) {
        s2 = frames[k][(j + 5)];
      }
    }
    widths[k] = ((byte)s1);
    heights[k] = ((byte)s2);
    if (k == loadedCount) {
      loadedCount += 1;
    }
  }
  
  /**
   * Marks the slot free with id -1 and drops its data. loadedCount still counts the slot, so load
   * can reuse it; an unknown id changes nothing.
   */
  public static final void unload(int id)
  {
    int i = -1;
    try
    {
      for (int j = 0; j < loadedCount; j++) {
        if (id == spriteIds[j])
        {
          i = j;
          break;
        }
      }
      if (i != -1)
      {
        spriteIds[i] = -1;
        sprites[i] = null;
        widths[i] = 0;
        heights[i] = 0;
        originX[i] = 0;
        originY[i] = 0;
        frames[i] = null;
      }
      return;
    }
    catch (Exception e) {}
  }
  
  /**
   * Binds to the slot loaded for id and resets. If id is not loaded, index stays 0 and reset does
   * not run.
   */
  public SpriteRenderer(int id)
  {
    for (int i = 0; i < loadedCount; i++) {
      if (id == spriteIds[i])
      {
        index = i;
        reset();
        break;
      }
    }
  }
  
  public final void select(int id)
  {
    for (int i = 0; i < loadedCount; i++) {
      if (id == spriteIds[i])
      {
        index = i;
        break;
      }
    }
  }
  
  public final void start(int id, int newDirX, int newRepeatCount, int newStateTime, int newFrameIndex, int newState)
  {
    select(id);
    frameIndex = newFrameIndex;
    dirX = newDirX;
    repeatCount = newRepeatCount;
    moving = true;
    stateTime = newStateTime;
    state = newState;
    subTick = 0;
  }
  
  /**
   * lastDelta is allocated once and reused. release sets it to null, so reset must run again
   * before attachData or the frameX family.
   */
  public final void reset()
  {
    active = true;
    animTime = 0;
    animDelay = 0;
    dirX = 0;
    hasChildren = false;
    children = null;
    childIds = null;
    frameIndex = 0;
    frameId = -1;
    cursor = 0;
    looping = false;
    loopLength = 0;
    flipY = false;
    flipX = false;
    frameStride = 0;
    frameMap = null;
    posX = 0;
    posY = 0;
    visible = true;
    stopped = false;
    subTick = 0;
    repeatCount = 0;
    timer = 0;
    tick = 0;
    lastFrame = -1;
    stateTime = 0;
    nextFrame = -1;
    scaled = false;
    prevFrame = -1;
    state = 0;
    moving = false;
    hidden = false;
    if (lastDelta == null) {
      lastDelta = new int[2];
    }
    lastDelta[0] = -1;
    lastDelta[1] = -1;
  }
  
  /**
   * Needs lastDelta from reset. Clears the child offsets and flags; id -1 stops there and keeps
   * the previous anim arrays, and any other id takes rows of StageData's tables.
   */
  public final void attachData(int id)
  {
    if (childX == null)
    {
      childX = new int[2];
      childY = new int[2];
      childFlags = new byte[2];
    }
    mapOffset = 0;
    parent = null;
    childX[0] = 0;
    childX[1] = 0;
    childY[0] = 0;
    childY[1] = 0;
    childX[0] = 0;
    childX[1] = 0;
    lastDelta[0] = 0;
    lastDelta[1] = 0;
    childFlags[0] = 0;
    childFlags[1] = 0;
    if (id == -1) {
      return;
    }
    animFrames = StageData.speedRanges[id];
    animTimes = StageData.delayRanges[id];
    animFlags = StageData.offsetRanges[id];
  }
  
  /**
   * Left edge of one part on screen; the row offset is (frame*frameStride + frameMap[part])*6, so
   * stride 3, frameMap[1]=2 and frame 4 give 84. Unflipped, the edge is x - originX. Flipped, it
   * mirrors about the origin as originX - x - width, so x 5, width 10 and origin 8 turn -3..7 into
   * -7..3.
   */
  public final int frameX(int part, int frame)
  {
    int j = 0;
    int i;
    if ((i = (frameMap == null ? frame : frame * frameStride + frameMap[part]) * 6) < frames[index].length && i >= 0) {
      j = flipX ^ flipY ? -frames[index][(i + 0)] + (originX[index] & 0xFF) - frames[index][(i + 4)] : frames[index][(i + 0)] - (originX[index] & 0xFF);
    } else if (Math.abs(lastDelta[0]) < Math.abs(lastDelta[1])) {
      j = flipX ? FixedPoint.toInt(lastDelta[0]) >> 1 : -(FixedPoint.toInt(lastDelta[0]) >> 1);
    } else if ((flipX) && (lastDelta[0] != 0)) {
      j = FixedPoint.toInt(lastDelta[0]);
    }
    return j + ((scaled ? FixedPoint.toInt(posX) : posX) - GameScreen.menuIndex);
  }
  
  /**
   * Right edge matching frameX: x - originX + width unflipped, originX - x flipped; the lastDelta
   * fallback tests flipX the opposite way.
   */
  public final int frameRight(int part, int frame)
  {
    int j = 0;
    int i;
    if ((i = (frameMap == null ? frame : frame * frameStride + frameMap[part]) * 6) < frames[index].length && i >= 0) {
      j = flipX ^ flipY ? -frames[index][(i + 0)] + (originX[index] & 0xFF) : frames[index][(i + 0)] - (originX[index] & 0xFF) + frames[index][(i + 4)];
    } else if (Math.abs(lastDelta[0]) < Math.abs(lastDelta[1])) {
      j = !flipX ? FixedPoint.toInt(lastDelta[0]) >> 1 : -(FixedPoint.toInt(lastDelta[0]) >> 1);
    } else if ((!flipX) && (lastDelta[0] != 0)) {
      j = FixedPoint.toInt(lastDelta[0]);
    }
    return j + ((scaled ? FixedPoint.toInt(posX) : posX) - GameScreen.menuIndex);
  }
  
  /**
   * Top edge; flipY does not move it, because it only acts horizontally through flipX ^ flipY. The
   * fallback applies only when lastDelta[1] is negative.
   */
  public final int frameY(int part, int frame)
  {
    int j = 0;
    int i;
    if ((i = (frameMap == null ? frame : frame * frameStride + frameMap[part]) * 6) < frames[index].length && i >= 0) {
      j = frames[index][(i + 1)] - (originY[index] & 0xFF);
    } else if (lastDelta[1] < 0) {
      j = FixedPoint.toInt(lastDelta[1]);
    }
    return j + ((scaled ? FixedPoint.toInt(posY) : posY) - GameScreen.levelIndex);
  }
  
  /**
   * Top plus frame height; the fallback applies only when lastDelta[1] is positive.
   */
  public final int frameBottom(int part, int frame)
  {
    int j = 0;
    int i;
    if ((i = (frameMap == null ? frame : frame * frameStride + frameMap[part]) * 6) < frames[index].length && i >= 0) {
      j = frames[index][(i + 1)] - (originY[index] & 0xFF) + frames[index][(i + 5)];
    } else if (lastDelta[1] > 0) {
      j = FixedPoint.toInt(lastDelta[1]);
    }
    return j + ((scaled ? FixedPoint.toInt(posY) : posY) - GameScreen.levelIndex);
  }
  
  public final int frameYSwapped(int frame, int part)
  {
    return frameY(part, frame);
  }
  
  public final int frameBottomSwapped(int frame, int part)
  {
    return frameBottom(part, frame);
  }
  
  /**
   * The shift applies to the sum, so edges 3 and 10 give 6, and odd negative sums round down.
   */
  public final int frameCenterY(int frame, int part)
  {
    return frameY(part, frame) + frameBottom(part, frame) >> 1;
  }
  
  public final int frameCenterX(int frame, int part)
  {
    return frameX(part, frame) + frameRight(part, frame) >> 1;
  }
  
  public final int frameOffset(int frame, int part)
  {
    if (flipX) {
      return frameX(part, frame);
    }
    return frameRight(part, frame);
  }
  
  public final void draw(ScaledGraphics graphics)
  {
    render(graphics, posX - GameScreen.menuIndex, posY - GameScreen.levelIndex);
  }
  
  private final void drawAt(ScaledGraphics graphics, int x, int y)
  {
    drawFrame(graphics, x + posX, y + posY);
  }
  
  /**
   * With children, draws in childIds order, so later entries go over earlier ones. Each child is
   * placed by drawAt at this point plus its own posX and posY, and only through drawFrame, so the
   * child's own children are not drawn.
   */
  public final void render(ScaledGraphics graphics, int x, int y)
  {
    if ((children != null) || (hasChildren)) {
      for (int i = 0; i < childIds.length; i++) {
        if (childIds[i] == -1) {
          drawFrame(graphics, x, y);
        } else {
          children[childIds[i]].drawAt(graphics, x, y);
        }
      }
    } else {
      drawFrame(graphics, x, y);
    }
  }
  
  /**
   * Draws one row, or frameMap.length parts when frameStride is set, at the same edges frameX and
   * frameY give, passing transform 2 when flipX ^ flipY. Each part is clipped to its own
   * rectangle, then the clip returns to the full screen; rows outside the sheet are skipped.
   */
  private void drawFrame(ScaledGraphics graphics, int x, int y)
  {
    if (!visible) {
      return;
    }
    int i = 0;
    if (flipX ^ flipY) {
      i = 2;
    }
    int j = 1;
    int k = frameIndex * 6;
    if (frameStride != 0)
    {
      j = frameMap.length;
      k *= frameStride;
    }
    for (int m = 0; m < j; m++)
    {
      int n;
      if ((n = frameMap != null ? k + frameMap[m] * 6 : k) >= 0 && n < frames[index].length)
      {
        int i1 = x;
        int i2 = y;
        int i4;
        int i3;
        if (flipX ^ flipY)
        {
          i1 += -frames[index][(n + 0)];
          i4 = i1 + -frames[index][(n + 4)];
          i3 = originX[index] & 0xFF;
        }
        else
        {
          i4 = i1 - (originX[index] & 0xFF);
          i3 = frames[index][(n + 0)];
        }
        i1 = i4 + i3;
        i4 = i2 - (originY[index] & 0xFF);
        i2 = i4 + frames[index][(n + 1)];
        i4 = 20;
        graphics.setClip(i1, i2, frames[index][(n + 4)], frames[index][(n + 5)]);
        graphics.drawRegion(sprites[index], frames[index][(n + 2)], frames[index][(n + 3)], frames[index][(n + 4)], frames[index][(n + 5)], i, i1, i2, i4);
        graphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
      }
    }
  }
  
  // A positive length plays data from the start; otherwise -length picks a sequence listed after the count in data[0].
  public final void setAnimation(int id, byte[] data, int length, boolean loop)
  {
    // A running id returns early, so calling this every tick does not restart it. After a
    // non-looping run ends, frameId is -1, so the same id starts again.
    if (id == frameId) {
      return;
    }
    looping = loop;
    frameId = id;
    bytes = data;
    if (length > 0)
    {
      cursor = 0;
      loopStart = 0;
      loopLength = ((byte)length);
    }
    else
    {
      // data[0] is the sequence count, followed by one length byte per sequence and then the
      // sequences back to back. With {2,3,4,...} and length -1, sequence 1 starts at 3+3 = 6 with
      // length data[2] = 4; an index past the count falls back to sequence 0.
      byte b1 = data[0];
      int k = b1 + 1;
      int j;
      int i;
      if ((j = -length) > b1) {
        j = 0;
      }
      for (i = 0; i < j; i++) {
        k += data[(i + 1)];
      }
      cursor = k;
      loopStart = k;
      loopLength = data[(j + 1)];
    }
    // advance loads the first frame now; stepping cursor back makes the next advance read that
    // frame again.
    advance();
    cursor -= 1;
  }
  
  /**
   * Once cursor - loopStart reaches loopLength, a looping run rewinds and a non-looping one ends,
   * leaving frameIndex on its last frame.
   */
  public final void advance()
  {
    if ((frameId != -1) && (cursor - loopStart >= loopLength))
    {
      if (looping) {
        cursor = loopStart;
      } else {
        frameId = -1;
      }
    }
    if (frameId != -1)
    {
      frameIndex = bytes[cursor];
      cursor += 1;
    }
  }
  
  public final int getFrameWidth()
  {
    int i;
    if ((i = frameIndex * 6) >= frames[index].length) {
      i = 0;
    } else if (i < 0) {
      i = 0;
    }
    return frames[index][(i + 4)];
  }
  
  public final int getFrameHeight()
  {
    int i;
    if ((i = frameIndex * 6) >= frames[index].length) {
      i = 0;
    } else if (i < 0) {
      i = 0;
    }
    return frames[index][(i + 5)];
  }
  
  public final int getHeight()
  {
    return heights[index] & 0xFF;
  }
  
  /**
   * Adds the offset to a screen coordinate. When scaled, the offset goes through
   * FixedPoint.toFixed but x is added unconverted, so x must already be in FixedPoint units; getX
   * returns whole screen pixels.
   */
  public final void setX(int x)
  {
    posX = (x + (scaled ? FixedPoint.toFixed(GameScreen.menuIndex) : GameScreen.menuIndex));
  }
  
  public final int getX()
  {
    return (scaled ? FixedPoint.toInt(posX) : posX) - GameScreen.menuIndex;
  }
  
  public final void setY(int y)
  {
    posY = (y + (scaled ? FixedPoint.toFixed(GameScreen.levelIndex) : GameScreen.levelIndex));
  }
  
  public final int getY()
  {
    return (scaled ? FixedPoint.toInt(posY) : posY) - GameScreen.levelIndex;
  }
  
  public final int getWidth()
  {
    return widths[index] & 0xFF;
  }
  
  public final void release()
  {
    bytes = null;
    frameMap = null;
    childX = null;
    childY = null;
    lastDelta = null;
    childFlags = null;
    animFrames = null;
    animTimes = null;
    animFlags = null;
    children = null;
    childIds = null;
  }
}
