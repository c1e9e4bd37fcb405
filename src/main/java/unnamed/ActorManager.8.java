package unnamed;

import com.ixtatec.ms3.MetalSlug3;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class ActorManager {
	private static final Random random;
	private static int pendingCount;
	private static int cameraMinX;
	private static int baseY;
	private static int mapWidth;
	private static int freezeTicks;
	private static int jumpVelocity;
	private static Sprite spriteA;
	private static Sprite frontSprite;
	private static Sprite backSprite;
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
	public static SpriteRenderer player;
	private static SpriteRenderer[] activeObjects;
	private static SpriteRenderer[] bulletSprites;
	public static SpriteRenderer[] enemies;
	private static SpriteRenderer[] bullets;
	public static int activeActorCount;
	private static int barWidth;
	private static int fireCooldown;
	public static int animFrame;
	public static int points;
	private static int energy;
	public static final int[] hitCounts;
	public static int phase;
	private static int alarmLimit;
	private static int deathTimer;
	public static int frameCounter;
	public static int collectedCount;
	public static int difficultyLevel;
	public static boolean paused;
	private static boolean cameraLocked = false;
	private static int nextTick;
	private static int stageIndex;
	private static int currentLevelIndex;
	public static int attackState;
	public static int actorState = 0;
	public static int animFrames = 0;
	public static int ammoCount = 0;
	public static int dropCount = 0;
	public static int frameCounter2 = 0;
	public static int cursorX = -1;
	private static boolean debugFlag = false;
	public static int bossIndex = -1;
	public static int lastSpawnX = -1;
	private static int offsetX2 = 0;
	private static int offsetY2 = 0;

	private static void updateSprite(SpriteRenderer sprite) {
		int moved = 0;
		int nx = 0;
		int ny = 0;
		SpriteRenderer child;
		// Only runs on a moving sprite once frameDelta passes animFrames[1]; this frame's
		// frameSteps is taken back off Y and replaced by an amount derived from animFrames[1].
		if (sprite.moving && GameScreen.frameDelta > sprite.animFrames[1]) {
			sprite.setY(sprite.getY() - GameScreen.frameSteps);
			sprite.setY(sprite.getY() + FixedPoint.toInt(sprite.animFrames[1] - 4096));
		}

		sprite.moving = true;
		// mapOffset is a bit set. Bits 1, 2 and 4 each add to the target point (childX, parent
		// position, childY), bit 8 halts the sprite and zeroes its velocity, and bit 16 runs the
		// children[0] sequence below.
		if ((sprite.mapOffset & 1) != 0) {
			nx = 0 + sprite.childX[0];
			ny = 0 + sprite.childX[1];
			moved = 1;
		}

		if ((sprite.mapOffset & 2) != 0) {
			nx += sprite.parent.posX;
			ny += sprite.parent.posY;
			moved = 1;
		}

		if ((sprite.mapOffset & 4) != 0) {
			nx += sprite.childY[0];
			ny += sprite.childY[1];
			moved = 1;
		}

		if ((sprite.mapOffset & 8) != 0) {
			sprite.moving = false;
			sprite.lastDelta[0] = 0;
			sprite.lastDelta[1] = 0;
		}

		// children[0].dirX steps through 0 -> 1 -> (3 or 6) -> 2 -> 0. A step only moves on once
		// the current animation ends (frameId == -1) or a tick count is reached.
		if ((sprite.mapOffset & 16) != 0) {
			if (sprite.children[0].dirX == 0) {
				sprite.children[0].dirX = 1;
				sprite.children[0].setAnimation(1, StageData.directionTable[1],
						StageData.directionTable[1].length, false);
			} else {
				int idx;
				if (sprite.children[0].dirX == 1) {
					if (sprite.children[0].frameId == -1) {
						// Roughly four draws in five go to state 3 (value above 20) and the rest
						// to state 6.
						idx = randomInt(100);
						if (idx > 20) {
							sprite.children[0].dirX = 3;
						} else {
							sprite.children[0].dirX = 6;
							sprite.children[0].prevFrame = 0;
						}
					}
				} else if (sprite.children[0].dirX == 6) {
					child = sprite.children[0];
					child.prevFrame++;
					// At tick 10 a type 18 entity spawns below the sprite, and at tick 30 the
					// closing animation starts.
					if (sprite.children[0].prevFrame == 10) {
						idx = sprite.posX - GameScreen.menuIndex + 4;
						int y = sprite.posY - GameScreen.levelIndex + 50;
						spawnEntity(18, idx, y, 0, 1, false);
					} else if (sprite.children[0].prevFrame == 30) {
						sprite.children[0].dirX = 2;
						sprite.children[0].setAnimation(2, StageData.directionTable[2],
								StageData.directionTable[2].length, false);
					}
				} else if (sprite.children[0].dirX == 3) {
					if (sprite.children[0].frameId == -1) {
						child = sprite.children[1];
						child.posY += 5;
						// Once children[1] has come down 55 px it is detached and moved to world
						// coordinates. A new type 16 actor then takes its place as the attached
						// child at offset 0,0.
						if (sprite.children[1].posY >= 55) {
							sprite.children[1].hasChildren = false;
							sprite.children[1].posX = sprite.children[1].posX + sprite.posX;
							sprite.children[1].posY = sprite.posY + 55;
							idx = spawnActor(-1, 16, 0, 0);
							sprite.children[1] = enemies[idx];
							sprite.children[1].hasChildren = true;
							sprite.children[1].posX = 0;
							sprite.children[1].posY = 0;
							sprite.children[0].dirX = 2;
							sprite.children[0].setAnimation(2, StageData.directionTable[2],
									StageData.directionTable[2].length, false);
						}
					}
				} else if (sprite.children[0].dirX == 2 && sprite.children[0].frameId == -1) {
					// Clearing mapOffset ends every behaviour above, so the sequence runs only
					// once unless mapOffset is set again.
					sprite.children[0].dirX = 0;
					sprite.mapOffset = 0;
				}
			}
		}

		// moveSprite runs only when bit 1, 2 or 4 is set. If bit 8 is also set, movement restarts
		// from a velocity of zero.
		if (moved != 0) {
			moveSprite(sprite, nx, ny, true, true, false);
		}

	}

	private static void moveSprite(SpriteRenderer sprite, int targetX, int targetY, boolean moveHorizontal,
			boolean moveVertical, boolean vertical) {
		// With vertical true, positions are fixed point: they are converted for the comparison and
		// take the raw delta. Otherwise positions are whole pixels and the delta is converted
		// instead.
		int x = vertical ? FixedPoint.toInt(sprite.posX) : sprite.posX;
		int y = vertical ? FixedPoint.toInt(sprite.posY) : sprite.posY;
		if (moveHorizontal) {
			sprite.childFlags[0] = 0;
			if (x < targetX) {
				sprite.childFlags[0] = 1;
				if (sprite.lastDelta[0] < 1) {
					clampSpeed(sprite.lastDelta, sprite.animFrames[0], sprite.animFlags[0], sprite.childFlags[0], 0);
				}
			} else if (x > targetX) {
				sprite.childFlags[0] = -1;
				if (sprite.lastDelta[0] > -1) {
					clampSpeed(sprite.lastDelta, sprite.animFrames[0], sprite.animFlags[0], sprite.childFlags[0], 0);
				}
			}

			clampSpeed(sprite.lastDelta, sprite.animFrames[0], sprite.animTimes[0], sprite.childFlags[0], 0);
			if (vertical) {
				sprite.posX += sprite.lastDelta[0];
			} else {
				sprite.posX += FixedPoint.toInt(sprite.lastDelta[0]);
			}
		}

		if (moveVertical) {
			sprite.childFlags[1] = 0;
			if (y > targetY) {
				sprite.childFlags[1] = -1;
				if (sprite.lastDelta[1] < -1) {
					clampSpeed(sprite.lastDelta, sprite.animFrames[1], sprite.animFlags[1], sprite.childFlags[1], 1);
				}
			} else if (y < targetY) {
				sprite.childFlags[1] = 1;
				if (sprite.lastDelta[1] > 1) {
					clampSpeed(sprite.lastDelta, sprite.animFrames[1], sprite.animFlags[1], sprite.childFlags[1], 1);
				}
			}

			clampSpeed(sprite.lastDelta, sprite.animFrames[1], sprite.animTimes[1], sprite.childFlags[1], 1);
			if (vertical) {
				sprite.posY += sprite.lastDelta[1];
			} else {
				sprite.posY += FixedPoint.toInt(sprite.lastDelta[1]);
			}
		}

	}

	/**
	 * Adds direction * limit * frameTime to values[index]. A negative limit slows the value toward
	 * 0 without crossing it, and a positive limit caps it at minimum * direction. Direction 0
	 * leaves the value unchanged.
	 */
	private static void clampSpeed(int[] values, int minimum, int limit, byte direction, int index) {
		values[index] += direction * FixedPoint.mul(limit, GameScreen.frameTime);
		int margin = minimum * direction;
		if (direction < 0) {
			if (limit < 0 && values[index] > 0) {
				values[index] = 0;
			} else if (limit > 0 && values[index] < margin) {
				values[index] = margin;
			}
		} else if (direction > 0) {
			if (limit < 0 && values[index] < 0) {
				values[index] = 0;
			} else if (limit > 0 && values[index] > margin) {
				values[index] = margin;
			}
		}

	}

	private static void setNextSpawnTime(int what) {
		SpriteRenderer sprite = enemies[what];
		sprite.repeatCount = GameScreen.stateTicks + randomInt(10) + 5;
	}

	/**
	 * Every eligible unit touching the player takes contact damage, not just the first one. The
	 * index of the last one hit is returned, or -1 if none.
	 */
	private static int findActiveUnit() {
		int where = -1;

		for (int i = 0; i < 25; ++i) {
			SpriteRenderer unit;
			if ((unit = enemies[i]).active) {
				boolean hitType = false;
				if (unit.animTime == 14) {
					hitType = unit.frameId != 3;
				} else if (unit.animTime == 17) {
					hitType = unit.dirX == 0;
				} else if (unit.animTime == 0) {
					hitType = unit.frameId != 2 && unit.frameId != 8 && unit.subTick != -1;
				}

				if (hitType && findOverlap(unit, player) != -1) {
					damageUnit(i, -15);
					where = i;
				}
			}
		}

		return where;
	}

	/**
	 * size must be positive. A power of two takes the high bits of a single 32-bit draw, while
	 * other sizes draw again whenever bits - val + (size - 1) overflows.
	 */
	private static int randomInt(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("n must be positive");
		} else if ((size & -size) == size) {
			return (int) ((long) size * (long) random.nextInt() >> 31);
		} else {
			int bits;
			int val;
			do {
				bits = random.nextInt();
				val = bits % size;
			} while (bits - val + (size - 1) < 0);

			return val;
		}
	}

	/**
	 * Health is kept in the low 8 bits of stateTime, and the upper bits are kept as they are.
	 * Either sign of delta lowers health: a negative delta scores a flat 50 on a kill, a positive
	 * one scores dropRates[animTime]. Example: stateTime 0x1234 holds 52, and delta -15 leaves 37,
	 * giving 0x1225.
	 */
	private static void damageUnit(int unit, int delta) {
		SpriteRenderer sprite;
		int health = (sprite = enemies[unit]).stateTime & 255;
		health = delta < 0 ? health + delta : health - delta;
		sprite.stateTime &= -256;
		sprite.stateTime |= health & 255;
		// The check uses the unmasked value, so a kill still happens even though a negative result
		// is stored wrapped (-3 becomes 253).
		if (health <= 0) {
			if (delta < 0) {
				points += 50;
			} else {
				points += GameConstants.dropRates[sprite.animTime];
			}

			killUnit(unit);
		}

	}

	private static void killUnit(int what) {
		SpriteRenderer sprite;
		if ((sprite = enemies[what]).animTime == 6) {
			sprite.dirX = 0;
			sprite.lastDelta[0] = 1;
		} else if (sprite.animTime == 7) {
			sprite.dirX = 0;
			sprite.lastDelta[0] = 1;
		} else if (sprite.animTime == 15 || sprite.animTime == 5) {
			sprite.dirX = 0;
			sprite.moving = true;
		} else if (sprite.animTime == 14) {
			sprite.lastDelta[0] = 1;
			sprite.setAnimation(3, StageData.smokeCycle, StageData.smokeCycle.length, false);
		} else if (sprite.animTime == 0) {
			int spawned = -1;
			sprite.frameId = -1;
			int weapon = getWeaponClass(sprite.state);
			sprite.setAnimation(2, StageData.burstCycle, -weapon, false);
			if (weapon == 3) {
				sprite.frameMap = null;
				sprite.frameMap = new byte[1];
				sprite.frameMap[0] = 2;
				// The actor spawned here also passes through killUnit straight away, at the same
				// position.
				if ((spawned = spawnActor(-1, 0, sprite.posX, sprite.posY)) != -1) {
					killUnit(spawned);
				}
			} else if (weapon == 2) {
				sprite.frameMap = null;
				sprite.frameMap = new byte[1];
				sprite.frameMap[0] = 1;
				spawned = spawnActor(-1, 13, sprite.posX, sprite.posY);
				spawned = 0;
			}

			SoundPlayer.play(10);
		} else if (sprite.animTime == 17) {
			if (sprite.dirX == 0) {
				sprite.dirX = 1;
				++collectedCount;
				sprite.setAnimation(1, StageData.kickCycle, StageData.kickCycle.length, false);
				SoundPlayer.play(11);
			}
		} else if (sprite.animTime == 16) {
			sprite.dirX = 2;
		} else if (sprite.animTime == 23) {
			sprite.dirX = 3;
		} else if (sprite.animTime == 25) {
			sprite.dirX = 13;
			sprite.subTick = 0;
		} else if (sprite.animTime == 26) {
			// Type 26 writes four frameMap entries, so its frameMap must hold at least 4.
			sprite.dirX = 33;
			sprite.frameMap[0] = 4;
			sprite.frameMap[1] = 5;
			sprite.frameMap[2] = 6;
			sprite.frameMap[3] = 7;
		}

		// Types 23, 25 and 26 spawn effect 27, and types 5, 6, 7, 15 and 16 spawn their own
		// hitIndex effect. All other types return without the effect and without sound 1.
		if (sprite.animTime != 23 && sprite.animTime != 25 && sprite.animTime != 26) {
			if (sprite.animTime != 15 && sprite.animTime != 16 && sprite.animTime != 5 && sprite.animTime != 6
					&& sprite.animTime != 7) {
				return;
			}
			spawnEffect(sprite.hitIndex, 0, sprite.getX(), sprite.getY());
		} else {
			spawnEffect(27, 0, sprite.getX(), sprite.getY());
		}

		SoundPlayer.play(1);
	}

	public static void reduceTime(int delta) {
		// Energy drains only when play is not paused, debug flag 1 is off and no death is already
		// under way (deathTimer == -1). Reaching zero starts deathTimer at 1. The hit or death
		// animation changes only when freezeTicks is 0.
		if (!paused && !GameScreen.debugFlags[1] && deathTimer == -1) {
			energy -= delta;
			if (energy < 0) {
				energy = 0;
				deathTimer = 1;
				if (freezeTicks == 0) {
					actorState = 7;
					ammoCount = 0;
					dropCount = StageData.victoryFrames.length;
				}

				SoundPlayer.play(2);
			} else if (freezeTicks == 0) {
				actorState = 6;
				ammoCount = 0;
				dropCount = StageData.pauseFrames.length;
				animFrame = 0;
				fireCooldown = 0;
			}

		}
	}

	private static void advancePhase() {
		// Phase 4 is sticky. Otherwise a spare countdown is used up (phase 5), and once none are
		// left phase 4 begins with a 3000 timer.
		if (phase != 4) {
			if (GameScreen.countdown == 0) {
				GameScreen.timers[3] = 3000;
				phase = 4;
			} else {
				--GameScreen.countdown;
				phase = 5;
			}

		}
	}

	private static void updateSideFlag(int what) {
		SpriteRenderer sprite;
		// Turns the enemy to face the player. While the two overlap horizontally, the facing is
		// left unchanged.
		if ((sprite = enemies[what]).posX > player.posX + player.getFrameWidth()) {
			sprite.flipX = true;
		} else if (sprite.posX + sprite.getFrameWidth() >= player.posX) {
			return;
		} else {
			sprite.flipX = false;
		}

	}

	/**
	 * frameCounter2 is the index of the first unspawned entry, and it advances only across a
	 * contiguous prefix of spawned entries. Table positions are in 14 px tiles: offset 20 gives x
	 * = 280.
	 */
	private static void updateSpawnQueue() {
		if (entityCount == 0) {
			return;
		}

		boolean scanning = true;
		// stays true while every entry scanned so far has already been spawned
		boolean allSpawned = true;
		int index;
		if ((index = frameCounter2) < activeFlags.length) {
			while (scanning) {
				if (!activeFlags[index]) {
					allSpawned = false;
					int x = spriteOffsetTable[index] * 14;
					int y = spawnTypes[index] * 14;
					boolean def = false;
					int start = BaseCanvas.screenWidth;
					if (BaseCanvas.screenWidth > BaseCanvas.screenHeight && GameConstants.isPaused
							&& GameScreen.menuIndex <= 100 && currentLevelIndex == 5) {
						start = BaseCanvas.screenHeight;
					}

					// While a group is locked (cursorX != -1), position no longer gates spawning.
					// Only members of that group may spawn, and only once timers[5] reaches
					// payload * 1000 and activeActorCount is at most regenAmount.
					if (cursorX != -1 || x < GameScreen.menuIndex + start) {
						def = true;
					}

					if (def && cursorX != -1) {
						// An entry from another group marks the locked group finished (debugFlag)
						// and ends the scan.
						if (spawnFlags[index] - 1 != cursorX) {
							def = false;
							debugFlag = true;
							scanning = false;
						} else {
							int time = spawnPayloads[index] * 1000;
							if (time > GameScreen.timers[5]) {
								def = false;
							} else {
								byte count = regenAmount[index];
								if (activeActorCount > count) {
									def = false;
								}
							}
						}
					}

					if (def) {
						int item = spawnFlags[index] - 1;
						// The first grouped entry reached while idle (-1 or -2) locks its group.
						// spawnFlags 0 means no group.
						if ((attackState == -1 || attackState == -2) && item != -1) {
							attackState = x;
							cursorX = item;
							debugFlag = false;
							GameScreen.selectedItem = GameScreen.menuIndex;
						}

						int what;
						// If no slot is free (-1), the entry stays pending and is tried again on a
						// later call.
						if ((what = spawnActor(index, byteBuffer[index], x, y)) != -1) {
							SpriteRenderer sprite;
							int width = (sprite = enemies[what]).getWidth();
							// The table x is replaced: the actor enters just past the right edge
							// facing left, or just past the left edge facing right.
							if (enemyAliveFlags[index]) {
								sprite.posX = GameScreen.menuIndex + start + width;
								sprite.flipX = true;
							} else {
								sprite.posX = GameScreen.menuIndex - width;
								sprite.flipX = false;
							}

							// lift the actor while a tile just above it carries flag 0x1000
							while (((getTileFlags(sprite.getX(), sprite.getY() - 14)
									| getTileFlags(sprite.getX() - 14, sprite.getY() - 14)
									| getTileFlags(sprite.getX() + 14, sprite.getY() - 14)) & 4096) != 0) {
								sprite.posY -= 14;
							}

							activeFlags[index] = true;
							sprite.nextFrame = item;
							if (index == frameCounter2) {
								++frameCounter2;
							}
						}
					} else if (spawnFlags[index] - 1 != cursorX) {
						scanning = false;
					}
				} else if (allSpawned) {
					++frameCounter2;
				}

				++index;
				if (index == entityCount) {
					scanning = false;
				}
			}
		} else if (attackState != -1 && attackState != -2) {
			debugFlag = true;
		}

	}
	
	private static final void updateAttackFlags() {
		boolean state = false;
		if (!debugFlag) {
			state = true;
			alarmLimit = -1;
		} else if (activeActorCount != 0) {
			for (int i = 0; i < 25; ++i) {
				SpriteRenderer sprite;
				if ((sprite = enemies[i]).active && sprite.animTime != 17) {
					state = true;
					alarmLimit = -1;
				}
			}
		}

		// The group is released once it is finished and no active actor other than type 17 is
		// left. alarmLimit is then set 20 ticks ahead if entries remain, or to -1 otherwise.
		if (!state && attackState != -1) {
			alarmLimit = frameCounter2 != activeFlags.length ? GameScreen.stateTicks + 20 : -1;
			attackState = -2;
			cursorX = -1;
		}

	}

	private static final void paintHud(ScaledGraphics graphics) {
		int elapsed = GameScreen.timers[6];
		// The box is 4/5 of the screen and centred. For a 240x320 screen it is 192x256 at (24,32),
		// with rows 51 px high.
		int boxWidth = BaseCanvas.screenWidth / 5 * 4;
		int boxHeight = BaseCanvas.screenHeight / 5 * 4;
		int boxX = BaseCanvas.screenWidth - boxWidth >> 1;
		int boxY = BaseCanvas.screenHeight - boxHeight >> 1;
		int rowHeight = boxHeight / 5;
		int iconX = boxX + 5 + (boxWidth >> 2);
		int iconY = (boxY + rowHeight + 0) + rowHeight / 2;
		int textX = boxX + boxWidth - boxWidth / 2;
		int textY = boxY + rowHeight;
		int row = 1;
		graphics.setColor(2236962);
		graphics.fillRect(boxX + 2, boxY + 2, boxWidth, boxHeight);
		graphics.setColor(5596757);
		graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
		graphics.setColor(2245666);
		graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
		graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		// The boss icon is made lazily. The last enemy slot is freed before spawnActor and marked
		// active again afterwards.
		if (bossIndex < 0 && countSpawnPoints() > 0) {
			enemies[enemies.length - 1].active = false;
			bossIndex = spawnActor(0, 17, 0, 0);
			enemies[enemies.length - 1].setAnimation(0, StageData.walkCycle, StageData.walkCycle.length, false);
			enemies[enemies.length - 1].active = true;
		}

		if (lastSpawnX < 0) {
			bullets[0].active = false;
			lastSpawnX = spawnEffect(27, 0, 0, 0);
		}

		// Rows appear over time from timers[6]: each row's icon appears at a whole second and its
		// value 500 ms later. row counts the rows already shown, so missing rows do not leave gaps
		// in the timing.
		if (elapsed > 0) {
			player.frameIndex = StageData.phases[0];
			player.setX(iconX);
			player.setY(iconY);
			player.draw(graphics);
			if (elapsed > 500) {
				GameScreen.drawLeftText(graphics, GameScreen.padNumber(points, 6), textX, textY);
				textY += rowHeight;
			}

			player.advance();
			iconY += rowHeight;
		}

		if (bossIndex > -1 && elapsed > 1000) {
			enemies[bossIndex].render(graphics, iconX, iconY);
			if (elapsed > 1500) {
				GameScreen.drawLeftText(graphics,
						GameScreen.padNumber(
								collectedCount * GameConstants.distances[GameScreen.difficulty],
								6),
						textX, textY);
				textY += rowHeight;
			}

			enemies[bossIndex].advance();
			iconY += rowHeight;
			++row;
		}

		if (elapsed > 1000 * row) {
			if (lastSpawnX != -1) {
				bullets[lastSpawnX].render(graphics, iconX, iconY);
				bullets[lastSpawnX].advance();
			}

			if (elapsed > 1000 * row + 500) {
				GameScreen.drawLeftText(graphics,
						GameScreen.padNumber(difficultyLevel * 500, 6), textX,
						textY);
				textY += rowHeight;
			}

			++row;
		}

		if (elapsed > 1000 * row) {
			GameScreen.drawLeftText(graphics, GameScreen.getString(11),
					iconX - (GameScreen.measureText(GameScreen.getString(11)) >> 1) - 0, textY);
			if (elapsed > 1000 * row + 500) {
				// Total = points + difficultyLevel * 500 + collectedCount * distances[difficulty],
				// which is the sum of the three rows above.
				GameScreen.drawLeftText(graphics,
						GameScreen.padNumber(points + difficultyLevel
								* 500 + collectedCount
										* GameConstants.distances[GameScreen.difficulty],
								6),
						textX, textY);
				// The prompt blinks, showing during the first half of each second.
				if (System.currentTimeMillis() % 1000L < 500L) {
					GameScreen.drawLeftText(graphics,
							GameScreen.getString(10),
							(BaseCanvas.screenWidth - GameScreen.measureText(GameScreen.getString(10))) / 2,
							boxY + boxHeight - 10);
				}
			}
		}

	}

	public static final void resetBattle() {
		phase = 9;
		GameScreen.timers[3] = 3000;
		paused = true;
		SoundPlayer.play(0);

	}

	private static final void randomizeOffsets() {
		// The offsets are re-rolled each tick until stateTicks passes nextTick, and then the
		// camera lock is released.
		if (nextTick >= GameScreen.stateTicks) {
			offsetX2 = -randomInt(GameConstants.levelCounts[stageIndex]);
			offsetY2 = -randomInt(GameConstants.levelCounts[stageIndex]);
		} else {
			cameraLocked = false;
		}

	}

	/**
	 * Each call handles a single loading step for sceneId, then bumps tickOffset and repaints so
	 * progress is shown between steps.
	 */
	public static final void updateStage() {
		switch (GameScreen.sceneId) {
		case 3:
			currentLevelIndex = GameScreen.selectedLevel - 1;
			freezeTicks = 0;
			loadLevelSprites();
			initLayout();
			break;
		case 4:
			spriteA = ResourcePack.loadCombinedImage(new StringBuffer()
					.append(StageData.stageNames[StageData.spawnTable[currentLevelIndex][0]])
					.append(".png").toString(), null);
			break;
		case 5:
			loadLevel();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			handleScreenState();
			break;
		case 14:

			phase = 0;
			jumpVelocity = eightyPercent(1000) / 100;
			GameScreen.debugFlags[1] = false;
			break;
		case 15:
			// An existing player is kept when freezeTicks is nonzero.
			if (freezeTicks == 0) {
				player = new SpriteRenderer(2);
				player.flipY = true;
				player.frameStride = 4;
				player.frameMap = new byte[3];
				player.frameMap[0] = 0;
				player.frameMap[1] = 2;
				player.frameMap[2] = 3;
			}

			int i;
			for (i = 0; i < entityCount; i++) {
				activeFlags[i] = false;
			}

			enemies = new SpriteRenderer[25];
			activeActorCount = 0;

			for (i = 0; i < 25; i++) {
				enemies[i] = new SpriteRenderer(8);
				enemies[i].reset();
				enemies[i].active = false;
			}

			activeObjects = new SpriteRenderer[10];

			for (i = 0; i < 10; i++) {
				activeObjects[i] = new SpriteRenderer(15);
				activeObjects[i].active = false;
			}

			bulletSprites = new SpriteRenderer[20];

			for (i = 0; i < 20; i++) {
				bulletSprites[i] = new SpriteRenderer(15);
				bulletSprites[i].active = false;
			}

			bullets = new SpriteRenderer[2];

			for (i = 0; i < 2; i++) {
				bullets[i] = new SpriteRenderer(14);
				bullets[i].active = false;
			}
			break;
		default:
			break;
		}

		GameScreen.tickOffset += 6;
		((Canvas) MetalSlug3.game).repaint();
		CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);

	}

	private static final void paintMessages(ScaledGraphics graphics) {
		int y = BaseCanvas.screenHeight / 3;
		int messageId;
		switch (phase) {
		case 0:
			// Phase 0 shows message 14 for its first 15 ticks, then message 15 for as long as
			// timers[1] is nonzero.
			if (GameScreen.stateTicks < 15) {
				messageId = 14;
			} else {
				if (GameScreen.timers[1] == 0) {
					return;
				}

				messageId = 15;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		default:
			return;
		case 4:
			messageId = 16;
			break;
		case 5:
			GameScreen.drawCenteredText(graphics, GameScreen.getString(20), y);
			MenuScreen.drawSoftKey(graphics, true);
			MenuScreen.drawSoftKey(graphics, false);
			return;
		case 9:
			messageId = 15;
		}

		String[] lines = GameScreen.wrapText(GameScreen.getString(messageId), BaseCanvas.screenWidth - 2,
				null);

		for (int line = 0; line < lines.length; line++) {
			GameScreen.drawCenteredText(graphics, lines[line], y);
			y += GameScreen.fontHeight * 3 / 2;
		}

	}

	private static final boolean containsType(int type) {
		for (int i = 0; i < entityCount; i++) {
			if (type == byteBuffer[i]) {
				return true;
			}
		}

		return false;
	}

	private static final int getZero() {
		return 0;
	}

	private static final int getMenuOffset() {
		int offset = 16;
		if (GameConstants.isPaused) {
			// Both branches give 0, so a paused game always uses offset 0.
			offset = BaseCanvas.screenHeight > BaseCanvas.screenWidth ? 0 : 0;
		}

		return offset;
	}

	static {
		random = new Random();
		hitCounts = new int[4];
	}

	public static final void updateScrollLimit() {
		// The map width in pixels, less two tiles and one screen. For mapWidth 40 and a 240 px
		// screen: 38 * 14 - 240 = 292. Short maps give a negative value.
		barWidth = (mapWidth - 2) * 14 - BaseCanvas.screenWidth;
	}
}
