package unnamed;

// Per-frame behaviour of the large enemies: the two multi-part bosses (types 25 and 26),
// the flying escort boss, and the hovering shooter.
public final class ActorManager
{
    /**
     * Centre line for the type 25 up and down bobbing (states 24 and 25).
     */
    private static int baseY;
    private static byte[] cachedBytes;
    public static boolean[] flags;
    private static byte[] rawBytes;
    public static SpriteRenderer player;
    private static SpriteRenderer[] bullets;
    public static SpriteRenderer[] activeObjects;
    public static int activeActorCount;
    /**
     * Scratch output for computeFacing. Indices 0 and 1 scale shot speed, index 2 is a direction
     * table index and index 3 a flip flag.
     */
    public static final int[] facing = new int[4];

    private static void updateBoss(int index)
    {
        SpriteRenderer boss = activeObjects[index];
        int hit;
        if ((hit = checkCollision(boss, 1)) != -1)
        {
            SpriteRenderer bullet = bullets[hit];
            damageActor(index, GameConstants.projectileDamage[bullet.type]);
            if (boss.type == 26 || boss.type == 25)
            {
                int part = bullet.part;
                boolean partDestroyed = false;
                // && binds tighter than ||, so type 26 tracks parts 0-3 and type 25 tracks parts
                // 0-2. Hits on any other part only do the general damage above.
                if (part <= 3 && boss.type == 26 || part <= 2 && boss.type == 25)
                {
                    // each part keeps a 6-bit health counter packed into partHealth
                    int health = boss.partHealth >> 8 + part * 6 & 0x3f;
                    // Health is clamped at 0, so once a part is broken, every further hit on it
                    // sets partDestroyed again. The frame checks below keep that repeat harmless.
                    if (--health <= 0)
                    {
                        partDestroyed = true;
                        health = 0;
                    }
                    // Clear the 6-bit slot before writing to it. Without this, the OR below would
                    // merge the old and new counts.
                    boss.partHealth &= ~(63 << 8 + part * 6);
                    boss.partHealth |= health << 8 + part * 6;
                }
                // Three hits on part 2 while the eye child is showing close it (effect 39). The
                // counter resets only when state 35 is entered.
                if (boss.type == 26 && part == 2 && boss.effect != 39 && boss.partFrames[2] != 6 && boss.children[0].visible)
                {
                    boss.hitCount++;
                    if (boss.hitCount >= 3)
                    {
                        boss.effect = 39;
                        boss.children[0].visible = false;
                    }
                }
                if (partDestroyed)
                {
                    // switch the destroyed part to its broken frame
                    if (boss.type == 26)
                    {
                        if (part == 0 && boss.partFrames[0] != 4)
                        {
                            boss.partFrames[0] = 4;
                        }
                        if (part == 1 && boss.partFrames[1] != 5)
                        {
                            boss.partFrames[1] = 5;
                        }
                        if (part == 2 && boss.partFrames[2] != 6)
                        {
                            boss.children[0].visible = false;
                            boss.partFrames[2] = 6;
                        }
                        if (part == 3 && boss.partFrames[3] != 7)
                        {
                            boss.partFrames[3] = 7;
                        }
                    }
                    else if (boss.type == 25)
                    {
                        if (part == 0 && boss.partFrames[0] != 3)
                        {
                            boss.partFrames[0] = 3;
                        }
                        if (part == 1 && boss.partFrames[1] != 4)
                        {
                            boss.partFrames[1] = 4;
                        }
                        if (part == 2 && boss.partFrames[2] != 5)
                        {
                            boss.partFrames[2] = 5;
                        }
                    }
                }
            }
        }
        // Type 25 returns before the end of this method, so the closing updateSprite call only
        // runs for type 26 and the escort boss.
        boss.update();
        boolean timeUp = false;
        // Sampled once, after update(). Every state below sees the same answer for this frame.
        if (GameScreen.ticks >= boss.nextActionTime)
        {
            timeUp = true;
        }
        if (boss.type == 25)
        {
            int nextState = -1;
            // Death sequence: drift to the horizontal screen centre and spawn effects for 9 frames
            // (counter 1..9). State 14 then runs 5 more frames before removal.
            if (boss.state == 13)
            {
                moveTowards(boss, GameScreen.baseX + (Screen.screenWidth >> 1), 0, true, false, false);
                boss.moveFlags = 0;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                boss.counter++;
                if (boss.counter > 8)
                {
                    boss.state = 14;
                    boss.counter = 0;
                }
            }
            else if (boss.state == 14)
            {
                boss.moveFlags = 0;
                boss.counter++;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.counter >= 5)
                {
                    boss.children[0].inUse = false;
                    boss.children[1].inUse = false;
                    // The two children are released with the body, so the actor count drops by 3
                    // in total, counting removeActor.
                    activeActorCount -= 2;
                    removeActor(index);
                    return;
                }
            }
            else if (boss.state == 24)
            {
                // State 24 sinks by one pixel per frame to baseY + 14 until the timer ends, then
                // goes to 18. State 25 below does the same upwards to baseY - 14 and then goes to
                // 11.
                if (timeUp)
                {
                    nextState = 18;
                }
                else
                {
                    boss.y++;
                    if (boss.y > baseY + 14)
                    {
                        boss.y = baseY + 14;
                    }
                }
            }
            else if (boss.state == 25)
            {
                if (timeUp)
                {
                    nextState = 11;
                }
                else
                {
                    boss.y--;
                    if (boss.y < baseY - 14)
                    {
                        boss.y = baseY - 14;
                    }
                }
            }
            else if (boss.state != 18 && boss.state != 20)
            {
                // States 18 and 20 skip this branch. They raise children[1] in the else at the
                // bottom instead.
                if (boss.state == 22)
                {
                    int partIndex = 2;
                    // Maps the head frame (6..10, set by the aiming code below) to the part whose
                    // offset the shot starts from. Frame 6 maps to part 4 and frame 10 to part 0.
                    switch (boss.children[0].frame)
                    {
                        case 6:
                            partIndex = 4;
                            break;
                        case 7:
                            partIndex = 3;
                            break;
                        case 8:
                            partIndex = 2;
                            break;
                        case 9:
                            partIndex = 1;
                            break;
                        case 10:
                            partIndex = 0;
                            break;
                        default:
                            break;
                    }
                    if (timeUp)
                    {
                        // Horizontal speed is scaled so the vertical speed is a fixed 150. For
                        // example, dx = 75 with a vertical gap of 150 gives slope 75, so the
                        // velocity is (75, -150) before toFixed.
                        int slope = (player.x - (boss.x + StageData.partOffsetX[2])) * 150 / (boss.y - player.y);
                        spawnProjectile(23, boss.x - GameScreen.baseX + StageData.partOffsetX[partIndex], boss.y - GameScreen.baseLevel + StageData.partOffsetY[partIndex],
                                FixedMath.toFixed(slope), -FixedMath.toFixed(150), false);
                        nextState = 23;
                        boss.nextActionTime = GameScreen.ticks + 50;
                    }
                    else
                    {
                        // turn the head towards the player
                        int dx = player.x - (boss.x + StageData.partOffsetX[2]);
                        // Five head frames by horizontal distance: below -70, -70..-29, -28..28,
                        // 29..70, above 70. children[1] shows only when the head is centred (frame
                        // 8).
                        if (dx < -70)
                        {
                            boss.children[0].frame = 10;
                            boss.children[1].visible = false;
                        }
                        else if (dx < -28)
                        {
                            boss.children[0].frame = 9;
                            boss.children[1].visible = false;
                        }
                        else if (dx > 70)
                        {
                            boss.children[0].frame = 6;
                            boss.children[1].visible = false;
                        }
                        else if (dx > 28)
                        {
                            boss.children[0].frame = 7;
                            boss.children[1].visible = false;
                        }
                        else
                        {
                            boss.children[0].frame = 8;
                            boss.children[1].visible = true;
                        }
                    }
                }
                else if (boss.state == 23)
                {
                    if (timeUp)
                    {
                        nextState = 21;
                    }
                }
                else if (boss.state == 15)
                {
                    if (timeUp)
                    {
                        // Three-shot fan from the same muzzle point: straight up and 30 degrees
                        // either side. sin and cos return fixed values, so the product with the
                        // fixed speed is rescaled once with fromFixed.
                        int speed = FixedMath.toFixed(10);
                        int angle = FixedMath.toFixed(30);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, 0, -speed, false);
                        int velocityX = FixedMath.fromFixed(FixedMath.sin(angle, false) * speed);
                        int velocityY = FixedMath.fromFixed(FixedMath.cos(angle, false) * speed);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, velocityX, -velocityY, false);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, -velocityX, -velocityY, false);
                        nextState = 16;
                        boss.nextActionTime = GameScreen.ticks + 30 + randomInt(15);
                        boss.destination[0] = player.x - 50;
                        boss.moveFlags = 1;
                    }
                }
                else if (boss.state == 16)
                {
                    if (timeUp)
                    {
                        // Four-shot fan at 10 and 30 degrees either side, with no centre shot.
                        int speed = FixedMath.toFixed(10);
                        int angle = FixedMath.toFixed(10);
                        int velocityX = FixedMath.fromFixed(FixedMath.sin(angle, false) * speed);
                        int velocityY = FixedMath.fromFixed(FixedMath.cos(angle, false) * speed);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, velocityX, -velocityY, false);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, -velocityX, -velocityY, false);
                        int wideAngle = FixedMath.toFixed(30);
                        int wideVelocityX = FixedMath.fromFixed(FixedMath.sin(wideAngle, false) * speed);
                        int wideVelocityY = FixedMath.fromFixed(FixedMath.cos(wideAngle, false) * speed);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, wideVelocityX, -wideVelocityY, false);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, -wideVelocityX, -wideVelocityY, false);
                        nextState = 17;
                        boss.nextActionTime = GameScreen.ticks + 30 + randomInt(15);
                        boss.destination[0] = player.x - 50;
                        boss.moveFlags = 1;
                    }
                }
                else if (boss.state == 17)
                {
                    if (timeUp)
                    {
                        // Five-shot fan at 0, 20 and 40 degrees. The next state, 19, is driven by
                        // children[1] reaching 40, not by a timer, so no nextActionTime is set.
                        int speed = FixedMath.toFixed(10);
                        int angle = FixedMath.toFixed(20);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, 0, -speed, false);
                        int velocityX = FixedMath.fromFixed(FixedMath.sin(angle, false) * speed);
                        int velocityY = FixedMath.fromFixed(FixedMath.cos(angle, false) * speed);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, velocityX, -velocityY, false);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, -velocityX, -velocityY, false);
                        int wideAngle = FixedMath.toFixed(40);
                        int wideVelocityX = FixedMath.fromFixed(FixedMath.sin(wideAngle, false) * speed);
                        int wideVelocityY = FixedMath.fromFixed(FixedMath.cos(wideAngle, false) * speed);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, wideVelocityX, -wideVelocityY, false);
                        spawnProjectile(24, boss.x - GameScreen.baseX + 45, boss.y - GameScreen.baseLevel - 90, -wideVelocityX, -wideVelocityY, false);
                        nextState = 19;
                    }
                }
                else if (boss.state != 19 && boss.state != 21)
                {
                    if (timeUp)
                    {
                        // Idle (state 11 and any state not handled above): when the timer ends,
                        // take the bobbing route (24) if randomInt(100) is above 50, otherwise the
                        // volley route (20).
                        if (randomInt(100) > 50)
                        {
                            nextState = 24;
                            boss.nextActionTime = GameScreen.ticks + 50;
                        }
                        else
                        {
                            nextState = 20;
                        }
                    }
                    else
                    {
                        boss.falling = false;
                    }
                }
                else if (boss.children[1].y < 40)
                {
                    boss.children[1].y += 2;
                }
                else
                {
                    boss.children[1].y = 40;
                    boss.children[1].visible = false;
                    if (boss.state == 19)
                    {
                        nextState = 25;
                        boss.nextActionTime = GameScreen.ticks + 50;
                    }
                    else
                    {
                        nextState = 11;
                        boss.nextActionTime = GameScreen.ticks + randomInt(45);
                    }
                }
            }
            else if (boss.children[1].y > 0)
            {
                boss.children[1].y -= 2;
            }
            else
            {
                boss.children[1].y = 0;
                nextState = boss.state == 18 ? 15 : 22;
                boss.nextActionTime = GameScreen.ticks + randomInt(15);
            }
            if (nextState != -1)
            {
                boss.state = nextState;
                // Entry actions for a new state. 18 and 20 reset children[1] to y = 40 so the
                // raise above starts from the bottom each time.
                switch (nextState)
                {
                    case 18:
                        boss.children[1].visible = true;
                        boss.children[1].y = 40;
                        boss.children[1].frame = 12;
                        boss.destination[0] = player.x - 50;
                        boss.moveFlags = 1;
                        break;
                    case 20:
                        boss.children[1].visible = true;
                        boss.children[1].y = 40;
                        boss.children[1].frame = 11;
                        boss.destination[0] = player.x - 50;
                        boss.moveFlags = 1;
                        break;
                    case 21:
                        boss.children[1].visible = true;
                        boss.children[1].frame = 11;
                        boss.children[0].frame = 8;
                        boss.moveFlags = 1;
                        boss.destination[0] = player.x - 50;
                        break;
                    case 22:
                        boss.moveFlags = 0;
                        break;
                    default:
                        break;
                }
            }
            // Only the horizontal destination is followed; the y passed here is 0.
            if (boss.moveFlags == 1)
            {
                moveTowards(boss, boss.destination[0], 0, true, false, false);
            }
            return;
        }
        if (boss.type == 26)
        {
            int nextState = -1;
            if (boss.state != 34)
            {
                // partFrames[4] loops 8, 9, 10, 11 while the boss is alive. It freezes once it has
                // landed dead (state 34).
                boss.partFrames[4]++;
                if (boss.partFrames[4] >= 12)
                {
                    boss.partFrames[4] = 8;
                }
            }
            else
            {
                // The landed death sequence must finish even if the timer fires.
                timeUp = false;
            }
            boss.children[0].update();
            if (boss.state == 33)
            {
                boss.falling = true;
                boss.moveFlags = 0;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                int groundOffset;
                // A result above -1 means ground was found. The boss is snapped onto it by that
                // offset before the final countdown.
                if ((groundOffset = findTileOffset(boss)) > -1)
                {
                    boss.landed = true;
                    boss.setY(boss.getY() + groundOffset);
                    boss.state = 34;
                    boss.counter = 0;
                }
            }
            else if (boss.state == 34)
            {
                boss.moveFlags = 0;
                boss.counter++;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.counter >= 5)
                {
                    boss.children[0].inUse = false;
                    boss.children[1].inUse = false;
                    boss.children[2].inUse = false;
                    boss.children[3].inUse = false;
                    // Four children are released together with the body.
                    activeActorCount -= 4;
                    removeActor(index);
                    return;
                }
            }
            else if (boss.state == 35)
            {
                if (timeUp)
                {
                    nextState = 31;
                }
                else if (boss.partFrames[5] < 14)
                {
                    boss.partFrames[5]++;
                }
                else
                {
                    boss.children[0].flipped = true;
                    boss.children[0].x = -29;
                    boss.children[0].y = -29;
                    boss.children[0].visible = true;
                    boss.state = 36;
                    boss.nextActionTime = GameScreen.ticks + 75;
                }
            }
            else if (boss.state == 36)
            {
                if (timeUp)
                {
                    nextState = 37;
                }
                else if (boss.x - GameScreen.baseX > Screen.screenWidth / 2 && GameScreen.ticks % 3 == 0)
                {
                    spawnProjectile(21, boss.x - GameScreen.baseX - 60, boss.y - GameScreen.baseLevel, 0, 1, false);
                }
                boss.moveFlags = 1;
                boss.destination[0] = GameScreen.baseX + Screen.screenWidth;
                boss.destination[1] = 56;
            }
            else if (boss.state == 38)
            {
                int armOffset;
                // Retracting the arms: children[3].y drops by 2 per frame and children[2] stays 18
                // pixels below it. The last step takes children[3].y from -20 to -22, and the next
                // frame hides both arms.
                if ((armOffset = boss.children[3].y / 2) >= -10)
                {
                    armOffset--;
                    boss.children[2].y = 18 + 2 * armOffset;
                    boss.children[3].y = 2 * armOffset;
                }
                else
                {
                    boss.children[2].visible = false;
                    boss.children[3].visible = false;
                    nextState = 31;
                }
            }
            else if (boss.state == 37)
            {
                int armOffset;
                // Extending the arms: children[3].y starts at -20 and rises by 2 per frame to 0.
                // For example, -20 gives armOffset -9, which sets children[2].y to 0 and
                // children[3].y to -18. At 0 a type 22 shot is dropped and retraction begins.
                if ((armOffset = boss.children[3].y / 2) < 0)
                {
                    armOffset++;
                    boss.children[2].y = 18 + 2 * armOffset;
                    boss.children[3].y = 2 * armOffset;
                }
                else
                {
                    spawnProjectile(22, boss.x - GameScreen.baseX, boss.y - GameScreen.baseLevel, 0, 1, false);
                    nextState = 38;
                    boss.children[2].visible = false;
                }
                boss.moveFlags = 1;
                boss.destination[0] = GameScreen.baseX + Screen.screenWidth;
                boss.destination[1] = 42;
            }
            else
            {
                if (timeUp)
                {
                    // The eye is reopened (35) only while it is hidden, not flashing, and part 2
                    // is not broken. Otherwise the boss goes straight to the strafing run (36).
                    nextState = !boss.children[0].visible && boss.effect == 0 && boss.partFrames[2] != 6 ? 35 : 36;
                }
                boss.falling = false;
                boss.moveFlags = 1;
                boss.destination[0] = player.x;
                boss.destination[1] = 70;
            }
            // Flash after the eye is hit: partFrames[5] counts down to 12, then effect clears and
            // the frame rests at 15.
            if (boss.effect == 39)
            {
                int width = boss.children[0].getWidth();
                createProjectile(0, -29 + boss.getX() + randomInt(width) - (width >> 1), -29 + boss.getY() - randomInt(boss.children[0].getHeight()), false);
                if (boss.partFrames[5] > 12)
                {
                    boss.partFrames[5]--;
                }
                else
                {
                    boss.effect = 0;
                    boss.partFrames[5] = 15;
                }
            }
            if (nextState != -1)
            {
                boss.state = nextState;
                if (nextState == 35)
                {
                    boss.partFrames[5] = 12;
                    boss.nextActionTime = GameScreen.ticks + 75;
                    boss.hitCount = 0;
                    boss.effect = 0;
                }
                else if (nextState == 36)
                {
                    boss.nextActionTime = randomInt(15) + GameScreen.ticks;
                }
                else if (nextState == 37)
                {
                    boss.children[2].x = -25;
                    boss.children[2].y = -2;
                    boss.children[2].visible = true;
                    boss.children[3].x = 0;
                    boss.children[3].y = -20;
                    boss.children[3].visible = true;
                    boss.nextActionTime = GameScreen.ticks + 75;
                }
            }
            // the eye occasionally fires towards the player
            if (boss.children[0].visible && randomInt(100) < 15 && boss.children[0].currentAnimation == -1)
            {
                int[] result = facing;
                int eyeX = -29 + boss.x;
                int eyeY = -29 + boss.y;
                // facing is shared scratch space. Index 2 is read as the table direction and index
                // 3 as the flip flag, both taken before any other computeFacing call.
                computeFacing(result, 0, 0, player.x - eyeX, player.y - eyeY);
                int direction = result[2];
                boss.children[0].setAnimation(15, StageData.aimFrames, -direction, false);
                boss.children[0].flipped = result[3] != 0;
                // Tables hold left-facing offsets. When not flipped, adding twice the offset
                // mirrors the muzzle to the right side. For example, offset 10 gives x - 10 + 20 =
                // x + 10, and the x velocity is negated to match.
                int shotX = -29 + boss.getX() - StageData.muzzleOffsetX[direction];
                int shotY = -29 + boss.getY() - StageData.muzzleOffsetY[direction];
                int velocityX = -StageData.shotVelocityX[direction];
                int velocityY = StageData.shotVelocityY[direction];
                if (!boss.children[0].flipped)
                {
                    shotX += StageData.muzzleOffsetX[direction] << 1;
                    velocityX = -velocityX;
                }
                spawnProjectile(12, shotX, shotY, velocityX, velocityY, false);
            }
        }
        else
        {
            boss.animFrames = StageData.speedRanges[0];
            boss.animTimes = StageData.delayRanges[0];
            boss.animFlags = StageData.offsetRanges[0];
            boss.children[0].update();
            boss.children[1].update();
            if (boss.state == 2)
            {
                if (GameScreen.ticks >= boss.nextActionTime)
                {
                    // New flags are only set while fewer than 6 actors are active. Otherwise the
                    // check repeats every frame until the count drops.
                    if (activeActorCount < 6)
                    {
                        boss.moveFlags = 0;
                        boss.moveFlags |= 8;
                        boss.moveFlags |= 0x10;
                        boss.nextActionTime = GameScreen.ticks + 75;
                    }
                }
                else if (boss.moveFlags == 0)
                {
                    boss.moveFlags |= 2;
                    boss.target = player;
                    boss.moveFlags |= 4;
                    // A new follow offset is chosen only when no flags are set. The sign
                    // alternates with tick parity, so the height is -150 - r on even ticks and
                    // -150 + r on odd ones.
                    boss.offset[0] = randomInt(50) * (GameScreen.ticks % 2 == 0 ? 1 : -1);
                    boss.offset[1] = -150 - randomInt(20) * (GameScreen.ticks % 2 == 0 ? 1 : -1);
                }
            }
            else if (boss.state == 3)
            {
                boss.moveFlags = 0;
                boss.falling = true;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                int groundOffset;
                if ((groundOffset = findTileOffset(boss)) > -1)
                {
                    boss.landed = true;
                    boss.setY(boss.getY() + groundOffset);
                    boss.state = 4;
                    boss.counter = 0;
                }
            }
            else if (boss.state == 4)
            {
                boss.moveFlags = 0;
                boss.counter++;
                int width = boss.getWidth();
                createProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.counter >= 5)
                {
                    removeActor(index);
                    boss.children[0].inUse = false;
                    boss.children[1].inUse = false;
                    activeActorCount -= 2;
                    return;
                }
            }
            else if (boss.state == 0)
            {
                if (boss.moveFlags == 0)
                {
                    boss.moveFlags |= 1;
                    boss.nextActionTime = GameScreen.ticks + 75;
                    boss.destination[0] = GameScreen.baseX + (Screen.screenWidth >> 1);
                    boss.destination[1] = GameScreen.baseLevel + (Screen.screenHeight >> 2);
                }
                int dx = boss.destination[0] - boss.x;
                // The entry glide ends after 75 ticks, or once within 3 pixels horizontally of the
                // screen centre.
                if (GameScreen.ticks >= boss.nextActionTime || dx > -4 && dx < 4)
                {
                    boss.moveFlags = 0;
                    boss.state = 2;
                }
            }
        }
        updateSprite(boss);
    }

    private static void updateHoverEnemy(int index)
    {
        SpriteRenderer enemy = activeObjects[index];
        // Cleared every frame. Only moveTowards in state 1 moves this enemy.
        enemy.moveFlags = 0;
        int hit;
        // Bullets pass through while the enemy is falling (2) or exploding (3).
        if (enemy.state != 2 && enemy.state != 3 && (hit = checkCollision(enemy, 1)) != -1)
        {
            damageActor(index, GameConstants.projectileDamage[bullets[hit].type]);
        }
        enemy.update();
        if (enemy.state == 1)
        {
            if (GameScreen.ticks >= enemy.nextActionTime)
            {
                // Shoots only while on screen, but a fresh offset and timer are set either way.
                // The frame returns without moving.
                if (enemy.getX() > 0 && enemy.getX() < Screen.screenWidth)
                {
                    computeFacing(facing, enemy.x, enemy.y, player.x, player.y);
                    spawnProjectile(13, enemy.getX(), enemy.getY(), facing[0] * GameConstants.shotSpeedX, facing[1] * GameConstants.shotSpeedY, false);
                }
                enemy.offset[0] = randomInt(60) * (GameScreen.ticks % 2 == 0 ? 1 : -1);
                // Hover about 100 pixels above the player, with the sign of the random part
                // following tick parity.
                enemy.offset[1] = -(100 + randomInt(20) * (GameScreen.ticks % 2 == 0 ? 1 : -1));
                enemy.nextActionTime = GameScreen.ticks + 40 + randomInt(1);
                return;
            }
            moveTowards(enemy, player.x + enemy.offset[0], player.y + enemy.offset[1], true, true, false);
            return;
        }
        if (enemy.state == 2)
        {
            int width = enemy.getWidth();
            createProjectile(0, enemy.getX() + randomInt(width) - (width >> 1), enemy.getY() - randomInt(enemy.getHeight()), false);
            int groundOffset;
            // The fall also ends at the left screen edge, even without ground below.
            if ((groundOffset = findTileOffset(enemy)) > -1 || enemy.getX() <= 0)
            {
                enemy.landed = true;
                enemy.setY(enemy.getY() + groundOffset);
                enemy.state = 3;
                enemy.counter = 0;
                return;
            }
        }
        else if (enemy.state == 3)
        {
            enemy.counter++;
            int width = enemy.getWidth();
            createProjectile(0, enemy.getX() + randomInt(width) - (width >> 1), enemy.getY() - randomInt(enemy.getHeight()), false);
            if (enemy.counter >= 5)
            {
                removeActor(index);
                return;
            }
        }
        else if (enemy.state == 0)
        {
            enemy.counter++;
            int groundOffset = findTileOffset(enemy);
            // Entry lasts at most 10 frames, or ends sooner when ground is found.
            if (enemy.counter >= 10 || groundOffset > -1)
            {
                enemy.setY(enemy.getY() + groundOffset);
                enemy.state = 1;
                enemy.offset[0] = randomInt(40) * (GameScreen.ticks % 2 == 0 ? 1 : -1);
                enemy.offset[1] = -(100 + randomInt(20) * (GameScreen.ticks % 2 == 0 ? 1 : -1));
            }
        }
    }
}
