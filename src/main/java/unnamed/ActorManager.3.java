package unnamed;

import java.io.DataInputStream;

public final class ActorManager
{

    public static int animStep = 0;

    public static int animFrames = 0;

    public static int frameCounter2 = 0;

    private static int groundLevel;

    private static int anchorX, cameraMinX;

    private static int mapWidth, lifeCount;

    private static int layerCount, enemyCount;

    private static int bgColor, bgColor2;

    private static int bgScrollX, bgScrollY;

    private static int offsetX, offsetY;

    private static Sprite spriteA, frontSprite, backSprite;

    private static int tileStepX, scrollRangeY, spriteOffsetB;

    private static boolean skipBackLayer;

    private static int groundY1, groundY2;

    private static int barWidth, lowerBoundX;

    private static short[] shortBuffer;

    private static int entityCount;

    private static byte[] byteBuffer;

    private static short[] spriteOffsetTable;
    private static short[] spawnTypes;
    private static byte[] spawnFlags;
    private static byte[] spawnPayloads;
    private static byte[] regenAmount;
    private static boolean[] enemyAliveFlags;
    public static boolean[] activeFlags;
    private static byte[] actorAnimFrames;

    private static int eventCount;

    private static SpriteRenderer[] activeObjects;

    public static int activeActorCount;

    public static int mapIndex;

    private static int viewRows;

    public static int comboCount;

    public static int animFrame;

    public static int ammo2;

    public static final int[] hitCounts = new int[4];

    private static int currentLevelIndex;


    private static final void drawLayers(ScaledGraphics g)
    {
        int w = BaseCanvas.screenWidth;
        int h = BaseCanvas.screenHeight;
        
        if(GameConstants.isPaused)
        {
            // Filling here does not end the method; the layers below still draw over it.
            g.setClip(0, 0, w, h);
            g.setColor(bgColor);
            g.fillRect(0, 0, w, h);
        }
        
        // With no front strip or zero tile step, only the flat background colour is drawn.
        if(tileStepX == 0 || frontSprite == null)
        {
            g.setClip(0, 0, w, h);
            g.setColor(bgColor);
            g.fillRect(0, 0, w, h);
            return;
        }
        
        int clipTop = getZero();
        g.setClip(0, clipTop, w, h - clipTop - getMenuOffset());
        // Scroll is fixed point with 8 fraction bits; a positive start steps back one tile so the
        // strip has no gap at the left edge, e.g. 0x0A00 with step 64 starts at -54.
        int i = bgScrollX >> 8;
        if(i > 0)
            i -= tileStepX;
      
        // The strip's screen row follows the vertical scroll, so the fill above is needed only
        // when the strip starts below the clip top.
        int j = groundY1 - Game.levelIndex;
        if(j > clipTop)
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, w, j);
        }
        for(; i < w; i += tileStepX)
            g.drawImage(frontSprite, i, j, 4 | 0x10);

        clipTop = j + spriteOffsetB;
        if(clipTop < h - getZero() - getMenuOffset())
        {
            g.setColor(bgColor2);
            // The rectangle runs past the visible area; the clip set above trims it.
            g.fillRect(0, clipTop, w, h - getZero() - getMenuOffset());
        }

        if(skipBackLayer)
            return;
        if(scrollRangeY == 0)
            return;
        int k = bgScrollY >> 8;
        if(k > 0)
            k -= scrollRangeY;
        int l = groundY2 - Game.levelIndex;
        for(; k < w; k += scrollRangeY)
            g.drawImage(backSprite, k, l, 4 | 0x10);
    }

    private static void loadLevel()
    {
        int level = currentLevelIndex;
        
        DataInputStream dataInputStream = null;
        try
        {
            try
            {
                dataInputStream = ResourceLoader.openStream(StageData.stageNames[StageData.spawnTable[level][1]] + ".lvl");

                // Every later array size depends on these header counts, so the read order must
                // match the file exactly.
                layerCount = dataInputStream.readByte();
                enemyCount = layerCount;
                mapWidth = dataInputStream.readShort();
                lifeCount = dataInputStream.readShort();

                // One short per cell for every layer; each layer fills exactly width * height
                // entries below.
                shortBuffer = new short[mapWidth * lifeCount * layerCount];

                int i = 0;
                for(int j = 0; j < layerCount; j++)
                {
                    if(j != 0)
                    {
                        // Layers after the first carry two extra shorts that are read and
                        // discarded.
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                    }
                    
                    for(int y = 0; y < lifeCount - 1; y++)

                        for(int x = 0; x < mapWidth; x++)
                            shortBuffer[i++] = dataInputStream.readShort();
                    
                    // The bottom row of every layer is stored with bit 15 set; tileAt returns the
                    // same 32768 for rows below the map.
                    for(int x = 0; x < mapWidth; x++)
                        shortBuffer[i++] = (short)(dataInputStream.readShort() | 32768);
                    
                }

                bgColor = dataInputStream.readInt();
                bgColor2 = dataInputStream.readInt();
                short mapX = dataInputStream.readShort();
                short mapY = dataInputStream.readShort();
                // Cells are 14 pixels, so a start cell of 3 gives an offset of -42.
                offsetX = -(mapX * 14);
                offsetY = -(mapY * 14);
                byte shortY = dataInputStream.readByte();
                byte longY = dataInputStream.readByte();
                groundY1 = (shortY & 0x80) == 0 || frontSprite == null ? shortY & 0x7f : lifeCount * 14 - frontSprite.height - (shortY & 0x7f);
                // The high bit of each byte picks the reference edge: clear means the low 7 bits
                // are a top offset; set means they count up from the map bottom, e.g. 12 rows,
                // height 40, byte 0x85 gives 168 - 40 - 5 = 123.
                groundY2 = (longY & 0x80) == 0 || backSprite == null ? longY & 0x7f : lifeCount * 14 - backSprite.height - (longY & 0x7f);
                // Two columns are excluded, e.g. 30 columns on a 176 pixel screen give 28 * 14 -
                // 176 = 216.
                barWidth = (mapWidth - 2) * 14 - BaseCanvas.screenWidth;
                lowerBoundX = mapWidth * 14;

                // Masked to read the count as 0..255.
                entityCount = dataInputStream.readByte() & 0xFF;

                byteBuffer = new byte[entityCount];

                // Init Arrays
                spriteOffsetTable = new short[entityCount];
                spawnTypes = new short[entityCount];
                spawnFlags = new byte[entityCount];
                spawnPayloads = new byte[entityCount];
                regenAmount = new byte[entityCount];
                activeFlags = new boolean[entityCount];
                enemyAliveFlags = new boolean[entityCount];
                actorAnimFrames = new byte[entityCount];

                int tempIdx = 0;
                Game.playerState = 0;
                
                for(int m = 0; m < entityCount; m++)
                {
                    // each entry is one packed bit-field record
                    int rawVal = dataInputStream.readInt();
                    // Record layout from bit 31 down: type 5 bits, x 8, y 5, alive 1, dir 3, data
                    // 5, anim 5.
                    int type = rawVal >> 27 & 0x1f;
                    int x = rawVal >> 19 & 0xff;
                    int y = rawVal >> 14 & 0x1f;
                    int alive = rawVal >> 13 & 0x1;
                    int dir = rawVal >> 10 & 0x7;
                    int data = rawVal >> 5 & 0x1f;
                    int anim = rawVal & 0x1f;

                    int ammo = 0, regen = 127;
                    // Bit 4 of data selects the meaning of its low 4 bits: clear gives ammo with
                    // regen 127, set gives regen with no ammo.
                    if((data & 0x10) == 0x0){
                        ammo = data & 0xf; regen = 127;
                    }
                    else{
                        ammo = 0; regen = data & 0xf;
                    }
                    // playerState ends as the largest dir of any record, or 0 when there are none.
                    if(dir > Game.playerState){
                        Game.playerState = (byte) dir;
                    }
                    // Type 10 is stored as type 0.
                    if(type == 10){
                        type = 0;
                    }
                    
                    byteBuffer[tempIdx] = (byte)type;
                    
                    // Validation logic
                    if(type > 3 && type != 17 && type != 23 && type != 25 && type != 26 && type != 6 && type != 7 && type != 15 && type != 10 && type != 5 && type != 14 && type != 16)
                    {
                        byteBuffer[tempIdx] = 0;
                    }
                    
                    spriteOffsetTable[tempIdx] = (short)x;
                    spawnTypes[tempIdx] = (short)y;
                    spawnFlags[tempIdx] = (byte)dir;
                    activeFlags[tempIdx] = false;
                    spawnPayloads[tempIdx] = (byte)ammo;
                    regenAmount[tempIdx] = (byte)regen;
                    enemyAliveFlags[tempIdx] = alive == 1;
                    actorAnimFrames[tempIdx] = (byte)anim;
                    
                    tempIdx++;
                }

                eventCount = dataInputStream.readByte() & 0xFF;

                // Event records are only consumed, to leave the stream past them.
                for(int i2 = 0; i2 < eventCount; i2++)
                    dataInputStream.readInt();

                cameraMinX = containsType(25) ? 70 : 154;
                anchorX = 56;

            }
            finally
            {
                // The stream is closed whether or not reading finished.
                dataInputStream.close();
            }
            Game.runGc();

        }
        catch(Throwable t)
        {
            return;
        }
    }

    /**
     * Reads layer 0 only. Off-map cells above the bottom read as 0; rows at or below the bottom
     * read as 32768.
     */
    private static int tileAt(int x, int y)
    {
        if(x < 0 || x >= mapWidth || y < 0 || y >= lifeCount)
        {
            if(y < lifeCount)
                return 0;
            else
                return 32768;
        }
        
        return shortBuffer[y * mapWidth + x];
    }

    private static final void drawTileLayer(ScaledGraphics g, int layer)
    {
        if(layer >= layerCount)
            return;
        
        g.setClip(0, getZero(), BaseCanvas.screenWidth, BaseCanvas.screenHeight - getZero() - getMenuOffset());
        
        int layerOffset = layer * mapWidth * lifeCount;
        int row = Game.levelIndex / 14;
        int rr = Game.levelIndex % 14;
        int startRow = 0;
        if(row < 0)
            startRow = -row;
            
        int endRow = viewRows;
        if(row + endRow > lifeCount)
            endRow = lifeCount - row;
            
        // Java % keeps the sign, so scroll -20 gives row -1, remainder -6, start row 1 at y 20,
        // which is map row 0.
        int yPos = startRow * 14 - rr;
        
        int mapOffset = (row + startRow) * mapWidth + layerOffset;
        
        for(int y = startRow; y < endRow; y++)
        {
            int col = Game.menuIndex / 14;
            int rc = Game.menuIndex % 14;
            int startCol = 0;
            if(col < 0)
                startCol = -col;
                
            // Columns are clipped like rows, so no index leaves the current map row.
            int endCol = mapIndex;
            if(col + endCol > mapWidth)
                endCol = mapWidth - col;
                
            int xPos = startCol * 14 - rc;
            int offsetRow = mapOffset + col;
            int x = startCol;
            for(int idx; x < endCol;)
            {
                // the low byte of a cell is its tile number
                if((idx = shortBuffer[offsetRow + x] & 0xff) != 0)
                {
                    // Tile n is the 14 by 14 cell at source y (n - 1) * 14; 0 is empty, and the
                    // bit 15 row flag is dropped by the mask.
                    BaseCanvas.drawSpriteClipped(g, spriteA, 0, (idx - 1) * 14, 14, 14, xPos, yPos, 4 | 0x10);
                }

                x++;
                xPos += 14;
            }
            
            mapOffset += mapWidth;
            yPos += 14;
        }
    }

    /**
     * Integer division truncates, e.g. 7 gives 5; value * 80 overflows above about 26.8 million.
     */
    private static final int eightyPercent(int value){ return value * 80 / 100; }

    /**
     * Only states 1 to 3 reset tick, to 4, 5 and 6; any other state keeps its tick.
     */
    private static final void setEntityState(SpriteRenderer actor, int state)
    {
        switch(state)
        {
        case 1:
            actor.tick = 4;
            break;
        case 2:
            actor.tick = 5;
            break;
        case 3:
            actor.tick = 6;
            break;
        }
        actor.state = state;
    }

    private static final int spawnEntity(int type, int mapX, int mapY, int dx, int dy, boolean hostile)
    {
        return spawnEntityKind(type, mapX, mapY, dx, dy, hostile, 0);
    }

    /**
     * A 15 unit dead zone on each axis. Slot 2 is 0 straight up, 1 diagonal up, 2 level, 3
     * diagonal down, 4 straight down; slot 3 is 1 when the target is to the left.
     */
    private static final void computeFacing(int[] animDir, int ox, int oy, int mapX, int mapY)
    {
        animDir[0] = ox < mapX - 15 ? 1 : (ox > mapX + 15 ? -1 : 0);
        animDir[1] = oy < mapY - 15 ? 1 : (oy > mapY + 15 ? -1 : 0);
        
        if(animDir[1] < 0)
            animDir[2] = !(animDir[0] == 0) ? 1 : 0;
        else if(animDir[1] > 0)
            animDir[2] = !(animDir[0] == 0) ? 3 : 4;
        else
            animDir[2] = 2;
        
        animDir[3] = animDir[0] < 0 ? 1 : 0;
    }
    
    private static final int spawnEntityKind(int type, int mapX, int mapY, int dx, int dy, boolean hostile, int direction)
    {
        // Takes the highest free slot of the first 10; returns -1 with nothing changed when all
        // are active.
        int index = -1;
        int i = 10;
        for(; i != 0; i--)
        {
            if(activeObjects[i - 1].active)
                continue;
            
            index = i - 1;
            break;
        }
        
        if(index == -1)
            return index;

        SpriteRenderer actor = activeObjects[index];
        actor.scaled = true;
        actor.animTime = type;
        actor.active = true;
        actor.frameIndex = 0;
        actor.flipX = false;
        actor.moving = false;
        actor.subTick = 0;
        actor.frameId = -1;
        actor.timer = 0;
        actor.visible = true;
        actor.select(15);
        
        actor.lastDelta[0] = dx;
        actor.lastDelta[1] = dy;
        actor.animTimes = null; // Clear previous data
        
        // hitCounts is reused as scratch, so its contents are overwritten on every spawn.
        int[] arr = hitCounts; 
        computeFacing(arr, 0, 0, actor.lastDelta[0], actor.lastDelta[1]);
        actor.flipX = arr[3] != 0;
        int j = arr[2];
        int k = j;
        
        // Facing 0..4 maps to k 0, 0, 1, 1, 2.
        if(j > 0) k--;
        if(k > 1) k--;
        
        switch(actor.animTime)
        {
        case 0:
            actor.setAnimation(0, StageData.standCycle, StageData.standCycle.length, true);
            break;
        case 1:
            actor.setAnimation(2, StageData.dropCycle, -j, true);
            if(dx == 0) actor.posX += FixedPoint.toFixed(GameConstants.directionDeltas[Game.frameCounter % GameConstants.directionDeltas.length]);
            else actor.posY += FixedPoint.toFixed(GameConstants.directionDeltas[Game.frameCounter % GameConstants.directionDeltas.length]);
            break;
        case 2:
            actor.setAnimation(4, StageData.wingCycle, -k, true);
            // Arithmetic shift divides by 16, rounding toward negative infinity.
            actor.lastDelta[0] >>= 4;
            actor.lastDelta[1] >>= 4;
            break;
        case 3:
            actor.setAnimation(3, StageData.hopCycle, -k, false);
            break;
        case 4:
            actor.subTick = Game.frameCounter;
            actor.tick = direction;
            actor.lastDelta[0] *= 2;
            actor.lastDelta[1] *= 2;
            actor.setAnimation(9, StageData.retreatCycle, StageData.retreatCycle.length, false);
            break;
        case 5:
            actor.frameIndex = -1;
            actor.animTimes = new int[2];
            if(dx == 0)
            {
                actor.mapOffset = 1;
                actor.lastDelta[0] = FixedPoint.toFixed(5);
                // The travel is the distance from the spawn point to the screen edge it heads for.
                actor.lastDelta[1] = dy < 0 ? -FixedPoint.toFixed(mapY) : FixedPoint.toFixed(BaseCanvas.screenHeight - mapY);
            }
            else
            {
                actor.mapOffset = 0;
                actor.lastDelta[1] = FixedPoint.toFixed(5);
                actor.lastDelta[0] = dx < 0 ? -FixedPoint.toFixed(mapX) : FixedPoint.toFixed(BaseCanvas.screenWidth - mapX);
            }
            actor.animTimes[1] = 5;
            actor.timer = 1;
            actor.prevFrame = Game.frameCounter;
            break;
        case 8:
            actor.moving = true;
            actor.setAnimation(7, StageData.tremorCycle, StageData.tremorCycle.length, true);
            break;
        case 9:
            actor.flipX = !actor.flipX;
            actor.moving = true;
            actor.setAnimation(6, StageData.debrisCycle, StageData.debrisCycle.length, true);
            break;
        case 10:
            actor.setAnimation(11, StageData.enterCycle, StageData.enterCycle.length, true);
            break;
        case 11:
            actor.setAnimation(8, StageData.exitCycle, StageData.exitCycle.length, true);
            break;
        case 12:
            actor.setAnimation(15, StageData.advanceCycle, StageData.advanceCycle.length, true);
            break;
        case 13:
            actor.setAnimation(12, StageData.riseCycle, -j, true);
            break;
        case 14:
            actor.setAnimation(13, StageData.cloakCycle, StageData.cloakCycle.length, true);
            break;
        case 15:
            actor.setAnimation(14, StageData.shieldCycle, StageData.shieldCycle.length, true);
            actor.attachData(2);
            break;
        case 16:
            actor.setAnimation(16, StageData.fadeCycle, StageData.fadeCycle.length, true);
            break;
        case 17:
            actor.setAnimation(17, StageData.beamCycle, StageData.beamCycle.length, true);
            break;
        case 18:
            actor.frameIndex = -1;
            actor.animTimes = new int[2];
            actor.mapOffset = 1;
            // One fifth of the screen width, e.g. 35 on a 176 pixel screen.
            actor.lastDelta[0] = FixedPoint.toFixed(5 * BaseCanvas.screenWidth / 25);
            actor.lastDelta[1] = dy < 0 ? -FixedPoint.toFixed(mapY) : FixedPoint.toFixed(groundLevel - Game.levelIndex - mapY);
            actor.animTimes[1] = 9;
            actor.timer = 25;
            actor.prevFrame = 0;
            break;
        case 19:
            actor.setAnimation(19, StageData.sinkCycle, StageData.sinkCycle.length, true);
            actor.moving = true;
            break;
        case 20:
            actor.flipX = !actor.flipX;
            actor.moving = true;
            actor.setAnimation(20, StageData.shakeCycle, StageData.shakeCycle.length, true);
            break;
        case 21:
            actor.setAnimation(21, StageData.sirenCycle, StageData.sirenCycle.length, true);
            actor.attachData(-1);
            actor.childFlags[1] = 1;
            actor.lastDelta[0] = GameConstants.driftSpeed;
            actor.moving = false;
            break;
        case 22:
            actor.select(36);
            actor.attachData(2);
            break;
        case 23:
            actor.frameIndex = -1;
            actor.animTimes = new int[2];
            actor.mapOffset = 2;
            // Shifts the spawn point by half the horizontal delta in whole pixels.
            mapX += FixedPoint.toInt(actor.lastDelta[0]) >> 1;
            actor.animTimes[1] = 30;
            actor.timer = 30;
            actor.prevFrame = 0;
            break;
        case 24:
            actor.setAnimation(22, StageData.trailCycle, StageData.trailCycle.length, true);
            break;
        case 25:
            actor.setAnimation(8, StageData.exitCycle, StageData.exitCycle.length, true);
            actor.attachData(-1);
            actor.lastDelta[1] = GameConstants.fallSpeed;
            actor.lastDelta[0] = GameConstants.jumpForce;
            actor.moving = false;
            break;
        }
        
        // Screen coordinates plus the scroll give world coordinates in fixed point, so this
        // replaces any position set in the cases above.
        actor.posX = FixedPoint.toFixed(mapX + Game.menuIndex);
        actor.posY = FixedPoint.toFixed(mapY + Game.levelIndex);
        if(hostile)
        {
            actor.animDelay = 0;
            // Only direct hostile spawns other than type 8 use up ammo2; at zero the combo also
            // resets.
            if(direction == 0 && actor.animTime != 8)
            {
                ammo2--;
                if(ammo2 <= 0)
                {
                    ammo2 = 0;
                    comboCount = 0;
                }
            }
        }
        else
        {
            actor.animDelay = 1;
        }
        return index;
    }
    private static final void drawEntities(ScaledGraphics g)
    {
        // Same descending slot order as the spawn search.
        int i = 10;
        for(; i != 0; i--)
        {
            SpriteRenderer actor = activeObjects[i - 1];
            if(!actor.active)
                continue;
            
            // an actor flagged as not visible is drawn once more, then deactivated
            if (!actor.visible) {
                actor.active = false;
                actor.visible = true;
            }
            
            switch(actor.animTime)
            {
            case 5:
                
                actor.render(g, actor.getX(), actor.getY());
                // The low three bits of prevFrame switch the red, green and blue channels, e.g. 5
                // gives 0xFF00FF, 0xE000E0, 0xC000C0.
                int j = actor.prevFrame & 1;
                int k = (actor.prevFrame & 2) >> 1;
                int i1 = (actor.prevFrame & 4) >> 2;
                int ai[] = {
                    255 * j << 16 | 255 * k << 8 | 255 * i1, 
                    224 * j << 16 | 224 * k << 8 | 224 * i1, 
                    192 * j << 16 | 192 * k << 8 | 192 * i1
                };

                drawSpriteTrail(g, actor, ai);
                break;
            
            case 18:
                // The cannon frame is drawn offset by the vertical delta, then the body is drawn
                // with frame -1.
                actor.frameIndex = StageData.cannonCycle[actor.prevFrame % StageData.cannonCycle.length];
                int l = FixedPoint.toInt(actor.lastDelta[1]);
                actor.render(g, actor.getX() + 3, actor.getY() + l);
                actor.frameIndex = -1;
                actor.render(g, actor.getX(), actor.getY());
                int ai1[] = {
                    0xFFFFFF, 0xF8F8FF, 0xF0F0FF, 0xF0F0F8, 0xE8E8F8, 0xE8E8F0, 0xE0E0F0, 0xE0E0E8, 
                    0xD8D8E0, 0xD0D0E0, 0xD0D0D8, 0xD0D0D0
                };

                int ai2[] = new int[5];
                // Five shades walk backward through the table and wrap, e.g. prevFrame 13 takes
                // entries 1, 0, 11, 10, 9.
                int shadeIdx = actor.prevFrame % ai1.length;
                for(int j1 = 0; j1 < ai2.length; j1++)
                {
                    ai2[j1] = ai1[shadeIdx];
                    if(--shadeIdx < 0)
                        shadeIdx += ai1.length;
                }

                drawSpriteTrail(g, actor, ai2);
                break;
            
            case 23:
                actor.render(g, actor.getX(), actor.getY());
                int ai3[] = {
                    0xFFFFFF, 0xF8F8FF, 0xF0F0FF, 0xF0F0F8, 0xE8E8F8, 0xE8E8F0, 0xE0E0F0, 0xE0E0E8, 
                    0xD8D8E0, 0xD0D0E0, 0xD0D0D8, 0xD0D0D0
                };

                int ai4[] = new int[5];
                int shadeIdx2 = actor.prevFrame % ai3.length;
                for(int k1 = 0; k1 < ai4.length; k1++)
                {
                    ai4[k1] = ai3[shadeIdx2];
                    if(--shadeIdx2 < 0)
                        shadeIdx2 += ai3.length;
                }

                drawSpriteTrail(g, actor, ai4);
                break;
            
            default:
                // A failing render skips only this actor; the other slots still draw.
                try
                {
                    actor.render(g, actor.getX(), actor.getY());
                }

                catch(Throwable throwable)
                {
                    break;
                }
                break;
            }
        }
    }
}
