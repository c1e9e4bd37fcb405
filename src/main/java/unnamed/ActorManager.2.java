package unnamed;

public final class ActorManager {
    private static int groundLevel;
    private static int anchorX;
    private static int cameraMinX;
    private static int baseY;
    private static int mapWidth;
    private static int lifeCount;
    private static int enemyCount;
    private static int freezeTicks;
    private static int bgScrollX;
    private static int bgScrollY;
    private static int offsetX;
    private static int offsetY;
    private static int jumpVelocity;
    private static Sprite spriteA;
    private static Sprite frontSprite;
    private static Sprite backSprite;
    private static int scrollRangeX;
    private static int scrollRangeY;
    private static boolean flipSprite;
    private static short[] shortBuffer;
    private static short[] spriteOffsetTable;
    private static boolean[] enemyAliveFlags;
    public static boolean[] activeFlags;
    private static byte[] actorAnimFrames;
    public static SpriteRenderer player;
    private static SpriteRenderer[] activeObjects;
    private static SpriteRenderer[] bulletSprites;
    public static SpriteRenderer[] enemies;
    public static int activeActorCount;
    private static int bossTargetY;
    private static int lowerBoundX;
    public static int comboCount;
    public static int animFrame;
    public static int points;
    public static final int[] hitCounts = new int[4];
    public static int phase;
    private static int deathTimer;
    private static int animSpeed;
    public static int frameCounter;
    public static boolean paused;
    public static int animPhase;
    private static boolean cameraLocked = false;
    public static int attackState;
    public static boolean flagB;
    public static int animState = 0;
    public static int actorState = 0;
    public static int animStep = 0;
    public static int animFrames = 0;
    public static int ammoCount = 0;
    public static int dropCount = 0;
    public static int levelEndIndex;
    public static int cursorX = -1;
    public static int bossIndex = -1;
    public static int lastSpawnX = -1;
    private static int offsetX2 = 0;
    private static int offsetY2 = 0;

    // moves the active objects and hides those that hit tiles, expire or leave the screen
    private static final void updateEntities() {
        // Slots are visited from 9 down to 0, so activeObjects must hold at least 10 entries.
        int index = 10;
        while (index != 0) {
            boolean applyVelocity = true;
            SpriteRenderer unit;
            if ((unit = activeObjects[--index]).active) {
                unit.advance();
                int unitX = unit.getX();
                int unitY = unit.getY();
                int centerX = unitX + unit.getFrameWidth() / 2;
                int centerY = unitY + unit.getFrameHeight() / 2;
                boolean canHit = true;
                switch (unit.kind) {
                    // Kind 3 ignores tiles and disappears once its frameId reaches -1.
                    case 3: {
                        canHit = false;
                        if (unit.frameId == -1) {
                            unit.visible = false;
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 8:
                    case 18:
                    case 23: {
                        canHit = false;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A hit on a blocking tile hides the unit. The listed kinds also leave a kind-0
                // spawn at their top-left corner.
                if (canHit && isBlockingTile(centerX, centerY)) {
                    unit.visible = false;
                    switch (unit.kind) {
                        case 2:
                        case 13:
                        case 14:
                        case 15:
                        case 19:
                        case 25: {
                            spawnProjectile(0, unitX, unitY, true);
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (unit.kind) {
                    // subTick counts this unit's updates. Only on updates 4 and 5 does its speed
                    // grow by half of halfWidth or halfHeight, so the total boost equals one
                    // halfWidth or halfHeight.
                    case 2: {
                        unit.advance();
                        unit.subTick++;
                        if (unit.subTick <= 3 || unit.subTick >= 6) {
                            break;
                        }
                        // A unit with no horizontal speed is boosted along its vertical direction.
                        // Otherwise the boost follows flipX.
                        if (unit.lastDelta[0] == 0) {
                            if (unit.lastDelta[1] > 0) {
                                unit.lastDelta[1] += GameConstants.halfHeight / 2;
                                break;
                            }
                            unit.lastDelta[1] -= GameConstants.halfHeight / 2;
                            break;
                        } else if (unit.flipX) {
                            unit.lastDelta[0] -= GameConstants.halfWidth / 2;
                            break;
                        } else {
                            unit.lastDelta[0] += GameConstants.halfWidth / 2;
                            break;
                        }
                    }
                    case 4: {
                        unit.select(15);
                        unit.advance();
                        if (unit.frameId == -1) {
                            unit.visible = false;
                        }
                        break;
                    }
                    // These kinds stay in place and only age. A lifetime of 0 or less hides the
                    // unit on its first update.
                    case 5:
                    case 18:
                    case 23: {
                        applyVelocity = false;
                        unit.age++;
                        unit.lifetime--;
                        if (unit.lifetime <= 0) {
                            unit.visible = false;
                        }
                        break;
                    }
                    case 8: {
                        unit.advance();
                        int spawnX = unitX;
                        int spawnY = unit.getY();
                        int tileFlags = getTileFlags(spawnX, spawnY - 14);
                        if (spawnY + GameScreen.levelIndex >= groundLevel) {
                            // The first landing always bounces. Once subTick is above zero, a
                            // landing while falling bursts the unit instead.
                            if (unit.lastDelta[1] <= 0 || unit.subTick <= 0) {
                                // The bounce sets an upward speed of twice frameSteps in fixed
                                // point, snaps posY just above groundLevel and counts the bounce
                                // in subTick.
                                unit.lastDelta[1] = -(FixedPoint.toFixed(GameScreen.frameSteps) << 1);
                                unit.posY = FixedPoint.toFixed(groundLevel - GameScreen.frameSteps);
                                ++unit.subTick;
                                if (!unit.flipX) {
                                    unit.lastDelta[0] = 5461;
                                } else {
                                    unit.lastDelta[0] = -5461;
                                }
                            } else {
                                spawnProjectile(0, unit.getX(), unit.getY(), true);
                                unit.visible = false;
                            }
                        } else if ((tileFlags & 0x1000) != 0x0 && unit.lastDelta[0] != 0) {
                            spawnProjectile(0, unit.getX(), unit.getY(), true);
                            unit.visible = false;
                        }
                        unit.lastDelta[1] += 19200;
                        if (unit.lastDelta[1] > 16384) {
                            unit.lastDelta[1] = 16384;
                        }
                        // Horizontal speed moves 512 per frame toward zero and never crosses it.
                        // Starting from 5461 it reaches zero after 11 frames.
                        if (unit.lastDelta[0] > 0) {
                            unit.lastDelta[0] -= 512;
                            if (unit.lastDelta[0] < 0) {
                                unit.lastDelta[0] = 0;
                            }
                            break;
                        }
                        if (unit.lastDelta[0] < 0) {
                            unit.lastDelta[0] += 512;
                            if (unit.lastDelta[0] > 0) {
                                unit.lastDelta[0] = 0;
                            }
                            break;
                        }
                        break;
                    }
                    case 9: {
                        unit.advance();
                        unit.lastDelta[1] += 7680;
                        if (unit.lastDelta[1] > 49152) {
                            unit.lastDelta[1] = 49152;
                        }
                        int spawnX = unitX;
                        int spawnY = unitY;
                        // The unit bursts within 28 px of the screen bottom, and only while
                        // falling.
                        if (unitY >= BaseCanvas.screenHeight - 28 && unit.lastDelta[1] > 0) {
                            spawnProjectile(0, spawnX, spawnY, false);
                            unit.visible = false;
                        }
                        break;
                    }
                    case 15: {
                        int hitResult;
                        if ((hitResult = triggerInteraction(unit, 1)) != -1) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        // moveSprite steers the unit toward childX[0] and a height one player
                        // frame above player.posY. applyVelocity is cleared so the unit is not
                        // moved twice.
                        moveSprite(unit, unit.childX[0], player.posY - player.getFrameHeight(), true, true, true);
                        unit.flipX = (unit.lastDelta[0] > 0);
                        applyVelocity = false;
                        break;
                    }
                    case 19:
                    case 24: {
                        int hitResult;
                        if ((hitResult = triggerInteraction(unit, 1)) != -1) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        break;
                    }
                    case 20: {
                        unit.advance();
                        unit.lastDelta[1] += 5120;
                        if (unit.lastDelta[1] > 49152) {
                            unit.lastDelta[1] = 49152;
                        }
                        int spawnX = unitX;
                        int spawnY = unitY;
                        if (findTileOffset(unit) != -1) {
                            // The burst is centered on the unit's x and raised by the height of
                            // the first bullet sprite.
                            spawnProjectile(0, spawnX - bulletSprites[0].getWidth() / 2, spawnY - bulletSprites[0].getHeight(), false);
                            unit.visible = false;
                        }
                        break;
                    }
                    case 21: {
                        // lastDelta[1] holds a speed magnitude, kept between 0 and moveSpeed, and
                        // childFlags[1] holds its sign. Decelerating to zero flips the sign, so
                        // the unit rises, slows, then falls faster.
                        unit.lastDelta[1] += GameScreen.frameDelta / 3 * unit.childFlags[1];
                        if (unit.lastDelta[1] < 0) {
                            unit.lastDelta[1] = 0;
                            unit.childFlags[1] = (byte)(-unit.childFlags[1]);
                        } else if (unit.lastDelta[1] > GameConstants.moveSpeed) {
                            unit.lastDelta[1] = GameConstants.moveSpeed;
                        }
                        applyVelocity = false;
                        unit.posX += unit.lastDelta[0];
                        unit.posY += unit.lastDelta[1] * unit.childFlags[1];
                        int hitOffset;
                        // A tile hit flips the direction and pushes the unit back by the returned
                        // overlap.
                        if ((hitOffset = findTileOffset(unit)) != -1) {
                            unit.childFlags[1] = (byte)(-unit.childFlags[1]);
                            unit.posY -= hitOffset;
                            break;
                        }
                        break;
                    }
                    case 22: {
                        int hitResult;
                        if ((hitResult = triggerInteraction(unit, 1)) != -1) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        else if (isSolidTile(centerX, centerY)) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        moveSprite(unit, unit.childX[0], player.posY - player.getFrameHeight(), true, true, true);
                        final int[] array2;
                        // hitCounts is passed as the buffer computeFacing fills, and element 2 is
                        // read back below. Values outside 0 to 4 leave frameIndex unchanged.
                        computeFacing(array2 = hitCounts, 0, 0, unit.lastDelta[0], unit.lastDelta[1]);
                        if (unit.active) {
                            // pick the frame that matches the movement direction
                            switch (array2[2]) {
                                case 0: {
                                    unit.frameIndex = 24;
                                    break;
                                }
                                case 1: {
                                    unit.frameIndex = 25;
                                    break;
                                }
                                case 2: {
                                    unit.frameIndex = 18;
                                    break;
                                }
                                case 3: {
                                    unit.frameIndex = 21;
                                    break;
                                }
                                case 4: {
                                    unit.frameIndex = 20;
                                    break;
                                }
                            }
                            unit.flipX = (unit.lastDelta[0] > 0);
                        }
                        applyVelocity = false;
                        break;
                    }
                    case 25: {
                        unit.lastDelta[1] += GameScreen.frameDelta / 3;
                        if (unit.lastDelta[1] > GameConstants.moveSpeed) {
                            unit.lastDelta[1] = GameConstants.moveSpeed;
                        }
                        applyVelocity = false;
                        unit.posX += unit.lastDelta[0];
                        unit.posY += unit.lastDelta[1];
                        int hitOffset;
                        if ((hitOffset = findTileOffset(unit)) != -1) {
                            unit.visible = false;
                        }
                        break;
                    }
                }
                // Velocity is added here only for kinds that did not move themselves above. A
                // moving unit also sinks frameSteps per update.
                if (applyVelocity) {
                    unit.posX += unit.lastDelta[0];
                    unit.posY += unit.lastDelta[1];
                    if (unit.moving) {
                        unit.posY += FixedPoint.toFixed(GameScreen.frameSteps);
                    }
                }
                // Kind 23 is exempt from culling. Other units are hidden once they are more than
                // one frame size outside the screen.
                if (unit.kind != 23) {
                    final int outX = unit.getX();
                    final int outY = unit.getY();
                    if (outX < -unit.getFrameWidth() || outX > BaseCanvas.screenWidth + unit.getFrameWidth() || outY < -unit.getFrameHeight() || outY > BaseCanvas.screenHeight + unit.getFrameHeight()) {
                        unit.visible = false;
                    }
                }
            }
        }
    }

    private static final void updatePlayer2() {
        player.frameIndex = getAnimFrame();
        // Spawning happens only while ammoCount equals levelEndIndex and dropCount is nonzero, and
        // then on every fourth animFrame.
        if (ammoCount == levelEndIndex) {
            if (dropCount == 0) {
                return;
            }
            if (animFrame % 4 == 0) {
                // shifts every spawn sideways in a repeating pattern
                int offset = 0;
                // The sideways offset repeats every three spawns: animFrame/4 % 3 of 0, 1, 2 gives
                // 0, (2-3)*4 = -4 and (4-3)*4 = +4 pixels, so spawns at animFrame 0, 4, 8 and 12
                // are shifted 0, -4, +4, 0.
                if (animFrame != 0 && (offset = animFrame / 4 % 3) != 0) {
                    offset = (offset * 2 - 3) * 4;
                }
                int spawnX = 0;
                int spawnY = 0;
                int velX = 0;
                int velY = 0;
                // actorState picks the spawn point and direction. State 5 fires sideways and
                // honours flipX, state 8 fires diagonally upward, and other states spawn nothing.
                switch (actorState) {
                    case 2: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameCenterX(frame, 0) + offset;
                        spawnY = player.frameYSwapped(frame, 0);
                        velX = 0;
                        velY = -GameConstants.halfHeight;
                        spawnEntity(comboCount, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                    case 4: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameCenterX(frame, 0) + offset;
                        spawnY = player.frameXSwapped(frame, 0);
                        velX = 0;
                        velY = GameConstants.halfHeight;
                        spawnEntity(comboCount, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                    case 5: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameOffset(frame, 0);
                        spawnY = player.frameCenterY(frame, 0) + offset;
                        velX = GameConstants.halfWidth;
                        if (player.flipX) {
                            velX = -velX;
                        }
                        velY = 0;
                        spawnEntity(comboCount, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                    case 8: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameOffset(frame, 0) + offset;
                        spawnY = player.frameYSwapped(frame, 0);
                        velX = (player.flipX ? (-GameConstants.halfWidth) : GameConstants.halfWidth);
                        velY = -GameConstants.halfHeight;
                        spawnEntity(comboCount, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                }
            }
            // Only comboCount 1 repeats. animFrame cycles up to 20, and ammoCount drops to
            // levelEndIndex - 1, so the spawn branch stays off until ammoCount is back at
            // levelEndIndex.
            if (comboCount == 1) {
                if (actorState != 1 && actorState != 6 && actorState != 7) {
                    if (player.stopped && actorState != 5) {
                        animFrame = 0;
                    }
                    else {
                        ++animFrame;
                        if (animFrame >= 20) {
                            animFrame = 0;
                            return;
                        }
                        ammoCount = levelEndIndex - 1;
                        return;
                    }
                }
                else {
                    animFrame = 0;
                }
            }
            else {
                animFrame = 0;
            }
        }
    }

    /**
     * Order of precedence: a nonzero freezeTicks keeps the current frame, then states 6 and 7,
     * then airborne, stopped and animState 0 or 1. ammoCount and animStep must be valid indexes
     * into whichever table is used.
     */
    private static final int getAnimFrame() {
        int result = player.frameIndex;
        if (freezeTicks == 0) {
            if (actorState == 6) {
                return StageData.pauseFrames[ammoCount];
            }
            if (actorState == 7) {
                return StageData.victoryFrames[ammoCount];
            }
            if (player.timer != 0) {
                int offset = -1;
                switch (player.timer) {
                    case 1: {
                        offset = 0;
                        break;
                    }
                    case 2: {
                        offset = 1;
                        break;
                    }
                    case 3: {
                        offset = 2;
                        break;
                    }
                    default:
                        break;
                }
                // The airborne frame is a table base plus 0 to 2 for the jump part. State 4 uses
                // no offset, and unknown states give frame 100. A timer outside 1 to 3 keeps the
                // current frame.
                if (offset >= 0) {
                    int value;
                    switch (actorState) {
                        case 1: {
                            value = StageData.spinFrames[ammoCount] + offset;
                            break;
                        }
                        case 2: {
                            value = StageData.diveFrames[ammoCount] + offset;
                            break;
                        }
                        case 3: {
                            value = StageData.throwFrames[ammoCount] + offset;
                            break;
                        }
                        case 4: {
                            value = StageData.flyFrames[ammoCount];
                            break;
                        }
                        case 5: {
                            value = StageData.landFrames[ammoCount] + offset;
                            break;
                        }
                        case 8: {
                            value = StageData.wallFrames[ammoCount] + offset;
                            break;
                        }
                        case 9: {
                            value = StageData.swimFrames[ammoCount] + offset;
                            break;
                        }
                        default:
                            value = 100;
                            break;
                    }
                    return value;
                }
            }
            else if (player.stopped) {
                int[] table;
                int index;
                int offset;
                switch (actorState) {
                    case 1: {
                        table = StageData.climbFrames;
                        index = ammoCount;
                        break;
                    }
                    case 3: {
                        table = StageData.dashFrames;
                        index = ammoCount;
                        break;
                    }
                    case 5: {
                        table = StageData.turnFrames;
                        index = ammoCount;
                        break;
                    }
                    default: {
                        table = StageData.guardFrames;
                        index = animStep;
                        break;
                    }
                }
                offset = table[index];
                return offset;
            }
            else if (animState == 1) {
                int value;
                switch (actorState) {
                    case 1: {
                        value = StageData.runFrames[ammoCount] + animStep;
                        break;
                    }
                    case 2: {
                        value = StageData.jumpFrames[ammoCount] + animStep;
                        break;
                    }
                    case 3: {
                        value = StageData.attackFrames[ammoCount] + animStep;
                        break;
                    }
                    case 5: {
                        value = StageData.fallFrames[ammoCount] + animStep;
                        break;
                    }
                    case 8: {
                        value = StageData.stunFrames[ammoCount] + animStep;
                        break;
                    }
                    default: {
                        value = StageData.hitFrames[animStep];
                        break;
                    }
                }
                return value;
            }
            else if (animState == 0) {
                int[] table;
                int index;
                int offset;
                switch (actorState) {
                    case 1: {
                        table = StageData.reloadFrames;
                        index = ammoCount;
                        break;
                    }
                    case 2: {
                        table = StageData.deathFrames;
                        index = ammoCount;
                        break;
                    }
                    case 3: {
                        table = StageData.shootFrames;
                        index = ammoCount;
                        break;
                    }
                    case 5: {
                        table = StageData.crouchFrames;
                        index = ammoCount;
                        break;
                    }
                    default: {
                        table = StageData.phases;
                        index = animStep;
                        break;
                    }
                }
                offset = table[index];
                return offset;
            }
        }
        return result;
    }

    // lifts the player by the given amount and ends the jump or fall
    private static final void applyKnockback(final int amount) {
        player.setY(player.getY() - amount);
        player.timer = 0;
        player.tick = 0;
        player.hidden = true;
        // Landing drops states 4 and 9 back to state 0.
        if (actorState == 4 || actorState == 9) {
            actorState = 0;
            animFrame = 0;
        }
    }

    private static final void updatePlayerPhysics() {
        // paused is cleared when stateTicks reaches bossTargetY. This is the same moment
        // drawPlayer stops blinking.
        if (GameScreen.stateTicks >= bossTargetY) {
            paused = false;
        }
        if (freezeTicks == 0) {
            animSpeed = (player.stopped ? 3 : 6);
            // A deathTimer of -1 means it is not running. Otherwise the phase advances once it
            // passes victoryFrames.length + 20, for example after 31 with 10 victory frames.
            if (deathTimer != -1) {
                ++deathTimer;
                if (deathTimer > StageData.victoryFrames.length + 20) {
                    advancePhase();
                    return;
                }
            }
            if (player.timer == 0) {
                if (!player.hidden) {
                    setEntityState(player, 3);
                }
            }
            else {
                // The jump runs on player.tick. Ticks 0 to 5 rise by jumpVelocity with timer 1,
                // tick 6 is the apex with timer 2, and later ticks fall with timer 3.
                int tick;
                if ((tick = player.tick) > 6) {
                    player.timer = 3;
                }
                else if (tick <= 5) {
                    player.timer = 1;
                    if (isFloorClear()) {
                        player.setY(player.getY() - jumpVelocity);
                    }
                    else {
                        player.tick = 5;
                        player.timer = 2;
                    }
                }
                else {
                    player.timer = 2;
                }
                player.tick++;
            }
            int groundOffset = findGroundOffset();
            // In animState 7, the ground found by the first probe is ignored for this frame.
            if (freezeTicks == 0 && animState == 7) {
                groundOffset = -1;
            }
            // Reaching groundLevel clamps the player and ends any jump. Unless the death timer
            // runs, the idle frame is restored.
            if (player.posY >= groundLevel) {
                player.posY = groundLevel;
                if (player.timer > 0) {
                    applyKnockback(0);
                    if (deathTimer == -1) {
                        player.frameId = -1;
                        player.frameIndex = StageData.phases[0];
                    }
                }
                player.hidden = true;
            }
            else if (groundOffset == -1 && player.timer == 0) {
                player.timer = 3;
                player.tick = 8;
            }
            else if (groundOffset == -1 && player.timer != 1 && player.posY < groundLevel) {
                player.setY(player.getY() + GameScreen.frameSteps);
            }
            // The ground is probed again after this frame's movement, so the player is lifted out
            // by the overlap. This never happens while rising (timer 1), so a jump can leave the
            // ground.
            int pushOut;
            if ((pushOut = findGroundOffset()) != -1 && player.timer != 1) {
                applyKnockback(pushOut);
            }
        }
        int triggerIdx;
        if ((triggerIdx = triggerInteraction(player, 0)) != -1) {
            boolean takeDamage = true;
            final SpriteRenderer target = activeObjects[triggerIdx];
            if (target.kind == 23) {
                // this kind only hurts where its slanted body actually overlaps the player
                takeDamage = false;
                int partCount = 1;
                if (player.frameMap != null) {
                    partCount = player.frameMap.length;
                }
                final int hitFrame = target.frameIndex;
                final int playerFrame = player.frameIndex;
                int hitFound = 0;
                final int left = target.frameX(0, hitFrame);
                final int right = target.frameXMirror(0, hitFrame);
                final int bottom = target.frameBottom(0, hitFrame);
                final int top = target.frameY(0, hitFrame);
                final int dxTotal = right - left;
                final int dyTotal = top - bottom;
                // The segment from (left, bottom) to (right, top) is tested as 14 small boxes,
                // each spanning 2/16 of it and starting 1/16 after the previous one. With dxTotal
                // 32, each box is 4 px wide and starts 2 px after the last.
                int step = 0;
                while (step < 14) {
                    int x1 = left + (step * dxTotal >> 4);
                    int x2 = left + ((step + 2) * dxTotal >> 4);
                    final int y1 = bottom + (step * dyTotal >> 4);
                    final int y2 = bottom + ((step + 2) * dyTotal >> 4);
                    // Swapping the x ends keeps x1 <= x2 when the target's frame is mirrored, so
                    // the overlap test below still holds.
                    if (x2 < x1) {
                        final int tmp = x2;
                        x2 = x1;
                        x1 = tmp;
                    }
                    int part = 0;
                    while (part < partCount) {
                        final int playerLeft = player.frameX(part, playerFrame);
                        final int playerRight = player.frameXMirror(part, playerFrame);
                        final int playerTop = player.frameY(part, playerFrame);
                        final int playerBottom = player.frameBottom(part, playerFrame);
                        if (x1 <= playerRight && x2 >= playerLeft && y1 <= playerBottom && y2 >= playerTop) {
                            hitFound = 1;
                        }
                        ++part;
                    }
                    ++step;
                }
                if (hitFound != 0) {
                    takeDamage = true;
                }
            }
            if (takeDamage) {
                // Damage is looked up by the kind of the touching object.
                reduceTime(GameConstants.enemyTypes[activeObjects[triggerIdx].kind]);
            }
        }
    }

    public static final void runFrame() {
        try {
            switch (phase) {
                // Phase 0 runs the full update in this order, so later steps see the positions
                // already moved this frame.
                case 0: {
                    updateSpawnQueue();
                    updateAttackFlags();
                    updateStage2();
                    updatePlayerPhysics();
                    updatePlayer2();
                    updateActors();
                    updateEntities();
                    updateProjectiles();
                    updateEffects();
                    if (scrollRangeX > 0) {
                        int nextScrollX;
                        // With no scroll speed, the background offset is derived from menuIndex.
                        // With scrollRangeX 64 and menuIndex 200, this gives -((200 << 7) % 16384)
                        // = -9216. Both paths stay within ±(range << 8).
                        if (offsetX == 0) {
                            nextScrollX = -((GameScreen.menuIndex << 7) % (scrollRangeX << 8));
                        }
                        else {
                            bgScrollX += offsetX;
                            nextScrollX = bgScrollX % (scrollRangeX << 8);
                        }
                        bgScrollX = nextScrollX;
                        if (scrollRangeY != 0) {
                            int nextScrollY;
                            if (offsetY == 0) {
                                nextScrollY = -((GameScreen.menuIndex << 7) % (scrollRangeY << 8));
                            }
                            else {
                                bgScrollY += offsetY;
                                nextScrollY = bgScrollY % (scrollRangeY << 8);
                            }
                            bgScrollY = nextScrollY;
                        }
                    }
                    player.advance();
                    randomizeOffsets();
                    // The battle ends once the player is within half a screen of lowerBoundX and
                    // every counted active enemy is kind 17, or none is active. enemies must hold
                    // at least 25 entries.
                    if (player.posX >= lowerBoundX - (BaseCanvas.screenWidth >> 1)) {
                        if (activeActorCount != 0) {
                            int count = 0;
                            for (int i2 = 0; i2 < 25; ++i2) {
                                if (enemies[i2].active && enemies[i2].kind == 17) {
                                    ++count;
                                }
                            }
                            if (activeActorCount == count) {
                                resetBattle();
                            }
                        }
                        else {
                            resetBattle();
                        }
                    }
                    // flagB lets render draw phases 0, 4 and 5, so nothing is drawn before the
                    // first full update.
                    flagB = true;
                    if (0 != GameScreen.flashTicks) {
                        GameScreen.flashTicks--;
                    }
                    // attackState -2 lasts exactly one frame before becoming -1.
                    if (attackState == -2) {
                        attackState = -1;
                        break;
                    }
                    break;
                }
                case 5:
                case 2: {
                    updateStage2();
                    break;
                }
                // Phases 4 and 9 keep the world animating without player physics until timers[3]
                // reaches zero.
                case 4:
                case 9: {
                    updateActors();
                    updateEntities();
                    updateProjectiles();
                    updateEffects();
                    player.advance();
                    if (GameScreen.timers[3] != 0) {
                        break;
                    }
                    // Phase 9 returns to phase 2 with the background scroll and front sprite
                    // cleared.
                    if (phase == 9) {
                        GameScreen.timers[6] = 0;
                        scrollRangeX = 0;
                        frontSprite = null;
                        phase = 2;
                        break;
                    }
                    if (phase == 4) {
                        animPhase = points;
                        // Phase 4 either hands over to onPlayerDied, or continues the game and
                        // resets counters.
                        if (GameScreen.loadPending == 0) {
                            GameScreen.onPlayerDied();
                            break;
                        }
                        GameScreen.continueGame();
                        initCounters();
                        return;
                    }
                    break;
                }
            }
        }
        catch (Throwable t) {}
    }

    // draws player with blink-on-hit effect
    private static final void drawPlayer(final ScaledGraphics canvas) {
        // While stateTicks is below bossTargetY, the player is drawn only on odd ticks, which
        // makes it blink.
        if (bossTargetY <= GameScreen.stateTicks || GameScreen.stateTicks % 2 != 0) {
            player.draw(canvas);
        }
    }

    public static void render(final ScaledGraphics canvas) {
        try {
            // A locked camera adds the shake offsets to the current translation. Otherwise the
            // translation is reset to the origin.
            if (cameraLocked) {
                canvas.translate(offsetX2, offsetY2);
            }
            else {
                canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
            }
            switch (phase) {
                // Phase 2 draws only the layers and the HUD, at the origin.
                case 2: {
                    canvas.translate(0 - canvas.getTranslateX(), 0 - canvas.getTranslateY());
                    drawLayers(canvas);
                    paintHud(canvas);
                    return;
                }
                case 0:
                case 4:
                case 5: {
                    if (!flagB) {
                        return;
                    }
                    break;
                }
                case 9: {
                    break;
                }
                default: {
                    return;
                }
            }
            drawLayers(canvas);
            int index = 0;
            // A failure while drawing one tile layer skips the remaining layers, but the actors,
            // player and HUD are still drawn.
            try {
                while (index < enemyCount) {
                    drawTileLayer(canvas, index++);
                }
            }
            catch (Throwable t) {}
            // Draw order sets depth: actors are drawn first and effects last, on top.
            drawActors(canvas);
            drawPlayer(canvas);
            drawEntities(canvas);
            drawProjectiles(canvas);
            drawEffects(canvas);
            boolean showBar = false;
            if (!GameConstants.isPaused) {
                showBar = true;
            }
            // When not paused, a black bar covers the bottom 16 px before the HUD is drawn over
            // it.
            if (showBar) {
                canvas.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                canvas.setColor(0);
                canvas.fillRect(0, BaseCanvas.screenHeight - 16 - 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            }
            drawHud(canvas);
            paintMessages(canvas);
        }
        catch (Throwable t2) {}
    }
}
