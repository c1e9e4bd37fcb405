package unnamed;

public final class ActorManager {
   private static int groundY;
   private static int maxHealth;
   private static int lowHealth;
   private static Sprite primarySprite;
   private static Sprite secondarySprite;
   private static boolean activeFlag;
   private static short[] shortValues;
   private static byte[] byteValues;
   private static boolean[] flagValues;
   public static boolean[] sharedFlags;
   private static byte[] extraBytes;
   public static SpriteRenderer player;
   private static SpriteRenderer[] bullets;
   private static SpriteRenderer[] projectiles;
   public static SpriteRenderer[] enemies;
   private static SpriteRenderer[] effects;
   public static int comboCount;
   public static int ammo;
   private static int health;
   public static int ammo2;
   private static int secondaryAmmo;
   public static final int[] slotValues = new int[4];
   private static int weaponBoxX;
   private static int weaponBoxY;
   private static int healthBarX;
   private static int healthBarY;
   private static int weaponIconX;
   public static int gameState;
   private static int goDuration;
   public static int frameCounter;
   public static int collectedCount;
   public static int difficultyLevel;
   public static int animState = 0;
   public static int extraCount = 0;
   private static char[] textBuffer;
   public static int cursorX = -1;
   public static int bossIndex = -1;

   // Draws a striped trail across the sprite's movement, cycling through the given colors.
   private static void drawSpriteTrail(ScaledGraphics g, SpriteRenderer spr, int[] colors) {
      int x1 = spr.getX();
      int y1 = spr.getY();
      int colorIndex = 0;
      int step = 1;
      int sign = 1;
      int width = FixedPoint.toInt(spr.lastDelta[0]);
      int height = FixedPoint.toInt(spr.lastDelta[1]);
      int dx;
      int dy;
      if(spr.mapOffset == 0) {
         dx = 0;
         // Each stripe is one animTimes[1]-th of the vertical delta and is centered on the sprite.
         // animTimes[1] must be nonzero because the division comes before the loop.
         height = dy = height / spr.animTimes[1];
         y1 -= (dy >> 1) + 0;
      } else if(spr.mapOffset == 1) {
         dy = 0;
         width = dx = width / spr.animTimes[1];
         x1 -= (dx >> 1) + 0;
      } else {
         // In any other mode the stripes are diagonal lines centered on the horizontal delta, each
         // shifted one pixel from the last.
         x1 -= (FixedPoint.toInt(spr.lastDelta[0]) >> 1) + 0;
         dx = 1;
         dy = 0;
      }

      int x2 = x1 + width;
      int y2 = y1 + height;

      for(int n = 0; n < spr.animTimes[1]; ++n) {
         int left = x1;
         int right = x2;
         int top = y1;
         int bottom = y2;
         int swap;
         // A negative delta gives right < left or bottom < top, so the corners are swapped to keep
         // the width and height non-negative.
         if(left > right) {
            swap = right;
            right = left;
            left = swap;
         }

         if(top > bottom) {
            swap = bottom;
            bottom = top;
            top = swap;
         }

         g.setColor(colors[colorIndex]);
         if(spr.mapOffset != 2) {
            g.setClip(left, top - 0, right, bottom + 0);
            g.fillRect(left, top - 0, right - left, bottom - top + 0);
         } else {
            if(left < 0) {
               left = 0;
            }

            if(top < 0) {
               top = 0;
            }

            g.setClip(left, top - 0, right + (bottom - top), bottom + 0);
            g.drawThickLine(x1, y1, x2, y2 - 0);
         }

         x1 += step * dx;
         x2 += step * dx;
         y1 += step * dy;
         y2 += step * dy;
         int next = step + sign;
         // The color only advances after stripes drawn while sign is 1, so each pair at equal
         // distance shares a color. With four colors the stripes get 0, 1, 1, 2, 2, 3, 3, … and
         // stay on the last color once it is reached.
         if(sign == 1 && colorIndex < colors.length - 1) {
            ++colorIndex;
         }

         // The steps run 1, -2, 3, -4, … times the shift, so stripes land at offsets 0, +1, -1,
         // +2, -2, … from the start and spread out from the middle in both directions.
         step = -next;
         sign = -sign;
      }

   }

   private static final int spawnEffect(int mainIndex, int subState, int x, int y) {
      int slot = -1;
      int n = 2;
      // The pool has only two slots, scanned from the top. When both are active nothing spawns and
      // -1 is returned.
      while(n != 0) {
         if(!effects[--n].active) {
            slot = n;
            break;
         }
      }

      if(slot != -1) {
         SpriteRenderer effect;
         (effect = effects[slot]).active = true;
         effect.prevFrame = 0;
         // The item rises until it is 32 px above the player, and then it falls.
         effect.nextFrame = player.getY() - 32;
         effect.animTime = mainIndex;
         effect.animDelay = subState;
         effect.hidden = false;
         effect.setAnimation(mainIndex, AnimTables.stepTable[mainIndex], AnimTables.stepTable[mainIndex].length, true);
         effect.frameIndex = AnimTables.stepTable[mainIndex][0];
         // x is clamped to the range 0 to screenWidth, inclusive.
         if(x < 0) {
            x = 0;
         } else if(x > BaseCanvas.screenWidth - 0) {
            x = BaseCanvas.screenWidth - 0;
         }

         effect.setX(x);
         effect.setY(y);
         effect.moving = false;
      }

      return slot;
   }

   private static final int spawnProjectile(int mainIndex, int x, int y, boolean flagNearby) {
      int slot = -1;
      int n = 20;
      while(n != 0) {
         if(!projectiles[--n].active) {
            slot = n;
            break;
         }
      }

      if(slot != -1) {
         SpriteRenderer shot;
         (shot = projectiles[slot]).frameIndex = 0;
         shot.active = true;
         shot.setX(x);
         shot.setY(y);
         shot.lastDelta[0] = 0;
         shot.lastDelta[1] = 0;
         shot.animTime = mainIndex;
         // -1 means no time limit, so the shot lives until its animation ends.
         shot.prevFrame = -1;
         shot.setAnimState(15);
         if(mainIndex == 0) {
            shot.setAnimation(mainIndex, AnimTables.missileCycle, AnimTables.missileCycle.length, false);
         }

         if(flagNearby && mainIndex == 0) {
            flagNearbyEnemies(slot);
         }
      }

      return slot;
   }

   private static final void updateProjectiles() {
      int n = 20;
      while(n != 0) {
         SpriteRenderer shot;
         if((shot = projectiles[--n]).active) {
            shot.posX += shot.lastDelta[0];
            shot.posY += shot.lastDelta[1];
            // The screen position is the world position minus the GameScreen offsets.
            shot.setX(shot.posX - GameScreen.menuIndex);
            shot.setY(shot.posY - GameScreen.levelIndex);
            // Kinds 11 to 13 gain downward speed every tick.
            if(shot.animTime == 11 || shot.animTime == 12 || shot.animTime == 13) {
               shot.lastDelta[1] += GameConstants.halfHeight / 800;
            }

            shot.advance();
            // The shot ends when its animation ends or when stateTicks passes prevFrame, unless
            // prevFrame is -1.
            if(shot.frameId != -1 && (GameScreen.stateTicks <= shot.prevFrame || shot.prevFrame == -1)) {
               continue;
            }

            shot.active = false;
         }
      }

   }

   private static final void drawProjectiles(ScaledGraphics g) {
      int n = 20;
      while(n != 0) {
         SpriteRenderer shot;
         if((shot = projectiles[--n]).active) {
            shot.draw(g);
         }
      }

   }

   private static final char[] formatNumber(int value, int digits) {
      char[] chars = new char[digits];
      int rest = value;
      // Values that do not fit become '+' followed by nines. formatNumber(1234, 3) gives "+999",
      // four chars long.
      if(value >= pow(10, digits)) {
         (chars = new char[digits + 1])[0] = 43;

         for(int pos = digits; pos > 0; --pos) {
            chars[pos] = 57;
         }
      } else {
         // This writes zero-padded digits, most significant first. formatNumber(42, 3) gives
         // "042".
         for(int pos = digits - 1; pos >= 0; --pos) {
            int unit = pow(10, pos);
            int digit = rest / unit;
            chars[digits - 1 - pos] = (char)(digit + 48);
            rest -= digit * unit;
         }
      }

      return chars;
   }

   /**
    * Plain integer power. With base 10 it is exact only up to exp 9, and larger results overflow
    * int.
    */
   private static final int pow(int base, int exp) {
      int result = 1;

      for(int n = 0; n < exp; ++n) {
         result *= base;
      }

      return result;
   }

   public static final void initLayout() {
      int right;
      if(GameConstants.isPaused) {
         if(BaseCanvas.screenWidth > BaseCanvas.screenHeight) {
            // In landscape while paused, the right soft key label sits on the right edge, so the
            // HUD ends 2 px left of it.
            int keyWidth = GameScreen.measureText(GameScreen.getString(MenuScreen.rightSoftKey)) + 2;
            right = BaseCanvas.screenWidth - keyWidth;
         } else {
            right = BaseCanvas.screenWidth;
         }
      } else {
         right = BaseCanvas.screenWidth;
      }

      // The weapon box is 92 px wide with a 1 px margin, so its x is right - 93.
      weaponBoxX = right - 92 - 1;
      weaponBoxY = 1;
      healthBarY = weaponBoxY + GameScreen.getFontHeight();
      healthBarX = 1;
      weaponIconX = weaponBoxX + 2;
   }

   private static final void drawHud(ScaledGraphics g) {
      int translateX = g.getTranslateX();
      int translateY = g.getTranslateY();
      // The HUD is drawn in screen coordinates, and the caller's translation is put back at the
      // end.
      g.translate(-translateX, -translateY);
      g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
      // The GO sprite shows between ticks 21 and goDuration+19 and blinks, visible on 3 of every 4
      // ticks.
      if(GameScreen.stateTicks > 20 && GameScreen.stateTicks < goDuration + 20 && GameScreen.stateTicks % 4 < 3) {
         g.drawImage(GameScreen.goSprite, BaseCanvas.screenWidth - GameScreen.goSprite.width - 10, weaponBoxY + GameScreen.itemFont.getHeight() + 10, 20);
      }

      g.setColor(14540253);
      g.drawThickLine(healthBarX + 1, healthBarY, healthBarX + 1, healthBarY);
      g.drawThickLine(healthBarX, healthBarY + 1, healthBarX, healthBarY + 1);
      g.setColor(12303291);
      g.drawThickLine(healthBarX + 2, healthBarY, healthBarX + 71 - 3, healthBarY);
      g.drawThickLine(healthBarX, healthBarY + 2, healthBarX, healthBarY + 10 - 2);
      g.setColor(5267568);
      g.drawThickLine(healthBarX + 1, healthBarY + 10 - 1, healthBarX + 71 - 3, healthBarY + 10 - 1);
      g.drawThickLine(healthBarX + 71 - 2, healthBarY + 1, healthBarX + 71 - 2, healthBarY + 10 - 2);
      g.setColor(16746496);
      g.fillRect(healthBarX + 2, healthBarY + 2, 66, 6);
      // Multiplying before dividing keeps precision. With health 30 and maxHealth 120, the filled
      // part is 66*30/120 = 16 px and the empty part is 50 px, drawn from x+18. maxHealth must not
      // be zero.
      int emptyWidth = 66 - (66 * health / maxHealth);
      int emptyX = healthBarX + 2 + (66 - emptyWidth);
      int emptyY = healthBarY + 2;
      ScaledGraphics target;
      int color;
      // the missing part of the bar blinks red while health is low
      if(health <= lowHealth && GameScreen.stateTicks % 2 >= 1) {
         target = g;
         color = 16711680;
      } else {
         target = g;
         color = 0;
      }

      target.setColor(color);
      g.fillRect(emptyX, emptyY, emptyWidth, 6);
      g.setColor(14540253);
      g.drawThickLine(weaponBoxX + 1, weaponBoxY, weaponBoxX + 1, weaponBoxY);
      g.drawThickLine(weaponBoxX, weaponBoxY + 1, weaponBoxX, weaponBoxY + 1);
      g.setColor(12303291);
      g.drawThickLine(weaponBoxX + 2, weaponBoxY, weaponBoxX + 92 - 2, weaponBoxY);
      g.drawThickLine(weaponBoxX, weaponBoxY + 2, weaponBoxX, weaponBoxY + 18 - 2);
      g.setColor(5267568);
      g.drawThickLine(weaponBoxX + 1, weaponBoxY + 18 - 1, weaponBoxX + 92 - 2, weaponBoxY + 18 - 1);
      g.drawThickLine(weaponBoxX + 92 - 1, weaponBoxY + 1, weaponBoxX + 92 - 1, weaponBoxY + 18 - 2);
      // Icon frame comboCount+1 is the current weapon. Frame 0 is drawn instead of the count when
      // comboCount is 0.
      GameScreen.itemFont.frameIndex = comboCount + 1;
      GameScreen.itemFont.setX(weaponIconX);
      int iconY = weaponBoxY + (18 - weaponBoxY - GameScreen.itemFont.getFrameHeight() >> 1);
      GameScreen.itemFont.setY(weaponBoxY + (18 - weaponBoxY - GameScreen.itemFont.getFrameHeight() >> 1));
      GameScreen.itemFont.draw(g);
      int textX = weaponIconX + GameScreen.itemFont.getWidth();
      if(comboCount == 0) {
         GameScreen.itemFont.frameIndex = 0;
         GameScreen.itemFont.setX(textX);
         GameScreen.itemFont.setY(iconY);
         GameScreen.itemFont.draw(g);
      } else {
         textBuffer = formatNumber(ammo2, 3);
         GameScreen.drawCharText(g, textBuffer, textX + 4, 5);
      }

      int barX = textX + (GameScreen.scaleByWidth(3) + 1);
      g.drawImage(GameScreen.hudBarSprite, barX, 2, 20);
      int countX = barX + GameScreen.hudBarSprite.width;
      textBuffer = formatNumber(secondaryAmmo, 2);
      GameScreen.drawCharText(g, textBuffer, countX + 4, 5);
      textBuffer = formatNumber(ammo, 6);
      GameScreen.drawCharText(g, textBuffer, 1, 4);
      // The soft key, dots and score are only drawn while timers[1] is 0 and gameState is not 4, 5
      // or 9.
      if(GameScreen.timers[1] == 0 && gameState != 5 && gameState != 4 && gameState != 9) {
         MenuScreen.leftSoftKey = 0;
         MenuScreen.drawSoftKey(g, true);
         int dotX = 2;
         int dotY = GameScreen.getHudY() - 5;
         int dot = 0;
         g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

         // There is one 3x3 dot every 5 px for each of frameCounter. The first collectedCount dots
         // are green and the rest white.
         for(; dot < frameCounter; ++dot) {
            ScaledGraphics dotTarget;
            int dotColor;
            if(dot < collectedCount) {
               dotTarget = g;
               dotColor = 65280;
            } else {
               dotTarget = g;
               dotColor = 16777215;
            }

            dotTarget.setColor(dotColor);
            g.fillRect(dotX, dotY - 0, 3, 3);
            dotX += 5;
         }

         g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
         String scoreText = Integer.toString(GameScreen.currentScore);
         int scoreX = BaseCanvas.screenWidth - GameScreen.measureText(scoreText) - 2;
         int scoreY = GameScreen.getHudY() - GameScreen.getFontHeight() - 0;
         GameScreen.drawLeftText(g, scoreText, scoreX, scoreY);
         int scoreIconX = scoreX - (GameScreen.itemFont.getFrameWidth() + 1);
         GameScreen.itemFont.frameIndex = 7;
         GameScreen.itemFont.setY(scoreY);
         GameScreen.itemFont.setX(scoreIconX);
         GameScreen.itemFont.draw(g);
      }

      g.translate(translateX, translateY);
   }

   private static final void updateEffects() {
      int n = 2;
      while(n != 0) {
         SpriteRenderer item;
         if((item = effects[--n]).active) {
            item.advance();
            if(item.moving) {
               if(!item.hidden) {
                  // A solid tile under either edge, or reaching groundY, sets hidden. After that
                  // the item stops falling.
                  if(!isSolidTile(item.getX() - (item.getFrameWidth() >> 1), item.getY() + 1) && !isSolidTile(item.getX() + (item.getFrameWidth() >> 1), item.getY() + 1)) {
                     if(item.posY >= groundY) {
                        item.hidden = true;
                        item.posY = groundY;
                     }
                  } else {
                     item.hidden = true;
                  }
               }

               if(!item.hidden) {
                  item.posY += 9;
               }
            } else {
               // While rising the item moves up 9 px per tick. Once it is above nextFrame it
               // starts to fall.
               item.prevFrame += 9;
               item.posY -= 9;
               item.hidden = false;
               if(item.getY() < item.nextFrame) {
                  item.moving = true;
               }
            }

            boolean touched = findOverlap(item, player) > 0;
            // Items can only be collected once they have reached the top of their rise. Pickup is
            // skipped while animState is 7, and for items whose frameId is already 31 or -1.
            if(touched && (item.hidden || item.moving) && animState != 7 && item.frameId != 31 && item.frameId != -1) {
               item.setAnimation(31, AnimTables.stepTable[item.animTime], AnimTables.stepTable[item.animTime].length, false);
               int sound;
               switch(item.animTime) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
                  // Kinds 0 to 4 are weapons stored as kind+1, so comboCount 0 means none. Picking
                  // up the same weapon adds ammo up to the cap, while a different one replaces the
                  // ammo.
                  if(comboCount == item.animTime + 1) {
                     ammo2 += GameConstants.coinValues[item.animTime];
                     if(ammo2 > GameConstants.timeBonuses[item.animTime]) {
                        ammo2 = GameConstants.timeBonuses[item.animTime];
                     }
                  } else {
                     ammo2 = GameConstants.coinValues[item.animTime];
                  }

                  comboCount = item.animTime + 1;
                  sound = 5;
                  break;
               case 5:
                  secondaryAmmo += GameConstants.coinValues[5];
                  if(secondaryAmmo > GameConstants.timeBonuses[5]) {
                     secondaryAmmo = GameConstants.timeBonuses[5];
                  }

                  sound = 5;
                  break;
               case 6:
                  // Kind 6 refills the current weapon and does nothing when no weapon is held.
                  if(comboCount > 0) {
                     ammo2 += GameConstants.coinValues[comboCount - 1];
                     if(ammo2 > GameConstants.timeBonuses[comboCount - 1]) {
                        ammo2 = GameConstants.timeBonuses[comboCount - 1];
                     }
                  }

                  sound = 5;
                  break;
               case 27:
                  sound = 3;
                  ++difficultyLevel;
                  break;
               default:
                  // pointValues needs an entry for every kind that reaches this branch.
                  ammo += GameConstants.pointValues[item.animTime];
                  sound = 3;
               }

               if(sound > -1) {
                  SoundPlayer.play(sound);
               }
            }

            if(item.frameId == -1) {
               item.active = false;
            }
         }

         // Items that have scrolled fully off the left edge are dropped.
         if(item.active && item.getX() < -item.getFrameWidth()) {
            item.active = false;
         }
      }

   }

   private static final void drawEffects(ScaledGraphics g) {
      int n = 2;
      while(n != 0) {
         SpriteRenderer item;
         if((item = effects[--n]).active) {
            item.draw(g);
         }
      }

   }

   // Checks whether the player may step 14 pixels aside without running into an enemy of kind 6;
   // the player's position is restored before returning.
   private static boolean movePlayerVertically(boolean up) {
      boolean clear;
      if(clear = isPathClear(player, up)) {
         int oldX = player.getX();
         SpriteRenderer target;
         int newX;
         if(!up) {
            target = player;
            newX = oldX + 14;
         } else {
            target = player;
            newX = oldX - 14;
         }

         target.setX(newX);
         // These are sentinels for the bounding box of all the player's rectangles, which is
         // measured after the trial shift.
         int minX = 9999;
         int maxX = 0;
         int minY = 9999;
         int maxY = 0;

         // Unlike findOverlap, this loop needs player.frameMap to be non-null.
         for(int rect = 0; rect < player.frameMap.length; ++rect) {
            int value;
            if((value = player.frameX(rect, player.frameIndex)) < minX) {
               minX = value;
            }

            if((value = player.frameXMirror(rect, player.frameIndex)) > maxX) {
               maxX = value;
            }

            if((value = player.frameY(rect, player.frameIndex)) < minY) {
               minY = value;
            }

            if((value = player.frameBottom(rect, player.frameIndex)) > maxY) {
               maxY = value;
            }
         }

         int n = 25;
         while(n != 0) {
            SpriteRenderer enemy;
            if((enemy = enemies[--n]) != null && enemy.active && enemy.animTime == 6) {
               int enemyMinX = 9999;
               int enemyMaxX = 0;
               int enemyMinY = 9999;
               int enemyMaxY = 0;

               for(int rect = 0; rect < enemy.frameMap.length; ++rect) {
                  int value;
                  if((value = enemy.frameX(rect, enemy.frameIndex)) < enemyMinX) {
                     enemyMinX = value;
                  }

                  if((value = enemy.frameXMirror(rect, enemy.frameIndex)) > enemyMaxX) {
                     enemyMaxX = value;
                  }

                  if((value = enemy.frameY(rect, enemy.frameIndex)) < enemyMinY) {
                     enemyMinY = value;
                  }

                  if((value = enemy.frameBottom(rect, enemy.frameIndex)) > enemyMaxY) {
                     enemyMaxY = value;
                  }
               }

               if(minX <= enemyMaxX && maxX >= enemyMinX && minY <= enemyMaxY && maxY >= enemyMinY) {
                  // moved is the trial step. Subtracting it from the shifted box gives the box
                  // before the step.
                  int moved = player.getX() - oldX;
                  // already overlapping before the step: not a new obstruction
                  if(minX - moved <= enemyMaxX && maxX - moved >= enemyMinX && minY <= enemyMaxY && maxY >= enemyMinY) {
                     continue;
                  }

                  // The player is put back on every return path, so this method only tests the
                  // move.
                  player.setX(oldX);
                  return false;
               }
            }
         }

         player.setX(oldX);
         return true;
      }

      return clear;
   }

   private static final boolean isPathClear(SpriteRenderer spr, boolean reverse) {
      // The method probes 14 px to the side at two heights: 14 px above the feet and 1 px above
      // them.
      int topY = spr.getY() - 14;
      int bottomY = spr.getY() - 1;
      int x = spr.getX();
      if(!reverse) {
         x += 14;
      } else {
         x -= 14;
      }

      int topFlags = getTileFlags(x, topY);
      int bottomFlags = getTileFlags(x, bottomY);
      // Bit 0x1000 in either probe blocks the path.
      if((topFlags & 0x1000) == 0 && (bottomFlags & 0x1000) == 0) {
         return true;
      }

      return false;
   }

   private static final boolean isFloorClear() {
      // The probe sits a quarter of the frame height above the feet, and bit 8192 counts as
      // blocked.
      int y = player.getY() - player.getFrameHeight() / 4;
      int x;
      int flags;
      if(((flags = getTileFlags(x = player.getX(), y)) & 8192) != 0) {
         return false;
      } else {
         return true;
      }
   }

   private static final boolean checkLanding() {
      // A player that is not stopped always passes. A stopped one is only released when both
      // probes are clear.
      if(!player.stopped) {
         return true;
      } else {
         // The probes sit 14 px above the feet, at 7 px either side of the center. Bit 8192 or bit
         // 0x1000 blocks.
         int y = player.getY() - 14;
         int leftX;
         int rightX = (leftX = player.getX() - 7) + 14;
         int leftFlags = getTileFlags(leftX, y);
         int rightFlags = getTileFlags(rightX, y);
         if((leftFlags & 8192) == 0 && (leftFlags & 0x1000) == 0) {
            if((rightFlags & 8192) == 0 && (rightFlags & 0x1000) == 0) {
               player.stopped = false;
               return true;
            } else {
               player.stopped = true;
               return false;
            }
         } else {
            player.stopped = true;
            return false;
         }
      }
   }

   // Returns the index of the second sprite's rectangle that overlaps the first sprite, or -1.
   private static final int findOverlap(SpriteRenderer first, SpriteRenderer second) {
      int firstCount = 1;
      int secondCount = 1;
      // A null frameMap counts as a single rectangle.
      if(first.frameMap != null) {
         firstCount = first.frameMap.length;
      }

      if(second.frameMap != null) {
         secondCount = second.frameMap.length;
      }

      int firstFrame = first.frameIndex;
      int secondFrame = second.frameIndex;

      for(int rect = 0; rect < firstCount; ++rect) {
         int left = first.frameX(rect, firstFrame);
         int right = first.frameXMirror(rect, firstFrame);
         int top = first.frameY(rect, firstFrame);
         int bottom = first.frameBottom(rect, firstFrame);

         // Edges are inclusive, so rectangles that only touch count as overlapping. The second
         // sprite's rectangles are scanned from the highest index, so the highest overlapping one
         // is returned for the first matching rectangle of the first sprite.
         for(int other = secondCount - 1; other >= 0; --other) {
            int otherLeft = second.frameX(other, secondFrame);
            int otherRight = second.frameXMirror(other, secondFrame);
            int otherTop = second.frameY(other, secondFrame);
            int otherBottom = second.frameBottom(other, secondFrame);
            if(left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop) {
               return other;
            }
         }
      }

      return -1;
   }

   private static final int findCollision(SpriteRenderer first, SpriteRenderer second) {
      return findOverlap(first, second);
   }

   private static final int triggerInteraction(SpriteRenderer sprite, int side) {
      int n = 10;
      while(n != 0) {
         SpriteRenderer bullet;
         int hit;
         // The sprite is never tested against itself. timer gets the hit rectangle even when the
         // sides do not oppose.
         if((bullet = bullets[--n]) != sprite && bullet.active && bullet.visible && (hit = findCollision(bullet, sprite)) != -1) {
            bullet.timer = hit;
            // Hits only count when the bullet's animDelay is on the opposite side: 1 against side
            // 0, and 0 against side 1.
            if(side == 0 && bullet.animDelay == 1 || side == 1 && bullet.animDelay == 0) {
               switch(bullet.animTime) {
               // These kinds stay visible and pass through.
               case 3:
               case 5:
               case 18:
               case 23:
                  break;
               case 4:
                  if(sprite.animTime == 0) {
                     sprite.subTick = 1;
                  }
                  break;
               case 8:
                  bullet.visible = false;
                  if(sprite.animTime == 0) {
                     sprite.subTick = 1;
                  }
                  break;
               default:
                  if(side != 3) {
                     bullet.visible = false;
                  }
               }

               switch(bullet.animTime) {
               // These kinds burst into a kind-0 projectile that also damages nearby enemies.
               case 2:
               case 8:
               case 11:
               case 13:
               case 14:
               case 15:
               case 25:
                  spawnProjectile(0, bullet.getX(), bullet.getY(), true);
                  break;
               case 9:
               case 20:
               case 22:
                  spawnProjectile(0, bullet.getX(), bullet.getY(), true);
                  break;
               default:
                  break;
               }

               // The method returns on the first opposing hit. A hit from the same side leaves the
               // scan going.
               return n;
            }
         }
      }

      return -1;
   }

   private static final void flagNearbyEnemies(int index) {
      SpriteRenderer shot = projectiles[index];

      for(int n = 0; n < 25; ++n) {
         SpriteRenderer enemy;
         // Only active kind-0 enemies without children are affected, and only while lastFrame is
         // -1. Every one of the 25 slots must be non-null here.
         if((enemy = enemies[n]).active && !enemy.hasChildren && enemy.animTime == 0 && enemy.lastFrame == -1) {
            int distX = Math.abs(enemy.getX() + enemy.getFrameWidth() / 2 - (shot.getX() + shot.getWidth() / 2));
            int distY = Math.abs(enemy.getY() + enemy.getFrameHeight() / 2 - (shot.getY() + shot.getHeight() / 2));
            // The range is a square within 28 px of the shot's center on each axis, not a circle.
            if(distX < 28 && distY < 28) {
               // lastFrame is set 4 ticks ahead, which keeps the same enemy from being hit again
               // until it is reset.
               enemy.lastFrame = GameScreen.stateTicks + 4;
               damageUnit(n, 4);
            }
         }
      }

   }
}
