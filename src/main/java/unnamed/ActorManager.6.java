package unnamed;

// Per-unit update routines of the actor manager: movement, attacks and removal of units.
public final class ActorManager {
    private static final int NO_TARGET_KILL_TIMEOUT = 10;
    private static final int DAMAGE_MIN_INTERVAL = 10;
    private static final int SHOOT_TRIGGER_RANGE = 80;
    private static final int SHOOT_AIM_RANGE = 32;
    private static final int SHOOT_VERT_RANGE = 28;
    private static final int EDGE_MARGIN = 14;

    private static byte[] spawnPayloads;

    public static boolean[] activeFlags;

    private static byte[] actorAnimFrames;

    // Player SpriteRenderer for access to player position
    public static SpriteRenderer player;

    private static SpriteRenderer[] activeObjects;
    public static SpriteRenderer[] enemies;

    private static final int[] hitCounts = new int[4];
    public static int phase;
    public static int frameCounter;
    public static boolean paused;

    private static void tickUnit(int i) {
        SpriteRenderer sr;
        // Once lastDelta[0] leaves -1 it counts up one per tick, and the unit only advances its
        // animation: no hit checks, no decisions, no movement. At NO_TARGET_KILL_TIMEOUT (10) it
        // is removed.
        if ((sr = enemies[i]).lastDelta[0] != -1) {
            sr.lastDelta[0]++;

            if (sr.lastDelta[0] >= NO_TARGET_KILL_TIMEOUT) {
                removeActor(i);
                return;
            }

            sr.advance();
            return;
        }

        // checks for getting hurt
        int j;
        // triggerInteraction returns an index into activeObjects, or -1 for no contact. The damage
        // is looked up by the touching object's animTime.
        if ((j = triggerInteraction(sr, 1)) != -1) {
            SpriteRenderer sr2;
            sr2 = activeObjects[j];
            damageUnit(i, GameConstants.enemyTypes[sr2.animTime]);
        }

        // decides if needs to change movement
        if (GameScreen.stateTicks > sr.repeatCount) {
            if (sr.getX() > BaseCanvas.screenWidth - EDGE_MARGIN) {
                sr.dirX = 1;
                sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;

                sr.setAnimation(1, StageData.wiggleCycle, StageData.wiggleCycle.length, true);
            } else if (sr.getX() < EDGE_MARGIN) {
                sr.dirX = 2;
                sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;
                sr.flipX = true;

                sr.setAnimation(1, StageData.wiggleCycle, StageData.wiggleCycle.length, true);
            } else {
                sr.mapOffset = 0;

                int r = randomInt(100);
                // The attack is picked only when r is below 35. Otherwise the current dirX stays.
                if (r < 35) {
                    sr.dirX = 7;
                    sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;

                    sr.setAnimation(2, StageData.pulseCycle, StageData.pulseCycle.length, false);
                }
            }
        }

        switch (sr.dirX) {
            case 1:
                boolean canMove;
                if (!(canMove = moveActor(i, true, true, 2))) {
                    sr.dirX = 0;
                    // Setting repeatCount to the current tick lets the next tick pick a new choice
                    // at once.
                    sr.repeatCount = GameScreen.stateTicks;

                    sr.setAnimation(0, StageData.idleCycle, StageData.idleCycle.length, true);
                }
                break;

            case 2:
                if (!(canMove = moveActor(i, false, true, 2))) {
                    sr.dirX = 0;
                    sr.repeatCount = GameScreen.stateTicks;

                    sr.setAnimation(0, StageData.idleCycle, StageData.idleCycle.length, true);
                } else {
                    sr.mapOffset = 0;
                }
                break;

            case 7:
                // A frameId of -1 ends the attack and returns the unit to idle.
                if (sr.frameId == -1) {
                    sr.dirX = 0;
                    sr.setAnimation(0, StageData.idleCycle, StageData.idleCycle.length, true);
                    break;
                }

                // Fires only while the animation cursor is at 2. hitCounts[2] from computeFacing
                // indexes the offset tables.
                if (sr.cursor == 2) {
                    computeFacing(hitCounts, sr.posX, sr.posY, player.posX, player.posY);

                    // Spawn point is in map terms, 17 above the unit and 34 to its facing side.
                    // For example, posX 100 and menuIndex 20 give px 80, then 46 when flipped or
                    // 114 when not.
                    int px = sr.posX - GameScreen.menuIndex;
                    int py = sr.posY - GameScreen.levelIndex - 17;

                    int z = hitCounts[2];
                    int vx = -StageData.xOffsets[z];
                    int vy = StageData.yOffsets[z];

                    if (sr.flipX) {
                        px -= 34;
                    } else {
                        px += 34;
                        // Unflipped units shoot the other way, so the table speed is negated back.
                        vx = -vx;
                    }

                    spawnEntity(14, px, py, vx, vy, false);

                    sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 10;
                }
                break;
        }

        sr.advance();
    }

    private static void animateUnit(int i) {
        SpriteRenderer sr;
        // This dying phase still falls through to movement below. Each tick a particle is spawned
        // at a random spot: across the frame width centred on getX (width 20 gives -10..+9 if
        // randomInt is 0-based) and up to the frame height above getY.
        if ((sr = enemies[i]).lastDelta[0] != -1) {
            sr.lastDelta[0]++;

            int x = sr.getFrameWidth();
            spawnProjectile(0,
                    sr.getX() + randomInt(x) - (x >> 1),
                    sr.getY() - randomInt(sr.getFrameHeight()), false);

            if (sr.lastDelta[0] >= NO_TARGET_KILL_TIMEOUT) {
                removeActor(i);
                return;
            }
        } else {
            int j;
            if ((j = triggerInteraction(sr, 1)) != -1) {
                SpriteRenderer sr2;
                sr2 = activeObjects[j];
                damageUnit(i, GameConstants.enemyTypes[sr2.animTime]);
            }
        }

        if (GameScreen.stateTicks > sr.repeatCount) {
            if (sr.getX() > BaseCanvas.screenWidth - EDGE_MARGIN) {
                sr.dirX = 1;
                sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;
            } else if (sr.getX() < EDGE_MARGIN) {
                sr.dirX = 2;
                sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;
            } else {
                int r = randomInt(100);
                // The attack is picked only when r is below 15, and it is held randomInt(10)+2
                // ticks.
                if (r < 15) {
                    sr.dirX = 7;
                    sr.repeatCount = GameScreen.stateTicks + randomInt(10) + 2;
                }
            }
        }

        switch (sr.dirX) {
            case 1:
                boolean canMove;
                // In this routine advance runs only after a successful move. Idle and attacking
                // units keep their frame.
                if (!(canMove = moveActor(i, true, false, 1))) {
                    sr.dirX = 0;
                    sr.repeatCount = GameScreen.stateTicks;
                    break;
                }

                sr.advance();
                sr.mapOffset = 0;
                if (sr.animTime == 6) {
                    // Steps frameMap[1] by 2 modulo 8, so 0,2,4,6 repeats.
                    sr.frameMap[1] += 2;
                    sr.frameMap[1] %= 8;
                } else if (sr.animTime == 7) {
                    sr.frameIndex++;
                    // The mask keeps frameIndex within 0, 2, 4 or 6. Here frameMap[1] climbs to 5
                    // and stays there.
                    sr.frameIndex &= 0x06;
                    if (sr.frameMap[1] != 5) {
                        sr.frameMap[1] += 1;
                    }
                }
                break;

            case 2:
                if (!(canMove = moveActor(i, false, false, 1))) {
                    sr.dirX = 0;
                    sr.repeatCount = GameScreen.stateTicks;

                    if (sr.animTime == 7) {
                        if (sr.frameMap[1] != 5) {
                            sr.frameMap[1] += 1;
                        }
                    }
                    break;
                }

                sr.advance();
                sr.mapOffset = 0;
                if (sr.animTime == 6) {
                    sr.frameMap[1] += 2;
                    sr.frameMap[1] %= 8;
                } else if (sr.animTime == 7) {
                    sr.frameIndex++;
                    sr.frameIndex &= 0x06;
                    if (sr.frameMap[1] != 5) {
                        sr.frameMap[1] += 1;
                    }
                }
                break;

            case 7:
                sr.mapOffset = 0;
                if (sr.animTime == 6) {
                    // frameMap[0] steps by 2 modulo 8. The shot fires on the tick it equals 6,
                    // then the unit idles for randomInt(5)+2 ticks.
                    if (sr.frameMap[0] == 6) {
                        // The shot starts 23 left of the unit when flipped (px = getX-23),
                        // otherwise 23 right (-23+46).
                        int px = sr.getX() - 23;
                        int py = sr.getY() - 35;
                        int vx = -GameConstants.halfWidth;
                        if (!sr.flipX) {
                            px += 46;
                            vx = GameConstants.halfWidth;
                        }

                        spawnEntity(11, px, py, vx, 0, false);

                        sr.dirX = 0;
                        sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL >> 1) + 2;
                        break;
                    }

                    sr.frameMap[0] += 2;
                    sr.frameMap[0] %= 8;
                } else if (sr.animTime == 7) {
                    // frameMap[1] counts down to 1. The shot fires on that tick, 35 to the facing
                    // side.
                    if (sr.frameMap[1] == 1) {
                        int px = sr.getX() - 35;
                        int py = sr.getY() - 30;
                        int vx = -GameConstants.halfWidth;
                        if (!sr.flipX) {
                            px += 70;
                            vx = GameConstants.halfWidth;
                        }

                        spawnEntity(16, px, py, vx, 0, false);

                        sr.dirX = 0;
                        sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL >> 1) + 2;
                        break;
                    }

                    if (sr.frameMap[1] != 1) {
                        sr.frameMap[1] -= 1;
                    }
                }
                break;
        }
    }

    /**
     * Bits are checked in priority order 0x01, 0x08, 0x10. For example, mask 0x18 gives 2 and mask
     * 0 gives 0.
     */
    private static int getWeaponClass(int attrMask) {
        if ((attrMask & 0x01) != 0) {
            return 1;
        }

        if ((attrMask & 0x08) != 0) {
            return 2;
        }

        if ((attrMask & 0x10) != 0) {
            return 3;
        }

        return 0;
    }

    private static void updateBehavior(int i) {
        SpriteRenderer sr;

        sr = enemies[i];
        // While frameId is 2 the unit takes no hits and makes no decisions. It only plays the
        // animation handled at the end.
        if (sr.frameId != 2) {
            int j;
            if ((j = triggerInteraction(sr, 1)) != -1) {
                SpriteRenderer sr2;
                sr2 = activeObjects[j];
                damageUnit(i, GameConstants.enemyTypes[sr2.animTime]);
            }
        }

        if (sr.frameId != 2 && sr.subTick != 1) {
            boolean air = (sr.state & 1) == 1;
            boolean ground = (sr.state & 2) == 2;
            boolean reload = (sr.state & 4) == 4;
            boolean attack = (sr.state & 8) == 8;
            boolean jump = (sr.state & 0x10) == 16;
            boolean cantKill = (sr.state & 0x20) == 32;

            // cantKill units always behave as reload units, and air units always count as attack.
            if (cantKill) {
                reload = true;
            }
            if (air) {
                attack = true;
            }

            int clazz = getWeaponClass(sr.state);

            int x = sr.getX();
            // Both edge checks can apply on a narrow screen. The left one runs second, so it wins.
            if (x > BaseCanvas.screenWidth - sr.getWidth()) {
                sr.dirX = 1;
                sr.repeatCount = GameScreen.stateTicks + 2;
            }
            if (x < sr.getWidth()) {
                sr.dirX = 2;
                sr.repeatCount = GameScreen.stateTicks + 2;
            }
            // mapOffset is cleared only strictly inside the margins.
            if (x > EDGE_MARGIN && x < BaseCanvas.screenWidth - EDGE_MARGIN) {
                sr.mapOffset = 0;
            }

            // Priority is jump, then reload, then air, then ground. Only the first set bit is
            // acted on.
            if (GameScreen.stateTicks > sr.repeatCount) {
                if (jump) {
                    sr.frameId = -1;
                    sr.setAnimation(9, StageData.bounceCycle, -clazz, true);

                    sr.dirX = 0;
                    updateSideFlag(i);

                    int r;
                    if ((r = randomInt(100)) < 25) {
                        sr.dirX = 10;
                        // The vector is passed relative to the unit, so facing is computed from
                        // its position toward the player.
                        computeFacing(hitCounts, 0, 0, player.posX - sr.posX, player.posY - sr.posY);

                        int z;
                        // Facing index 0 or 1 does not shoot. It retries on the next tick instead.
                        if ((z = hitCounts[2]) <= 1) {
                            sr.repeatCount = GameScreen.stateTicks + 1;
                        } else {
                            sr.setAnimation(15, StageData.flickerCycle, -z, false);
                            sr.repeatCount = GameScreen.stateTicks + 3;

                            // The stageCodes offset is mirrored to the right side when not
                            // flipped: getX - c + 2c = getX + c.
                            int lx = sr.getX() - StageData.stageCodes[z];
                            int ly = sr.getY() - StageData.bossCodes[z];
                            int vx = -StageData.xOffsets[z];
                            int vy = StageData.yOffsets[z];
                            if (!sr.flipX) {
                                lx += StageData.stageCodes[z] << 1;
                                vx = -vx;
                            }

                            spawnEntity(12, lx, ly, vx, vy, false);
                        }
                    }
                } else if (reload) {
                    sr.frameId = -1;
                    sr.frameIndex = 4;

                    sr.dirX = 0;
                    updateSideFlag(i);

                    int r;
                    if ((r = randomInt(100)) < 35) {
                        if (randomInt(100) < 50) {
                            sr.dirX = 1;
                            sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;
                        } else {
                            sr.dirX = 2;
                            sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 2;
                        }
                    } else if (r < 55) {
                        sr.dirX = 6;

                        sr.setAnimation(5, StageData.rollCycle, StageData.rollCycle.length, false);
                        sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL) + 15;
                    } else {
                        sr.dirX = 0;

                        sr.frameId = -1;
                        sr.setAnimation(9, StageData.bounceCycle, -clazz, true);
                        // This is an absolute tick, not an offset, so any stateTicks above 5
                        // decides again on the next tick.
                        sr.repeatCount = 5;
                    }
                } else if (air) {
                    if (randomInt(100) < 50) {
                        sr.dirX = 7;
                    } else {
                        sr.dirX = 8;
                    }

                    // The animation is only started when the unit is on screen. Off screen, dirX
                    // still changes.
                    if (sr.dirX == 7) {
                        if (isOnScreen(i)) {
                            sr.setAnimation(6, StageData.sparkCycle, StageData.sparkCycle.length, false);
                        }
                    } else if (isOnScreen(i)) {
                        sr.setAnimation(7, StageData.glowCycle, StageData.glowCycle.length, false);
                    }

                    sr.repeatCount = GameScreen.stateTicks + randomInt(DAMAGE_MIN_INTERVAL << 1);
                } else if (ground) {
                    int cx = Math.abs(player.posX - sr.posX);
                    int cy = Math.abs(player.posY - sr.posY);

                    // Point-blank: both distances are under 32 horizontally and 28 vertically.
                    if (cx < SHOOT_AIM_RANGE && cy < SHOOT_VERT_RANGE) {
                        sr.dirX = 3;
                        sr.repeatCount = GameScreen.stateTicks + 5;
                    } else if (cx < SHOOT_TRIGGER_RANGE && cy < SHOOT_VERT_RANGE && !attack) {
                        if (randomInt(100) < 30) {
                            sr.dirX = 5;
                            // The +999 hold is cut short by case 3/5, which resets repeatCount
                            // once the player is more than 80 away.
                            sr.repeatCount = GameScreen.stateTicks + 999;
                        } else {
                            sr.dirX = 4;

                            sr.setAnimation(3, StageData.tiltCycle, StageData.tiltCycle.length, false);
                            sr.repeatCount = GameScreen.stateTicks + 999;
                        }
                    } else {
                        int r;
                        if ((r = randomInt(3)) == 0) {
                            sr.dirX = 1;
                        } else if (r == 1) {
                            sr.dirX = 2;
                        } else {
                            sr.frameId = -1;
                            sr.setAnimation(9, StageData.bounceCycle, -clazz, true);
                            sr.dirX = 0;
                        }

                        setNextSpawnTime(i);
                    }
                }
            }

            // frameId 3 skips the switch and takes a second advance below, so it plays at two
            // frames per tick.
            if (sr.frameId != 3) {
                switch (sr.dirX) {
                    case 0:
                        sr.frameId = -1;
                        sr.setAnimation(9, StageData.bounceCycle, -clazz, true);

                        sr.dirX = 0;
                        break;

                    case 1:
                        boolean canMove;
                        if (!(canMove = moveActor(i, true, false, 3))) {
                            sr.dirX = 2;
                            setNextSpawnTime(i);
                            break;
                        }

                        sr.setAnimation(0, StageData.shotCycle, -clazz, true);
                        break;

                    case 2:
                        if (!(canMove = moveActor(i, false, false, 3))) {
                            // Blocked while more than half its width off the left edge: the unit
                            // is raised 14 at a time until isPathClear reports true, then it tries
                            // to move again.
                            if (x < -(sr.getWidth() >> 1)) {
                                // climb until the unit is no longer blocked
                                boolean free = false;
                                while (!free) {
                                    sr.posY -= 14;
                                    free = isPathClear(sr, false);
                                }

                                if (!free) {
                                    sr.setAnimation(2, StageData.burstCycle, -clazz, false);
                                    break;
                                }

                                canMove = moveActor(i, false, false, 3);
                                break;
                            }

                            sr.dirX = 1;
                            setNextSpawnTime(i);
                            break;
                        }

                        sr.setAnimation(0, StageData.shotCycle, -clazz, true);
                        break;

                    case 3:
                    case 5:
                        int dist;
                        // Distance is measured between horizontal centres, not left edges.
                        if ((dist = Math.abs((sr.posX + sr.getWidth() / 2) - (player.posX + player.getWidth() / 2))) < SHOOT_AIM_RANGE) {
                            if (randomInt(100) < 20) {
                                sr.dirX = 3;
                                sr.repeatCount = GameScreen.stateTicks
                                        + StageData.blinkCycle.length + 2;

                                if (attack) {
                                    sr.setAnimation(1, StageData.wobbleCycle, StageData.wobbleCycle.length, false);
                                } else {
                                    sr.setAnimation(1, StageData.blinkCycle, StageData.blinkCycle.length, false);
                                }

                                // Equal posX keeps the current facing.
                                if (sr.posX > player.posX) {
                                    sr.flipX = true;
                                } else if (sr.posX < player.posX) {
                                    sr.flipX = false;
                                }
                            }

                            // Contact hurts only on cursor 5 of animation 1. It costs
                            // DAMAGE_MIN_INTERVAL through reduceTime.
                            if (sr.frameId == 1 && sr.cursor == 5) {
                                if (findOverlap(sr, player) != -1) {
                                    reduceTime(DAMAGE_MIN_INTERVAL);
                                }
                            }
                        } else if (sr.posX + sr.getWidth() / 2 < player.posX + player.getWidth() / 2) {
                            canMove = moveActor(i, false, false, 3);
                            if (canMove) {
                                sr.setAnimation(0, StageData.shotCycle, -clazz, true);
                            } else {
                                sr.dirX = 1;
                                setNextSpawnTime(i);
                            }
                        } else {
                            if (!(canMove = moveActor(i, true, false, 3))) {
                                sr.dirX = 2;
                                setNextSpawnTime(i);
                            } else {
                                sr.setAnimation(0, StageData.shotCycle, -clazz, true);
                            }
                        }

                        // Past 80, repeatCount is reset so the next tick makes a new choice,
                        // ending any long hold.
                        if (dist > SHOOT_TRIGGER_RANGE) {
                            sr.repeatCount = GameScreen.stateTicks;
                        }
                        break;

                    case 4:
                        if (sr.posX < player.posX) {
                            if (!(canMove = moveActor(i, true, false, 4))) {
                                sr.dirX = 2;
                                setNextSpawnTime(i);
                            } else {
                                sr.setAnimation(4, StageData.spinCycle, StageData.spinCycle.length, true);
                            }
                        } else if (!(canMove = moveActor(i, false, false, 4))) {
                            sr.dirX = 2;
                            setNextSpawnTime(i);
                        } else {
                            sr.setAnimation(4, StageData.spinCycle, StageData.spinCycle.length, true);
                        }
                        break;

                    case 6:
                        // The projectile is released on cursor 4 of animation 5 only.
                        if (sr.frameId == 5 && sr.cursor == 4) {
                            int lx;
                            int ly = sr.getY() - sr.getFrameHeight() / 2;
                            // Centres more than 70 apart give twice the horizontal speed (32768 vs
                            // 16384). Vertical speed is always -86016.
                            int vx = Math.abs((sr.posX + sr.getFrameWidth() / 2) - (player.posX + player.getFrameWidth() / 2)) > 70
                                    ? 32768 : 16384;
                            if (!sr.flipX) {
                                // Release point is 2/3 across the frame when unflipped and 1/3
                                // when flipped. A frame 30 wide gives +20 or +10.
                                lx = sr.getX() + sr.getFrameWidth() * 2 / 3;
                            } else {
                                lx = sr.getX() + sr.getFrameWidth() / 3;
                                vx = -vx;
                            }

                            // cantKill units throw entity 20 instead of 9.
                            if (cantKill) {
                                spawnEntity(20, lx, ly, vx, -86016, false);
                            } else {
                                spawnEntity(9, lx, ly, vx, -86016, false);
                            }
                        }
                        break;

                    case 7:
                        // frameId -1 means the attack animation ended, so the unit re-faces and
                        // resets frameIndex.
                        if (sr.frameId == -1) {
                            updateSideFlag(i);

                            sr.frameIndex = 18;
                            break;
                        }

                        // Fires on cursor 1 of animation 6, 10 to the facing side.
                        if (sr.frameId == 6 && sr.cursor == 1) {
                            int px = sr.getX() - 10;
                            int py = sr.getY() - 30;
                            int vx = -GameConstants.halfWidth;
                            if (!sr.flipX) {
                                px += 20;
                                vx = GameConstants.halfWidth;
                            }

                            spawnEntity(10, px, py, vx, 0, false);
                        }
                        break;

                    case 8:
                        if (sr.frameId == -1) {
                            updateSideFlag(i);

                            sr.frameIndex = 14;
                            break;
                        }
                        break;
                }
            } else {
                sr.advance();
            }

            // Behaviour ticks advance here once. When subTick is 1, only the ending block below
            // runs.
            sr.advance();
        }

        // Animations 2 and 8 run to their end (frameId -1), and then the unit is removed. Any
        // other frameId returns without removal.
        if (sr.frameId == 2) {
            sr.mapOffset = 0;
            sr.advance();

            if (sr.frameId != -1) {
                return;
            }
        } else if (sr.frameId == 8) {
            // For frameId 8 this advance comes on top of the one above unless subTick is 1.
            sr.advance();

            if (sr.frameId != -1) {
                return;
            }
        } else {
            return;
        }

        removeActor(i);
    }
}
