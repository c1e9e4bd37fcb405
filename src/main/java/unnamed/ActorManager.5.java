package unnamed;

/**
 * Static state for the player, enemies and shots. Enemies live in 25 fixed slots that spawnActor
 * reuses, and boss parts take slots of their own.
 */
public final class ActorManager {

    // lowest y an actor can fall to
    private static int groundLevel;
    private static int anchorX;
    private static int cameraMinX;

    public static int scrollLimit;

    private static int baseY;

    private static int lifeCount;

    private static int bgColor;

    private static int fieldHeight;

    private static int freezeTicks;

    private static int maxEnergy;
    private static int lowEnergyLimit;

    private static int bgScrollX;

    private static int bgScrollY;

    private static int jumpVelocity;

    private static Sprite frontSprite;

    private static Sprite backSprite;

    private static int spawnDelay;
    private static int entityCount;

    private static byte[] byteBuffer;

    private static short[] spawnTypes;

    private static byte[] spawnFlags;

    private static byte[] spawnPayloads;

    private static byte[] regenAmount;

    public static boolean[] activeFlags;

    private static byte[] actorAnimFrames;

    public static SpriteRenderer player;

    private static SpriteRenderer[] activeObjects;

    private static SpriteRenderer[] bulletSprites;

    // 25 enemy slots
    public static SpriteRenderer[] enemies;

    private static SpriteRenderer[] bullets;

    // number of occupied enemy slots
    public static int activeActorCount;
    
    private static int bossTargetY;

    // visible tile columns and rows
    public static int viewCols;
    
    private static int viewRows;
    
    private static int lowerBoundX;
    private static int fireCooldown;
    public static int comboCount;
    public static int animFrame;
    public static int points;
    private static int energy;
    public static int ammo2;
    private static int ammo;
    public static final int[] hitCounts = new int[4];
    public static int phase;
    private static int alarmLimit;
    private static int deathTimer;
    private static int animSpeed;
    public static int frameCounter;
    public static int collectedCount;
    public static int difficultyLevel;
    public static boolean paused;
    public static int animPhase;
    private static int nextTick;
    public static int attackState;

    public static boolean flagB;

    public static int animState = 0;

    public static int actorState = 0;

    public static int animStep = 0;

    public static int animFrames = 0;

    public static int ammoCount = 0;

    public static int dropCount = 0;

    public static int frameCounter2 = 0;

    public static int cursorX = -1;

    private static boolean debugFlag = false;

    public static int bossIndex = -1;

    public static int lastSpawnX = -1;

    /**
     * The first pass drops enemies that have left the left edge. The second applies gravity, the
     * idle timeout and the per-type update. Bosses (23, 25, 26) are exempt from both removals. Any
     * Throwable silently ends this tick's update.
     */
    private static final void updateActors() {        
        try {
            int i = 25;
            while (i != 0)
            {
                SpriteRenderer actor;
                // bosses (types 23, 25, 26) and child parts are skipped here
                if (((actor = enemies[--i]) == null)
                || !actor.active || actor.isChild || (actor.type == 26)
                || (actor.type == 25) || (actor.type == 23))
                    continue;

                // A flipped actor is removed as soon as its frame has left the view, while an
                // unflipped one gets 42 extra pixels. Example: cameraX 100 and frame width 20 give
                // removal below x 38, or below 80 when flipped.
                int margin = 42;
                if (actor.flipX)
                    margin = 0;

                // remove enemies that have scrolled past the left edge
                if ((actor.x < (int)(GameScreen.cameraX - (margin + actor.getFrameWidth())))
                )
                    removeActor(i);
            }
            
            for (i = 0; i < 25; i++) 
            {
                SpriteRenderer actor;

                if (((actor = enemies[i]) == null)
                || !actor.active || actor.isChild)
                    continue;

                  if (actor.moving)
                  {
                    int step = findTileOffset(actor);

                    // A type 5 actor at or left of screen x 0 is treated as standing with offset
                    // 0, so it neither rises nor falls.
                    if ((actor.type == 5) && (actor.getPosX() <= 0))
                        step = 0;

                      // -1 means no offset was found, and the actor falls by gravity. Otherwise it
                      // is lifted by the offset's magnitude and counts as grounded.
                      if (step != -1)
                      {
                        actor.setPosY(actor.getPosY() -
                        Math.abs(step));
                        actor.grounded = true;
                      } else 
                      {
                        actor.setPosY(actor.getPosY() + GameScreen.gravity);
                        actor.grounded = false;
                      }

                      // stop falling:
                      if (actor.y >= groundLevel) {
                        actor.y = groundLevel;
                        actor.grounded = true;
                      }
                  }

                  // non-boss actors are removed after 80 idle ticks
                  if (((actor.type != 26) && (actor.type != 25)) && (actor.type != 23))
                  {
                    actor.idleTicks++;

                    if ((actor.idleTicks > 80)) {
                      removeActor(i);
                      // Removing one idle actor ends this pass, so slots after i are not moved or
                      // updated until the next tick.
                      break;
                    }
                  }

                  // update individual sprites:
                  switch (actor.type) {
                  case 0:
                      updateBehavior(i);
                      break;
                  case 5:
                  case 15:
                      updateEnemy(i);
                      break;
                  case 17:
                  updateSpawning(i);
                      break;
                  case 14:
                      tickUnit(i);
                    break;
                  case 6:
                  case 7:
                      animateUnit(i);
                      break;
                  case 16:
                      updateSimpleActor(i);
                    break;
                  case 26:
                    updateBossActor(i);
                    break;
                  case 25:
                    updateBossActor(i);
                    break;
                  case 23:
                    updateBossActor(i);
                    break;
                  case 10: 
                    break;
                  default:
                    // Unhandled types have their idle count cleared every tick, so they never
                    // expire. Type 10 keeps counting and is removed after 80 ticks.
                    actor.idleTicks = 0;
                    break;
                  }
            }
            
		} catch (Throwable e) {}
	}

    /**
     * True only when the sprite's centre lies strictly inside the screen. Example: width 20 at
     * posX -8 gives centre 2, which is on screen; posX -10 gives centre 0, which is off.
     */
    private static final boolean isOnScreen(int index)
    {
        SpriteRenderer sprite;
        int offset = (sprite = enemies[index]).getWidth() / 2;
        int worldX = sprite.getPosX() + offset;

        if ((worldX > 0) && (worldX < BaseCanvas.screenWidth))
            return true;

        return false;
    }

    private static int spawnActor(int type, int kind, int worldX, int worldY)
    {
        int index = -1;
        // Scans from slot 24 down and takes the highest inactive slot. It returns -1 when all 25
        // are active. Every slot must already hold a SpriteRenderer.
        int i = 25;

        while (i != 0)
        {
            if (!(enemies[--i].active))
            {
                index = i;
                break;
            }
        }

        if (index != -1)
        {
            SpriteRenderer actor;
            (actor = enemies[index]).reset();

            switch (kind) {
                case 0:
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 4);
                    // Kinds 0 to 3, 12 and 13 are all stored as type 0 and updated by
                    // updateBehavior. Their hitbox was already picked with the original kind.
                    kind = 0;
                    actor.collidable = true;
                    actor.frameDelay = 3;
                    actor.frameSequence = new byte[1];
                    actor.frameSequence[0] = 0;
                    break;
                case 1:
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 16);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameDelay = 3;
                    actor.frameSequence = new byte[2];
                    actor.frameSequence[0] = 0;
                    actor.frameSequence[1] = 2;
                    break;
                case 2:
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 10);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameDelay = 3;
                    actor.frameSequence = new byte[2];
                    actor.frameSequence[0] = 0;
                    actor.frameSequence[1] = 1;
                    break;
                case 3:
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 9);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameDelay = 3;
                    actor.frameSequence = new byte[2];
                    actor.frameSequence[0] = 0;
                    actor.frameSequence[1] = 1;
                    break;
                case 16:
                    actor.start(27, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);
                    actor.setAttackPattern(1);
                    actor.setAnimation(0, StageData.drainFrames, StageData.drainFrames.length, true);
                     // Parts are spawned with type -1, so the variant lookup is skipped for them.
                     // The kinds that read actorAnimFrames[type] without this guard must be
                     // spawned with type >= 0.
                     if (type > -1) {
                         actor.variant = actorAnimFrames[type];
                     }
                    break;
                case 14:
                    actor.start(23, 1, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);
                    actor.collidable = true;
                    break;
                case 25:
                      {
                        actor.start(25, 10, (GameScreen.ticks + 20), GameConstants.global_hitbox[kind], 0, 0);
                        actor.setAttackPattern(0);

                        actor.limits[0] = (player.x - 50);

                        actor.frameDelay = 1;
                        actor.frameSequence = new byte[3];
                        actor.frameSequence[0] = 0;
                        actor.frameSequence[1] = 1;
                        actor.frameSequence[2] = 2;
                        // Kind 25 always sits at y 182, whatever worldY was passed.
                        worldY = 182;
                        actor.variant = actorAnimFrames[type];
                        actor.children = new SpriteRenderer[3];
                        actor.childOrder = new byte[] { -1, 1, 0 };

                        // Each part takes another free slot through a nested spawnActor call and
                        // is marked isChild, so updateActors and drawActors skip it. The nested
                        // calls add to activeActorCount before the parent's own increment.
                        int noVerticalIndex1 = spawnActor(-1, 18, 0, 0);
                        actor.children[0] = enemies[noVerticalIndex1];
                        actor.children[0].isChild = true;

                        int noVerticalIndex2 = spawnActor(-1, 22, 0, 0);
                        actor.children[1] = enemies[noVerticalIndex2];
                        actor.children[1].isChild = true;
                        actor.children[1].x = 0;
                        actor.children[1].y = 0;

                        actor.children[1].visible = false;

                        break;
                    }
                case 26:
                    {
                        actor.start(36, 30, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);
                        actor.setAttackPattern(0);
                        actor.frameDelay = 1;

                        actor.frameSequence = new byte[6];

                        actor.frameSequence[0] = 0;
                        actor.frameSequence[1] = 1;
                        actor.frameSequence[2] = 2;
                        actor.frameSequence[3] = 3;
                        actor.frameSequence[4] = 8;
                        actor.frameSequence[5] = 15;

                        actor.variant = actorAnimFrames[type];


                        actor.burstCount = 0;
                        actor.children = new SpriteRenderer[5];
                        actor.childOrder = new byte[] { 2, 3, -1, 0, 1 };

                        // Kind 1 is stored as type 0 here too, but as a child it never reaches
                        // updateBehavior.
                        int headIndex = spawnActor(-1, 1, 0, 0);
                        actor.children[0] = enemies[headIndex];
                        actor.children[0].isChild = true;
                    actor.children[0].visible = false;
                    actor.children[0].setAnimation(15, StageData.headFrames, -3, false);

                    int leftEyeIndex = spawnActor(-1, 19, 0, 0);
                    actor.children[1] = enemies[leftEyeIndex];
                    actor.children[1].isChild = true;
                    actor.children[1].x = 0;
                    actor.children[1].y = 0;

                    int explodeEyeIndex = spawnActor(-1, 20, 0, 0);
                    actor.children[3] = enemies[explodeEyeIndex];
                    actor.children[3].isChild = true;
                    actor.children[3].x = 0;
                    actor.children[3].y = 0;
                  actor.children[3].visible = false;
                  int coreIndex = spawnActor(-1, 21, 0, 0);
                  actor.children[2] = enemies[coreIndex];
                  actor.children[2].isChild = true;
                  actor.children[2].x = 0;
                  actor.children[2].y = 0;
                  actor.children[2].visible = false;

                  break;
                }
            case 23:
                {
                    actor.start(28, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);
                    actor.setAttackPattern(0);

                    actor.setAnimation(0, StageData.podFrames, StageData.podFrames.length, true);

                    actor.frameDelay = 2;
                    actor.frameSequence = new byte[2];

                    actor.frameSequence[0] = 0;
                    actor.frameSequence[1] = 1;
                  
                  actor.variant = actorAnimFrames[type];

                    actor.children = new SpriteRenderer[2];
                  actor.childOrder = new byte[] { 0, 1, -1 };
                          
                  int mainBodyIndex = spawnActor(-1, 24, 0, 0);
                        actor.children[0] = enemies[mainBodyIndex];
                  actor.children[0].isChild = true;
                  actor.children[0].x = 2;
                  actor.children[0].y = 42;


                  // The drain part is spawned with type -1, so it gets no variant there; it is
                  // given randomInt(10) just below.
                  int drainIndex = spawnActor(-1, 16, 0, 0);
                        actor.children[1] = enemies[drainIndex];

                  actor.children[1].isChild = true;

                  actor.children[1].variant = randomInt(10);

                  actor.children[1].x = 0;
                  actor.children[1].y = 0;
                  break;
                }

            case 24:
                          actor.start(29, 0, (GameScreen.ticks + 1), 0, 0, 0);
                  actor.setAnimation(0, StageData.bodyFrames[0], StageData.bodyFrames[0].length, false);
                  break;

            case 18:
                actor.start(25, 0, 0, 0, 8, 0);
                  break;
            
            case 22:
                actor.start(25, 0, 0, 0, 11, 0);
                break;
            
            case 19:
              actor.start(36, 0, 0, 0, 15, 0);
                break;
            
            case 20:
              actor.start(36, 0, 0, 0, 16, 0);
                break;
            
            case 21:
              actor.start(36, 0, 0, 0, 18, 0);
                break;

            case 17:
                actor.start(10, 0, GameScreen.ticks + 1, GameConstants.global_hitbox[kind], 0, 0);     
                actor.setAnimation(0, StageData.spawnPointFrames, StageData.spawnPointFrames.length, true);
                actor.variant = actorAnimFrames[type];
                actor.collidable = true;
                actor.flipX = true;
                break;

            case 10:
            break;

            case 13:
                {
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 2);
                      kind = 0;
                      actor.collidable = true;
                      actor.frameDelay = 3;
                      actor.frameSequence = new byte[1];
                      actor.frameSequence[0] = 0;
                      break;
                  }
              case 12:
                {
                    actor.start(8, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 4, 32);
                      kind = 0;

                      actor.collidable = true;
                      actor.frameDelay = 3;
                      actor.frameSequence = new byte[2];
                      actor.frameSequence[0] = 0;
                      actor.frameSequence[1] = 2;
                      break;
                  }
                case 5:
                  {
                    actor.start(11, 1, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);
                      kind = 5;
                      actor.collidable = true;
                      actor.frameDelay = 5;

                      actor.frameSequence = new byte[2];
                      actor.frameSequence[0] = 0;
                      actor.frameSequence[1] = 1;

                      actor.direction = -1;
                      actor.moving = false;
                      actor.setAttackPattern(3);
                      actor.variant = actorAnimFrames[type];
                      break;
                  }
                  case 6:
                  {
                    actor.start(4, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 4);
                      kind = 6;
                      actor.collidable = true;
                      actor.frameDelay = 2;
                      actor.frameSequence = new byte[2];

                      actor.frameSequence[0] = 0;
                      actor.frameSequence[1] = 1;
                      actor.variant = actorAnimFrames[type];

                      break;
                  }
                case 7:
                  {

                    actor.start(5, 0, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 4);
                      kind = 7;
                      actor.collidable = true;
                      actor.frameDelay = 6;
                      actor.frameSequence = new byte[2];
                      actor.frameSequence[0] = 0;
                      actor.frameSequence[1] = 5;
                      actor.variant = actorAnimFrames[type];
                      actor.setAnimation(0, GameConstants.blinkFrames, GameConstants.blinkFrames.length, true);
                      break;
                  }
                case 15:
                {
                    actor.start(9, 1, (GameScreen.ticks + 1), GameConstants.global_hitbox[kind], 0, 0);

                      kind = 15;
                      actor.collidable = true;
                      actor.frameDelay = 2;
                      actor.frameSequence = new byte[2];
                      actor.frameSequence[0] = 0;
                      actor.frameSequence[1] = 1;

                      actor.direction = -1;
                      actor.moving = false;
                      actor.setAttackPattern(3);
                      actor.variant = actorAnimFrames[type];
                      break;
                }
              // An unknown kind returns -1 after its slot has been reset, but without counting or
              // positioning it.
              default:
                return -1;
            }

            GameScreen.counters[5] = 0;
            activeActorCount++;
            actor.type = kind;
            actor.x = worldX;
            actor.y = worldY;
        }

        return index;
    }

    private static final void removeActor(int i) {
        SpriteRenderer actor = enemies[i];

        // Call only on an active slot. The count is decremented unconditionally, so removing a
        // slot twice leaves activeActorCount too low.
        activeActorCount--;

        actor.active = false;
    }

    // Draws every active enemy that is not a child part and not past the right edge.
    private static final void drawActors(ScaledGraphics g) {
        int i = 25;
        SpriteRenderer actor;

        while (i != 0) {
            if (!(actor = enemies[--i]).active || actor.isChild) {
                continue;
            }

            // Only the right side is checked before drawing.
            if (actor.getPosX() < (int)(BaseCanvas.screenWidth + actor.getWidth()))
            {
                actor.x = (int)(actor.x );
                actor.y = (int)(actor.y );

                actor.draw(g);
            }
        }
    }

    private static final void resetLevelState() {
        deathTimer = -1;
        ammo2 = 0;
        ammo = GameConstants.ammoTable[5];
        comboCount = 0;
        phase = 0;

        paused = true;


        player.visible = true;

        player.stopped = false;
        energy = maxEnergy;
        collectedCount = 0;

        // The next boss target is set 30 ticks ahead only while freezeTicks is 0.
        if (freezeTicks == 0) bossTargetY = GameScreen.ticks+30;
    }

    public static final void computeBounds() {
        // Tiles are 14 pixels, and the extra 2 cover partly visible tiles at both edges. Example:
        // width 240 gives 17 + 2 = 19 columns.
        viewCols = BaseCanvas.screenWidth / 14 + 2;
        viewRows = (BaseCanvas.screenHeight - getZero() - getMenuOffset()) / 14 + 2;
    }

    public static final void computeMidY() {
        int viewportH = (BaseCanvas.screenHeight - getMenuOffset() - getZero());
        // baseY stays unchanged while freezeTicks is nonzero.
        if (freezeTicks == 0)
           baseY = (viewportH / 4) + getZero();
    }
    
    public static final void computeOffset() {
        // This is the camera y that shows the bottom of the field. It is negative when the field
        // is shorter than the visible area. Example: 20 rows make 280 pixels; screen 320 with a 40
        // menu offset gives 0.
        scrollLimit = (fieldHeight - (BaseCanvas.screenHeight - getMenuOffset()));
    }

    public static final void resetAll() {
        flagB = false;
        animState = 0;
        actorState = 0;
        animStep = 0;
        animFrames = 0;
        ammoCount = 0;
        dropCount = 0;
        animFrame = 0;
        activeActorCount = 0;
        frameCounter2 = 0;
        cursorX = -1;
        debugFlag = false;

        // fieldHeight must be set before computeOffset and groundLevel, which both derive from it.
        // scrollLimit must be set before cameraY.
        fieldHeight = lifeCount*14;
        computeOffset();

        GameScreen.scrollStep = 0;
        // The ground is one 14-pixel tile above the field's bottom.
        groundLevel = (fieldHeight - 14);

        computeMidY();
        
        bgScrollX = 0;
        bgScrollY = 0;
        
        GameScreen.cameraX = 0;
        // The camera starts at the bottom of the field.
        GameScreen.cameraY = scrollLimit;

        computeBounds();
        
        player.moving = true;
        bossTargetY = -1;

        paused = false;

        player.flipX = false;
        player.stopped = false;

        animSpeed = 6;
        deathTimer = -1;
        
        player.visible = true;
        player.frameIndex = 0;
        player.frameId = -1;

        player.x = anchorX;
        player.y = cameraMinX;


        fireCooldown=0;

        phase = 0;
        
        GameScreen.gameMode = 2;
        frameCounter = countSpawnPoints();
        
        collectedCount = 0;
        difficultyLevel = 0;
        points = GameScreen.savedScore;

        bossIndex = -1;
        lastSpawnX = -1;
        GameScreen.ticks = 0;
        

        GameScreen.prepareLevel();

        nextTick = -1;
        GameScreen.counters[1] = 0;
        
        alarmLimit = 20;

        attackState = -1;
        
        // The pool sizes 10, 20, 25 and 2 are fixed here, and each element must already exist.
        for (int i = 0; i < 10; i++)
            activeObjects[i].active = false;
        
        for (int i = 0; i < 20; i++)
            bulletSprites[i].active = false;
        
        for (int i = 0; i < 25; i++) {
            enemies[i].active = false;
            enemies[i].tag = -1;
        }
            
        for (int i = 0; i < 2; i++)
            bullets[i].active = false;
        
        for (int i = 0; i < entityCount; i++)
            activeFlags[i] = false;

        // Runs last, after every pool has been cleared.
        updateSpawnQueue();
    }

    public static final void initCounters() {
        maxEnergy = GameConstants.energyTable[GameScreen.difficulty];
        // Integer division: maxEnergy 90 gives a limit of 30, and 100 gives 33.
        lowEnergyLimit = maxEnergy / 3;
        energy = maxEnergy;
        comboCount = 0;
        ammo2 = 0;
        ammo = GameConstants.ammoTable[5];
    }

    public static final void initLevel() {
        initCounters();
        points = GameScreen.savedScore;
        animPhase = 0;
        resetAll();
    }

    private static boolean moveActor(int index, boolean faceLeft, boolean checkTile, int speed) {
      int step;
      boolean alt;
      SpriteRenderer actor = enemies[index];
      // moveActorCheck must approve the move. With checkTile, isSolidTile must also hold at the
      // target x, or the move is dropped.
      if ((alt = moveActorCheck(actor, faceLeft)) && checkTile) 
      {
        step = speed * (faceLeft ? -1 : 1);

        if (!isSolidTile(actor.getPosX() + step, actor.getPosY())) {
          alt = false;
        }
      } 
      else 
      {
        step = speed * (faceLeft ? -1 : 1);
      }

      if (alt) { 
        // Facing changes only when the actor actually moves.
        actor.flipX = faceLeft;
        actor.x += step;
        return true;
      }

      return false;
    }

    private static int countSpawnPoints()
    {
        int count = 0;
        int i = 0;

        while ( i < byteBuffer.length)
        {
            // Counts bytes equal to 17, the kind spawnActor builds as a spawn point.
            if (byteBuffer[i++] == 17)
                count++;
        }

        return count;
    }

    private static void updateSpawning(final int i) {
        SpriteRenderer actor = enemies[i];
        actor.advance();
        // idleTicks is cleared every tick, so a spawn point is never removed by the idle rule,
        // only by the left-edge pass.
        actor.idleTicks = 0;
        int step;

        if (actor.state == 0) { 
            // do nothing
        } else if (actor.state == 1) {
            // In state 1 the opening animation starts once frameId is -1.
            if (actor.frameId == -1) {
            actor.setAnimation(2, StageData.openFrames, StageData.openFrames.length , true);
            actor.state = 2;
            return;
            }
        } else if (actor.state == 2) {
            // Touching the player spawns an effect of this point's variant, then closes it.
            if (findOverlap(actor, player) != -1) {
                spawnEffect(actor.variant,0,actor.getPosX(),actor.getPosY());
                actor.setAnimation(3, StageData.closeFrames, StageData.closeFrames.length , true);
                actor.state = 3;
                return;
            }
        } else if (actor.state == 3) {
            // After closing, it slides left 4 pixels per tick and follows the ground as in
            // updateActors, but without setting grounded.
            actor.x -= 4;
            step = findTileOffset(actor);

            if (step != -1) {
                actor.setPosY(actor.getPosY()
                - Math.abs(step));
            }
            else {
                actor.setPosY(actor.getPosY() + GameScreen.gravity);
            }
            if (actor.y >= groundLevel) {
                actor.y = groundLevel;
            }
        }
    }

    private static void updateEnemy(int ind) {
      SpriteRenderer actor;
      (actor = enemies[ind]).idleTicks = 0;

      if (actor.moving) {
        int width = actor.getWidth();
        // A falling enemy sheds debris at a random point within its width and height. It is
        // removed on reaching the ground.
        spawnDebris(0, actor.getPosX() + randomInt(width) - (width >> 1), actor.getPosY() - randomInt(actor.getHeight()), false);
        if ((actor.y >= groundLevel) || actor.grounded) {
          removeActor(ind);
          return;
        }
      } else {
        int hitIndex;
        if ((hitIndex = triggerInteraction(actor, 1)) != -1) {
          SpriteRenderer projectile = activeObjects[hitIndex];
          // The damage depends on the type of projectile that hit.
          damageUnit(ind, GameConstants.damageTable[projectile.type]);
        }
      }

      // fire once the action delay has passed
      if ((GameScreen.ticks > actor.nextActionTick) && !actor.moving) 
      {
        // Type 5 fires one shot per tick until burstCount wraps to 0 after three shots. Then it
        // waits 10 + randomInt(10) ticks.
        if (actor.type == 5) {
          spawnProjectile(19, actor.x - GameScreen.cameraX, actor.y - GameScreen.cameraY, 0, 1, false);
          actor.burstCount++;
          actor.burstCount %= 3;
          if (actor.burstCount == 0) {
            actor.nextActionTick = GameScreen.ticks + randomInt(10) + 10;
          }
        } else {
          // computeAim writes its result into hitCounts[0] and [1], which are reused here as
          // scratch space.
          computeAim(hitCounts, actor.x, actor.y, player.x, player.y);
          int shot;
          if ((shot = spawnProjectile(15, actor.x - GameScreen.cameraX, actor.y - GameScreen.cameraY, hitCounts[0], hitCounts[1], false)) != -1) {
            activeObjects[shot].velocity[0] = actor.velocity[0];
            activeObjects[shot].velocity[1] = actor.velocity[1];
            // A leftward shot (direction -1) gets a limit computed from cameraX and its own width.
            // Other shots use lowerBoundX.
            activeObjects[shot].limits[0] = hitCounts[0] == -1 ? -GameScreen.cameraX - activeObjects[shot].getWidth() : lowerBoundX;
            // If the shot fails to spawn, nextActionTick is not advanced, so firing is retried on
            // the next tick.
            actor.nextActionTick = GameScreen.ticks + randomInt(10) + 10;
          }
        }
      }

      if (actor.type == 5) {
        // Type 5 cycles its frame 1, 2, 3, 4, 0, and so on; on reaching 5, 5 % 1 resets it to 0.
        actor.frameSequence[1]++;
        if (actor.frameSequence[1] == 5) {
          actor.frameSequence[1] = (byte) (actor.frameSequence[1] % 1);
        }
      } else {
        // Type 15 steps by 2 modulo 16. Starting from 1 it shows 3, 5 … 15 and then 1 again, so
        // only odd frames are used.
        actor.frameSequence[1] += 2;
        actor.frameSequence[1] = (byte) (actor.frameSequence[1] % 16);
      }

      switch (actor.state) {
      case 1:
        {
          moveTowards(actor, GameScreen.cameraX, 0, true, false, false);
          int distance;
          if ((distance = actor.x - player.x) < 0) {
            distance = -distance;
          }
          if (distance > 70) {
            distance = 70;
          }
          // The target height shrinks as the enemy nears the player. With distance capped at 70, y
          // lies between 14 and 84. Example: 20 pixels away gives y 64.
          moveTowards(actor, 0, (84 - distance) * 14 / 14 + 0, false, true, false);
          // At the left edge, type 5 turns back and keeps patrolling, while type 15 is removed.
          if (actor.x < GameScreen.cameraX) {
            if (actor.type == 5) {
              actor.state = 2;
              break;
            }
            removeActor(ind);
            return;
          }
          break;
        }
      case 2:
        {
          moveTowards(actor, GameScreen.cameraX + BaseCanvas.screenWidth, 0, true, false, false);
          int distance;
          if ((distance = actor.x - player.x) < 0) {
            distance = -distance;
          }
          if (distance > 70) {
            distance = 70;
          }
          moveTowards(actor, 0, (84 - distance) * 14 / 14 + 0, false, true, false);
          // Reaching the right edge of the view sends it back to state 1.
          if (actor.x >= GameScreen.cameraX + BaseCanvas.screenWidth) {
            actor.state = 1;
          }
          break;
        }
      default:
        break;
      }

      // Facing follows the sign of the horizontal velocity.
      actor.flipX = (actor.velocity[0] < 0);
    }
}
