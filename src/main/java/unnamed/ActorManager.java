/*
 * Runs one stage of side-scrolling play from static state. loadNextPart builds the stage step by
 * step: images, then the tile map and packed spawn records from loadLevel, then the sprite sheets
 * those records need, then the sprite pools. initLevel or resetAll then places the player, the
 * scroll and the pools at the start. Each tick runFrame dispatches on phase; in play it releases
 * spawn records as the view reaches them, handles keys and player physics, then updates enemies,
 * shots, explosions and pickups. render draws the same pools over the scrolled layers and the HUD.
 * GameScreen.menuIndex and levelIndex hold the horizontal and vertical scroll, and the map uses
 * 14-pixel tiles.
 */
package unnamed;

import com.ixtatec.ms3.MetalSlug3;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * All state is static, so every method works on one shared stage. The constructor only clears that
 * stage.
 */
public final class ActorManager {
    private static Random random;
    private static int groundLevel;
    private static int anchorX;
    private static int playerStartY;
    private static int baseY;
    /**
     * Largest vertical scroll: the map height in pixels less the visible height (see
     * computeOffset). Play starts scrolled fully down to this value, and updatePlayer clamps
     * GameScreen.levelIndex to it.
     */
    public static int scrollLimit;
    private static int mapWidth;
    private static int mapHeight;
    private static int layerCount;
    private static int enemyCount;
    private static int bgColor;
    private static int bgColor2;
    private static int fieldHeight;
    /**
     * Only ever assigned 0, at loadPhase 3. Most player handling checks that it is 0, including
     * the call to updatePlayer in updateInput.
     */
    private static int freezeTicks;
    private static int maxEnergy;
    private static int lowEnergyLimit;
    /**
     * Background scroll in 1/256-pixel units. runFrame keeps it within one image width
     * (scrollRangeX << 8), and drawLayers draws the front image at bgScrollX >> 8. bgScrollY does
     * the same for the back image.
     */
    private static int bgScrollX;
    private static int bgScrollY;
    /**
     * Auto-scroll speed of the background images in 1/256 px per tick, read from the level file as
     * -(value * 14). Zero makes the layer follow the camera at half speed instead.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Pixels the player rises per tick of a jump. loadPhase 14 sets it to eightyPercent(1000) /
     * 100 = 8.
     */
    private static int jumpVelocity;
    private static Sprite tileSprite;
    private static Sprite frontSprite;
    private static Sprite backSprite;
    private static int spriteHeight;
    /**
     * Set when the back image index in spawnTable is negative; loadLevelSprites records it here.
     */
    private static boolean flipSprite;
    private static int scrollRangeY;
    /**
     * Tile cells of every layer, stored layer after layer and row by row inside a layer (index
     * layer * mapWidth * mapHeight + y * mapWidth + x). The low byte is the tile picture, 0
     * meaning none. Bit 0x8000 is solid floor, 0x4000 stops shots in updateEntities, 0x2000 is
     * tested over the player's head, and 0x1000 is tested beside walkers and above fresh spawns.
     */
    private static short[] shortBuffer;
    private static int frontSpriteY;
    /**
     * Actor kind of each spawn record, after loadLevel has turned kind 10 and any kind it does not
     * keep into 0. containsType and countSpawnPoints scan it.
     */
    private static byte[] byteBuffer;
    /**
     * The spawn arrays are parallel, one entry per record. This one and spawnRows hold the tile
     * column and row, which updateSpawnQueue multiplies by 14.
     */
    private static short[] spawnColumns;
    private static short[] spawnRows;
    /**
     * Group number of each record. updateSpawnQueue compares spawnFlags - 1 with cursorX, so 0
     * means no group, and only records with a non-zero value lock the view.
     */
    private static byte[] spawnFlags;
    /**
     * Delay of a grouped record in units of 1000 on GameScreen.timers[5], which spawnActor resets
     * at every spawn.
     */
    private static byte[] spawnPayloads;
    /**
     * Highest activeActorCount at which a grouped record may still spawn. It is 127 when the
     * record's data field held a delay instead.
     */
    private static byte[] regenAmount;
    /**
     * When true the actor enters beyond the right edge with flipX set; otherwise it enters just
     * past the left edge with flipX clear.
     */
    private static boolean[] enemyAliveFlags;
    /**
     * Set once a record's actor has been created, so the record is not spawned again until
     * resetAll or loadPhase 15 clears it.
     */
    public static boolean[] activeFlags;
    /**
     * Per-record value copied into the actor's hitIndex. killUnit and updateSpawning pass it to
     * spawnEffect as the pickup kind.
     */
    private static byte[] actorAnimFrames;
    private static int eventCount;
    public static SpriteRenderer player;
    /**
     * Pool of 10 shots and hazards, filled by spawnEntityKind and run by updateEntities. animTime
     * holds the shot kind; animDelay is 0 for the player's shots and 1 for the enemies'.
     */
    public static SpriteRenderer[] activeObjects;
    /**
     * Pool of 20 explosion sprites, started by spawnProjectile and moved by updateProjectiles.
     */
    private static SpriteRenderer[] bulletSprites;
    /**
     * Pool of 25 enemies, boss parts and released captives, filled by spawnActor. removeActor and
     * the boss teardown free the slots.
     */
    public static SpriteRenderer[] enemies;
    /**
     * Pool of 2 pickups, started by spawnEffect and run by updateEffects.
     */
    private static SpriteRenderer[] bullets;
    /**
     * Number of active enemy slots, boss parts included. spawnActor raises it; removeActor lowers
     * it, and so do bosses when they free their parts. updateSpawnQueue and the end-of-stage check
     * in runFrame compare against it.
     */
    public static int activeActorCount;
    /**
     * Tick up to which the player blinks in drawPlayer; paused is cleared once it is reached.
     * resetAll sets it to -1.
     */
    private static int invincibleUntil;
    private static int viewRows;
    /**
     * Vertical placement derived from the front image height. Every vertical scroll step in
     * updatePlayer is subtracted from it.
     */
    private static int cameraOffsetY;
    /**
     * Largest horizontal scroll: the map width less two tiles, less the screen width.
     */
    private static int barWidth;
    /**
     * Map width in pixels. runFrame clears the stage once player.posX comes within half a screen
     * of it, and kind-15 homing shots use it as their right-hand goal.
     */
    private static int lowerBoundX;
    /**
     * stateTicks of the last accepted shot or throw. A new one needs GameConstants.fireDelays for
     * the weapon to have passed since then.
     */
    private static int fireCooldown;
    /**
     * Current weapon: 0 is the default, and 1 to 5 come from pickup kinds 0 to 4. spawnEntityKind
     * drops it back to 0 when weaponAmmo runs out.
     */
    public static int weapon;
    /**
     * Tick counter of a weapon-1 burst in updateFiring. A new shot up or forward starts only while
     * it is 0.
     */
    public static int animFrame;
    public static int points;
    private static int energy;
    /**
     * Shots left for the current weapon, shown with three digits in the HUD.
     */
    public static int weaponAmmo;
    /**
     * Throws left. Each throw uses one, and pickups of kinds other than 0 to 6 and 27 add their
     * GameConstants.pointValues entry to it.
     */
    public static int ammo;
    /**
     * Four-int scratch array. computeFacing fills it, and several updaters read it straight after
     * the call.
     */
    public static int[] hitCounts;
    private static int barLeft;
    private static int barTop;
    private static int energyLeft;
    private static int energyTop;
    private static int counterX;
    /**
     * Stage phase: 0 play, 2 result panel, 4 end countdown, 5 continue prompt, 9 stage-clear
     * countdown. runFrame, updateInput, render and paintMessages each branch on it.
     */
    public static int phase;
    private static int alarmLimit;
    /**
     * -1 while the player lives. After death it counts ticks in updatePlayerPhysics, and once it
     * passes StageData.victoryFrames.length + 20 the phase moves on.
     */
    private static int deathTimer;
    /**
     * Horizontal pixels per tick for the player and for the scroll: 6, or 3 while player.stopped
     * is set.
     */
    private static int animSpeed;
    /**
     * Number of kind-17 records, shown as HUD dots.
     */
    public static int spawnPointCount;
    /**
     * Kind-17 captives released this run. The HUD colours that many dots green, and the result
     * panel scores them.
     */
    public static int collectedCount;
    /**
     * Kind-27 pickups collected, each worth 500 on the result panel.
     */
    public static int bonusCount;
    /**
     * While true, reduceTime ignores damage. resetLevelState and resetBattle set it;
     * updatePlayerPhysics clears it once stateTicks reaches invincibleUntil.
     */
    public static boolean paused;
    public static int finalScore;
    /**
     * When true, render shifts all drawing by shakeX and shakeY. randomizeOffsets clears it once
     * nextTick has passed.
     */
    private static boolean cameraLocked = false;
    /**
     * Last tick of the shake; resetAll sets it to -1 so no shake runs at the start.
     */
    private static int nextTick;
    private static int stageIndex;
    private static int currentLevelIndex;
    /**
     * -1 while the view scrolls freely. While a spawn group locks the view it holds the world x of
     * the record that locked it. It is -2 for the one tick after a group ends, after which
     * runFrame sets it back to -1.
     */
    public static int attackState;
    public static boolean frameUpdated;
    /**
     * animState is the body cycle: 0 standing, 1 running, 2 the player.stopped pose. animFrames is
     * that cycle's length and animStep the current frame within it.
     */
    public static int animState = 0;
    /**
     * actorState is the player's current action; ammoCount steps its frame from 0 up to dropCount.
     * Values set here: 0 none, 1 melee, 2 shot up, 3 throw, 4 shot down in the air, 5 shot
     * forward, 6 hurt, 7 dying.
     */
    public static int actorState = 0;
    public static int animStep = 0;
    public static int animFrames = 0;
    public static int ammoCount = 0;
    public static int dropCount = 0;
    /**
     * Frame of the action animation at which updateFiring releases the shot. It is set to
     * dropCount >> 1, so 2 for the four-frame actions.
     */
    public static int levelEndIndex;
    private static char[] charBuffer;
    /**
     * Index of the first spawn record not yet known to be spawned. updateSpawnQueue starts each
     * scan here and advances it only past a run of spawned records.
     */
    public static int frameCounter2 = 0;
    /**
     * Group number that currently locks the view, or -1 when none does.
     */
    public static int cursorX = -1;
    /**
     * Set once the locked group has no more records to release; updateAttackFlags then waits for
     * its enemies to be gone.
     */
    private static boolean groupDone = false;
    /**
     * Enemy slot and pickup slot used as icons on the result panel. Both are -1 until paintHud
     * creates them.
     */
    public static int bossIndex = -1;
    public static int lastSpawnX = -1;
    /**
     * Random shake offsets that render applies while cameraLocked is set.
     */
    private static int shakeX = 0;
    private static int shakeY = 0;
    
    /**
     * Only clears any previous stage, through reset.
     */
    public ActorManager() {
        this.reset();
    }
    
    /**
     * Releases the four pools from their top index down, unloads sprite sheets by id, drops the
     * spawn and tile arrays and the images, then asks for garbage collection. The fixed loop
     * counts (1, 19, 9, 24) match the pool sizes that loadNextPart creates. Any exception stops
     * the rest of the release without being reported.
     */
    public static final void reset() {
        try {
            if (ActorManager.bullets != null) {
                for (int i = 1; i >= 0; --i) {
                    ActorManager.bullets[i].release();
                    ActorManager.bullets[i] = null;
                }
                ActorManager.bullets = null;
            }
            
            if (ActorManager.bulletSprites != null) {
                for (int i = 19; i >= 0; --i) {
                    ActorManager.bulletSprites[i].release();
                    ActorManager.bulletSprites[i] = null;
                }
                ActorManager.bulletSprites = null;
            }
            
            if (ActorManager.activeObjects != null) {
                for (int i = 9; i >= 0; --i) {
                    ActorManager.activeObjects[i].release();
                    ActorManager.activeObjects[i] = null;
                }
                ActorManager.activeObjects = null;
            }
            
            if (ActorManager.enemies != null) {
                for (int i = 24; i >= 0; --i) {
                    ActorManager.enemies[i].release();
                    ActorManager.enemies[i] = null;
                }
                ActorManager.enemies = null;
            }
            
            // Sheet ids, including those handleScreenState loads for the kinds found, so the next
            // stage starts without them in memory.
            SpriteRenderer.unload(10);
            SpriteRenderer.unload(23);
            SpriteRenderer.unload(12);
            SpriteRenderer.unload(11);
            SpriteRenderer.unload(9);
            SpriteRenderer.unload(5);
            SpriteRenderer.unload(36);
            SpriteRenderer.unload(25);
            SpriteRenderer.unload(29);
            SpriteRenderer.unload(28);
            SpriteRenderer.unload(27);
            SpriteRenderer.unload(4);
            SpriteRenderer.unload(8);
            ActorManager.actorAnimFrames = null;
            ActorManager.enemyAliveFlags = null;
            ActorManager.activeFlags = null;
            ActorManager.regenAmount = null;
            ActorManager.spawnPayloads = null;
            ActorManager.spawnFlags = null;
            ActorManager.spawnRows = null;
            ActorManager.spawnColumns = null;
            ActorManager.byteBuffer = null;
            ActorManager.shortBuffer = null;
            ActorManager.tileSprite = null;
            ActorManager.backSprite = null;
            ActorManager.frontSprite = null;
            if (ActorManager.player != null) {
                ActorManager.player.release();
                ActorManager.player = null;
            }
            
            // The player is released last, then GameScreen.runGc runs so the freed images can be
            // collected before the next load.
            GameScreen.runGc();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Loads the front and back background images named by columns 2 and 3 of this level's
     * spawnTable row, where -1 means none. Their widths become scrollRangeX and scrollRangeY, the
     * periods drawLayers repeats them at; a width of 0 turns that layer off.
     */
    private static final void loadLevelSprites() {
        int secondIndex = 0;
        int thirdIndex = 0;
        
        secondIndex = StageData.spawnTable[ActorManager.currentLevelIndex][2];
        if (secondIndex != -1) {
            ActorManager.frontSprite = ResourcePack.loadCombinedImage(new StringBuffer().append(StageData.stageNames[secondIndex]).append(".png").toString(), null);
            ActorManager.scrollRangeX = ActorManager.frontSprite.width;
            thirdIndex = ActorManager.frontSprite.height;
        } else {
            ActorManager.scrollRangeX = 0;
            thirdIndex = 0;
        }
        // Front image height. drawLayers uses it to find where bgColor2 starts, and the camera
        // offset below uses it too.
        ActorManager.spriteHeight = thirdIndex;
        
        // a negative index marks the image as flipped
        thirdIndex = StageData.spawnTable[ActorManager.currentLevelIndex][3];
        ActorManager.flipSprite = false;
        if (thirdIndex != -1) {
            if (thirdIndex < 0) {
                ActorManager.flipSprite = true;
                thirdIndex = -thirdIndex;
            }
            ActorManager.backSprite = ResourcePack.loadCombinedImage(new StringBuffer().append(StageData.stageNames[thirdIndex]).append(".png").toString(), null);
            thirdIndex = ActorManager.backSprite.width;
        } else {
            thirdIndex = 0;
        }
        ActorManager.scrollRangeY = thirdIndex;
        // For example a 208-pixel screen and an 80-pixel image give 208 - 80 - 28 + 4 = 104.
        // updatePlayer restores this value when the scroll reaches scrollLimit.
        ActorManager.cameraOffsetY = BaseCanvas.screenHeight - ActorManager.spriteHeight - 28 + 4;
    }
    
    /**
     * loadNextPart sends steps 6 to 13 here. Steps 7, 9, 10, 11 and 12 load sprite sheets only for
     * the actor kinds present in the spawn records; steps 8 and 13 only repaint, and step 6 does
     * nothing. It depends on byteBuffer from step 5, and a failed load is swallowed so the step
     * still counts.
     */
    private static final void handleScreenState() {
        try {
            if (GameScreen.loadPhase == 7) {
                // Soldier variants 0 to 3 and the kind-26 boss share the soldier sheet.
                if (containsType(0) || containsType(1) || containsType(2) || containsType(3) || containsType(26)) {
                    GameScreen.loadSpriteSheetRange(8, "soldier", true, 53, 74);
                }
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.loadPhase == 8) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.loadPhase == 9) {
                if (containsType(6)) {
                    GameScreen.loadSpriteSheetRange(4, "tank", true, 55, 80);
                }
                // Kind 16 and the kind-23 boss share the ufo sheet; the boss also needs two sheets
                // of its own.
                if (containsType(16) || containsType(23)) {
                    GameScreen.loadSpriteSheetRange(27, "ufo", false, 56, 61);
                }
                if (containsType(23)) {
                    GameScreen.loadSpriteSheetRange(28, "alienboss", false, 107, 107);
                    GameScreen.loadSpriteSheetRange(29, "boss_bay", false, 54, 39);
                }
                if (containsType(25)) {
                    GameScreen.loadSpriteSheetRange(25, "sub", false, 88, 138);
                }
                if (containsType(26)) {
                    GameScreen.loadSpriteSheetRange(36, "bomber", false, 107, 133);
                }
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.loadPhase == 10) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
                if (containsType(7)) {
                    GameScreen.loadSpriteSheetRange(5, "slugtank", true, 55, 88);
                }
                if (containsType(15)) {
                    GameScreen.loadSpriteSheetRange(9, "plane", true, 54, 75);
                }
            }
            else if (GameScreen.loadPhase == 11) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
                if (containsType(5)) {
                    GameScreen.loadSpriteSheetRange(11, "chopper", true, 104, 112);
                }
                if (containsType(14)) {
                    GameScreen.loadSpriteSheetRange(23, "alien", true, 57, 73);
                }
            }
            else if (GameScreen.loadPhase == 12) {
                if (containsType(17)) {
                    GameScreen.loadSpriteSheetRange(10, "prisoner", false, 52, 77);
                }
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.loadPhase == 13) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads keys for the current phase. Both soft keys are cleared at the start of every tick, so
     * only the labels the current phase sets are shown.
     */
    private static final void updateInput() {
        MenuScreen.leftSoftKey = -1;
        MenuScreen.rightSoftKey = -1;
        switch (ActorManager.phase) {
            case 2: {
                // The result panel accepts key 16 only once timers[6] passes 3000, which gives the
                // rows drawn by paintHud time to appear first.
                if (GameScreen.timers[6] > 3000 && GameScreen.consumeKey(16)) {
                    // The final score adds a per-item bonus and 500 per bonus pickup. For
                    // example, 1200 points, a distance of 100, 3 items and 2 bonus pickups give
                    // 1200 + 300 + 1000 = 2500.
                    ActorManager.finalScore = ActorManager.points + GameConstants.distances[GameScreen.difficulty] * ActorManager.collectedCount + 500 * ActorManager.bonusCount;
                    GameScreen.onLevelCleared();
                    return;
                }
                break;
            }
            // Continue prompt: key 6 resumes the stage with full energy, while key 7 starts the
            // 3000 countdown of phase 4.
            case 5: {
                MenuScreen.leftSoftKey = 8;
                MenuScreen.rightSoftKey = 5;
                if (GameScreen.consumeKey(6)) {
                    resetLevelState();
                    return;
                }
                if (GameScreen.consumeKey(7)) {
                    GameScreen.timers[3] = 3000;
                    ActorManager.phase = 4;
                    return;
                }
                break;
            }
            // The stage-clear countdown ignores every key.
            case 9: {
                return;
            }
            // During play key 6 leaves the stage at once; otherwise updatePlayer drives the
            // player.
            default: {
                MenuScreen.leftSoftKey = 0;
                if (GameScreen.consumeKey(6)) {
                    startLevel();
                    return;
                }
                if (ActorManager.freezeTicks == 0) {
                    updatePlayer();
                }
                break;
            }
        }
    }
    
    /**
     * Leaves play. It stops sound, keeps the current points as finalScore, clears menu state and
     * switches GameScreen to state 3 with no keys held, so the next screen starts clean.
     */
    private static void startLevel() {
        SoundPlayer.stop();
        ActorManager.finalScore = ActorManager.points;
        MenuScreen.clearAll();
        MenuScreen.setResult(1);
        GameScreen.state = 3;
        GameScreen.clearKeyStates();
        GameScreen.lastGameTick = GameScreen.stateTicks;
    }
    
    /**
     * Actions are refused while melee (1), hurt (6) or dying (7) is playing.
     */
    private static boolean canAct() {
        return ActorManager.actorState != 7 && ActorManager.actorState != 6 && ActorManager.actorState != 1;
    }
    
    /**
     * Handles one tick of player input. It first advances the running action animation, then
     * handles walking, jumping or the low stance, vertical and horizontal scrolling, the body
     * cycle, melee, shots up or forward, and throws. Each new shot sets actorState, dropCount and
     * ammoCount so that updateFiring, called later in the same tick, releases the projectile at
     * frame levelEndIndex. Any Throwable ends the tick silently.
     */
    private static void updatePlayer() {
        try {
            boolean movingRight = false;
            boolean movingLeft = false;
            ++ActorManager.animStep;
            // Action animation: ammoCount counts up to dropCount. At the end the player returns to
            // state 0, except while dying, where it is held on the last frame.
            if (ActorManager.dropCount != 0) {
                ++ActorManager.ammoCount;
                if (ActorManager.ammoCount >= ActorManager.dropCount) {
                    if (ActorManager.deathTimer != -1) {
                        ActorManager.ammoCount = ActorManager.dropCount - 1;
                    }
                    else {
                        ActorManager.actorState = 0;
                        ActorManager.dropCount = 0;
                        ActorManager.ammoCount = 0;
                        ActorManager.animFrame = 0;
                        ActorManager.levelEndIndex = -1;
                    }
                }
            }
            // Once dead, nothing else reacts to keys.
            if (ActorManager.deathTimer != -1) {
                return;
            }
            if (ActorManager.freezeTicks == 0) {
                // Only weapon 0 uses frame 0; every other value, including 1, uses frame 1.
                switch (ActorManager.weapon) {
                    case 0: {
                        ActorManager.player.frameMap[0] = 0;
                        break;
                    }
                    case 2: {
                        ActorManager.player.frameMap[0] = 1;
                        break;
                    }
                    case 3: {
                        ActorManager.player.frameMap[0] = 1;
                        break;
                    }
                    case 4: {
                        ActorManager.player.frameMap[0] = 1;
                        break;
                    }
                    case 5: {
                        ActorManager.player.frameMap[0] = 1;
                        break;
                    }
                    default: {
                        ActorManager.player.frameMap[0] = 1;
                        break;
                    }
                }
                // Hitbox rectangles 1 and 2 are always 2 and 3; only rectangle 0 follows the
                // weapon.
                ActorManager.player.frameMap[1] = 2;
                ActorManager.player.frameMap[2] = 3;
            }
            // Keys 3 and 15 walk left. canStepAside tests wall tiles and kind-6 enemies 14 px
            // ahead. A free step moves animSpeed pixels, but never to within 28 px of the left
            // edge.
            if (GameScreen.isKeyDown(3) || GameScreen.isKeyDown(15)) {
                ActorManager.player.flipX = true;
                movingLeft = true;
                final boolean canMoveLeft = canStepAside(true);
                if (canMoveLeft) {
                    final int sx = ActorManager.player.getX() - ActorManager.animSpeed;
                    if (sx >= 28) {
                        ActorManager.player.setX(sx);
                    }
                }
                // When the step is blocked, findGroundOffset and applyKnockback lift the player
                // out of any solid tile its feet have sunk into.
                if (!canMoveLeft) {
                    final int groundOffset = findGroundOffset();
                    if (groundOffset != -1) {
                        applyKnockback(groundOffset);
                        ActorManager.animState = 0;
                        ActorManager.animFrames = 4;
                    }
                }
            }
            // Keys 4 and 17 do the same to the right, stopping 28 px short of the right edge. A
            // blocked step here also clears movingRight.
            if (GameScreen.isKeyDown(4) || GameScreen.isKeyDown(17)) {
                ActorManager.player.flipX = false;
                movingRight = true;
                final boolean canMoveRight = canStepAside(false);
                if (canMoveRight) {
                    final int sx2 = ActorManager.player.getX() + ActorManager.animSpeed;
                    if (sx2 <= BaseCanvas.screenWidth - 28) {
                        ActorManager.player.setX(sx2);
                    }
                }
                if (!canMoveRight) {
                    movingRight = false;
                    final int groundOffset2 = findGroundOffset();
                    if (groundOffset2 != -1) {
                        applyKnockback(groundOffset2);
                        ActorManager.animState = 0;
                        ActorManager.animFrames = 4;
                    }
                }
            }
            // Keys 1 and 13 start a jump only from the ground (timer 0), and only if checkLanding
            // finds headroom. updatePlayerPhysics then runs the jump from timer 1, tick 0.
            if ((GameScreen.consumeKey(1) || GameScreen.consumeKey(13)) && checkLanding() && ActorManager.player.timer == 0) {
                ActorManager.player.timer = 1;
                ActorManager.player.tick = 0;
            }
            // Keys 2 and 19: in the air they fire downward (state 4). On the ground they toggle
            // player.stopped; checkLanding clears the stance only when the tiles above are free.
            if ((GameScreen.consumeKey(2) || GameScreen.consumeKey(19)) && ActorManager.freezeTicks == 0) {
                if (ActorManager.player.timer != 0 && canAct()) {
                    // The fire rate is limited by a per-weapon delay in ticks, taken from
                    // fireDelays.
                    if (GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.fireDelays[ActorManager.weapon]) {
                        ActorManager.fireCooldown = GameScreen.stateTicks;
                        // A new action restarts the four-frame animation with the shot at frame 2.
                        // Repeating the same action only pulls ammoCount back to the shot frame,
                        // so updateFiring fires again in this same tick.
                        if (ActorManager.actorState != 4 && ActorManager.actorState != 9) {
                            ActorManager.dropCount = 4;
                            ActorManager.levelEndIndex = ActorManager.dropCount >> 1;
                            ActorManager.ammoCount = 0;
                        }
                        else if (ActorManager.ammoCount > ActorManager.levelEndIndex) {
                            ActorManager.ammoCount = ActorManager.levelEndIndex;
                        }
                        ActorManager.actorState = 4;
                    }
                }
                else if (ActorManager.player.stopped) {
                    checkLanding();
                }
                else {
                    ActorManager.player.stopped = true;
                }
            }
            // Height of the play area between the top inset and the bottom bar. The player's
            // screen y is kept between baseY and baseY plus half of this height, and anything
            // beyond goes into the vertical scroll.
            final int availableHeight = BaseCanvas.screenHeight - getMenuOffset() - getZero();
            // Above baseY the map scrolls up by the difference. On the level whose map index
            // (spawnTable column 1) is 21, the player is held at baseY without scrolling.
            if (ActorManager.player.getY() < ActorManager.baseY) {
                int scrollDelta = -(ActorManager.baseY - ActorManager.player.getY());
                if (StageData.spawnTable[ActorManager.currentLevelIndex][1] == 21) {
                    scrollDelta = 0;
                }
                GameScreen.levelIndex += scrollDelta;
                ActorManager.player.setY(ActorManager.baseY);
                ActorManager.cameraOffsetY -= scrollDelta;
            }
            else if (ActorManager.player.getY() > ActorManager.baseY + (availableHeight >> 1) && GameScreen.levelIndex < ActorManager.scrollLimit && !ActorManager.cameraLocked) {
                // Below the middle band the map scrolls down. For example baseY 48 and a 192-pixel
                // view give a limit of 144, so a player at y 150 is put back to 144 and levelIndex
                // grows by 6.
                final int scrollDelta2 = ActorManager.player.getY() - (ActorManager.baseY + (availableHeight >> 1));
                ActorManager.player.setY(ActorManager.baseY + (availableHeight >> 1));
                GameScreen.levelIndex += scrollDelta2;
                ActorManager.cameraOffsetY -= scrollDelta2;
                if (GameScreen.levelIndex > ActorManager.scrollLimit) {
                    GameScreen.levelIndex = ActorManager.scrollLimit;
                    ActorManager.cameraOffsetY = BaseCanvas.screenHeight - ActorManager.spriteHeight - 28 + 4;
                }
            }
            if (GameScreen.levelIndex > ActorManager.scrollLimit) {
                GameScreen.levelIndex = ActorManager.scrollLimit;
            }
            final int sx3 = ActorManager.player.getX();
            // Facing left with the view free, the scroll follows once the player is left of
            // anchorX. It never goes below GameScreen.selectedItem, the scroll at which the last
            // group locked the view.
            if (ActorManager.player.flipX) {
                if (ActorManager.attackState == -1 && sx3 < ActorManager.anchorX) {
                    int menuRoom = GameScreen.menuIndex - GameScreen.selectedItem;
                    int step = ActorManager.anchorX - sx3;
                    if (step > menuRoom) {
                        step = menuRoom;
                    }
                    GameScreen.menuIndex -= step;
                }
            }
            else {
                final int maxX = BaseCanvas.screenWidth - 42;
                // While a group locks the view (attackState not -1) the screen does not scroll,
                // and the player is kept 42 px from the right edge.
                if (ActorManager.attackState != -1) {
                    if (ActorManager.player.getX() > maxX) {
                        ActorManager.player.setX(maxX);
                    }
                }
                else {
                    int step = 0;
                    // Free scrolling to the right: beyond anchorX + 56 the view moves animSpeed +
                    // 6 pixels, beyond anchorX + 14 it moves animSpeed pixels. At barWidth the
                    // scroll stops and the 42-pixel edge clamp applies again.
                    if (sx3 > ActorManager.anchorX + 56) {
                        step = ActorManager.animSpeed + 6;
                    }
                    else if (sx3 > ActorManager.anchorX + 14) {
                        step = ActorManager.animSpeed;
                    }
                    GameScreen.menuIndex += step;
                    if (GameScreen.menuIndex > ActorManager.barWidth) {
                        GameScreen.menuIndex = ActorManager.barWidth;
                        if (ActorManager.player.getX() > maxX) {
                            ActorManager.player.setX(maxX);
                        }
                    }
                }
            }
            // Chooses the body cycle. Stopped and still gives the three-frame cycle restarted at
            // 0. Walking gives the five-frame run, or the stopped cycle when low. Otherwise the
            // four-frame standing cycle plays. animStep is wrapped into the new cycle length.
            if (ActorManager.freezeTicks == 0 && ActorManager.player.stopped && !movingLeft && !movingRight) {
                ActorManager.animState = 2;
                ActorManager.animFrames = 3;
                ActorManager.animStep = 0;
            }
            else if (movingLeft) {
                if (ActorManager.player.stopped) {
                    ActorManager.animState = 2;
                    ActorManager.animFrames = 3;
                }
                else {
                    ActorManager.animState = 1;
                    ActorManager.animFrames = 5;
                }
                ActorManager.animStep %= ActorManager.animFrames;
            }
            else if (movingRight) {
                if (ActorManager.player.stopped) {
                    ActorManager.animState = 2;
                    ActorManager.animFrames = 3;
                    ActorManager.animStep %= ActorManager.animFrames;
                }
                else if (ActorManager.freezeTicks == 0) {
                    ActorManager.animState = 1;
                    ActorManager.animFrames = 5;
                    ActorManager.animStep %= ActorManager.animFrames;
                }
            }
            else if (ActorManager.deathTimer == -1) {
                ActorManager.animState = 0;
                ActorManager.animFrames = 4;
                ActorManager.animStep %= ActorManager.animFrames;
            }
            // Any fire key first tries melee. meleeAttack damages every overlapping enemy of kind
            // 0, 14 or 17; a hit replaces the shot with a five-frame melee action and clears the
            // keys so they do not fire as well.
            if ((GameScreen.isKeyDown(5) || GameScreen.isKeyDown(8) || GameScreen.isKeyDown(12) || GameScreen.isKeyDown(14)) && ActorManager.freezeTicks == 0) {
                boolean meleeHit = false;
                if (canAct()) {
                    if (meleeAttack() != -1) {
                        meleeHit = true;
                        GameScreen.clearKey(5);
                        GameScreen.clearKey(8);
                        GameScreen.clearKey(12);
                        GameScreen.clearKey(14);
                    }
                    if (meleeHit) {
                        ActorManager.actorState = 1;
                        ActorManager.dropCount = 5;
                        ActorManager.ammoCount = 0;
                        return;
                    }
                }
            }
            // Keys 12/14 fire only when neither key 5 nor key 8 is held; otherwise, with canAct(),
            // key 5 or 8 starts state 5.
            if ((!GameScreen.isKeyDown(5) && !GameScreen.isKeyDown(8)) || !canAct()) {
                // Shooting up needs animFrame 0 (no weapon-1 burst running) and checkLanding,
                // which also ends the low stance. During a burst only the direction changes, to
                // state 2.
                if (ActorManager.freezeTicks == 0 && (GameScreen.isKeyDown(12) || GameScreen.isKeyDown(14)) && canAct()) {
                    if (ActorManager.animFrame == 0) {
                        if (checkLanding() && GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.fireDelays[ActorManager.weapon]) {
                            ActorManager.fireCooldown = GameScreen.stateTicks;
                            ActorManager.animFrame = 0;
                            ActorManager.player.stopped = false;
                            if (ActorManager.actorState != 2 && ActorManager.actorState != 8) {
                                ActorManager.dropCount = 4;
                                ActorManager.levelEndIndex = ActorManager.dropCount >> 1;
                                ActorManager.ammoCount = 0;
                            }
                            else if (ActorManager.ammoCount > ActorManager.levelEndIndex) {
                                ActorManager.ammoCount = ActorManager.levelEndIndex;
                            }
                            ActorManager.actorState = 2;
                        }
                    }
                    else {
                        ActorManager.actorState = 2;
                    }
                }
            }
            else if (ActorManager.freezeTicks == 0) {
                // Shooting forward uses the same cooldown and the same restart-or-rewind rule as
                // the upward shot.
                if (ActorManager.animFrame == 0) {
                    if (GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.fireDelays[ActorManager.weapon]) {
                        ActorManager.fireCooldown = GameScreen.stateTicks;
                        ActorManager.animFrame = 0;
                        if (ActorManager.actorState == 5) {
                            if (ActorManager.ammoCount > ActorManager.levelEndIndex) {
                                ActorManager.ammoCount = ActorManager.levelEndIndex;
                            }
                        }
                        else {
                            ActorManager.actorState = 5;
                            ActorManager.dropCount = 4;
                            ActorManager.ammoCount = 0;
                            ActorManager.levelEndIndex = ActorManager.dropCount >> 1;
                        }
                    }
                }
                else {
                    ActorManager.actorState = 5;
                }
            }
            if (GameScreen.isKeyDown(18) || GameScreen.isKeyDown(20)) {
                // A throw is allowed only from state 0. Its delay uses fireDelays[8] with a
                // strict comparison, so the exact cooldown tick does not qualify.
                if (ActorManager.freezeTicks == 0 && ActorManager.actorState == 0 && GameScreen.stateTicks > ActorManager.fireCooldown + GameConstants.fireDelays[8]) {
                    ActorManager.fireCooldown = GameScreen.stateTicks;
                    ActorManager.animFrame = 0;
                    // The grenade leaves from the player's mid height. Its horizontal speed is
                    // halfWidth toward the facing side, its upward speed 2.5 times halfHeight, and
                    // it is made as a player shot (hostile true).
                    final int sx4 = ActorManager.player.getX();
                    final int sy = ActorManager.player.getY() - (ActorManager.player.getHeight() >> 1);
                    final int speedX2 = ActorManager.player.flipX ? (-GameConstants.halfWidth) : GameConstants.halfWidth;
                    final int speedY2 = -(GameConstants.halfHeight * 5) / 2;
                    if (ActorManager.ammo > 0) {
                        spawnEntity(8, sx4, sy, speedX2, speedY2, true);
                        --ActorManager.ammo;
                        ActorManager.actorState = 3;
                        ActorManager.dropCount = 3;
                        ActorManager.ammoCount = 0;
                    }
                }
                // The throw keys are cleared even when nothing was thrown, so holding them does
                // not queue a throw.
                GameScreen.clearKey(18);
                GameScreen.clearKey(20);
            }
            // A finished action while standing still returns the body cycle to standing.
            if (ActorManager.animState != 0 && !movingLeft && !movingRight && ActorManager.actorState == 0) {
                ActorManager.animState = 0;
                ActorManager.animFrames = 4;
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Depth of a sprite into a solid floor row. It samples the tiles 7 px left and right of the
     * sprite's x at its y. When either has bit 0x8000, it returns how far y lies into that
     * 14-pixel row; otherwise -1. For example y 103 with levelIndex 40 gives 143 % 14 = 3.
     */
    private static final int findTileOffset(final SpriteRenderer spr) {
        final int cx = spr.getX() - 7;
        final int dx = cx + 14;
        final int cy = spr.getY();
        final int v1 = getTileFlags(cx, cy);
        final int v2 = getTileFlags(dx, cy);
        if ((v1 != 0 && (v1 & 0x8000) != 0) || (v2 != 0 && (v2 & 0x8000) != 0)) {
            return (cy + GameScreen.levelIndex) % 14;
        }
        return -1;
    }
    
    /**
     * The same test for the player; callers lift the player by the result.
     */
    private static final int findGroundOffset() {
        final int cx = ActorManager.player.getX() - 7;
        final int dx = cx + 14;
        final int cy = ActorManager.player.getY();
        final int v1 = getTileFlags(cx, cy);
        final int v2 = getTileFlags(dx, cy);
        if ((v1 & 0x8000) != 0 || (v2 & 0x8000) != 0) {
            return (cy + GameScreen.levelIndex) % 14;
        }
        return -1;
    }
    
    /**
     * True for tiles with the solid-floor bit 0x8000, which includes every cell below the map
     * because tileAt reports those as 0x8000.
     */
    private static final boolean isSolidTile(final int wx, final int wy) {
        final int flags = getTileFlags(wx, wy);
        return flags != 0 && (flags & 0x8000) != 0;
    }
    
    /**
     * Test used for shots: bit 0x4000, or any point below groundLevel in world y. Points 1 to 13
     * px above the screen top are read as y 0.
     */
    private static final boolean isBlockingTile(final int wx, int wy) {
        if (wy < 0 && wy > -14) {
            wy = 0;
        }
        final int flags = getTileFlags(wx, wy);
        return (flags != 0 && (flags & 0x4000) != 0) || wy + GameScreen.levelIndex > ActorManager.groundLevel;
    }
    
    /**
     * Converts a screen point to a map cell by adding the scroll and dividing by 14. Only the
     * first layer of shortBuffer is read.
     */
    private static final int getTileFlags(final int wx, final int wy) {
        return tileAt((wx + GameScreen.menuIndex) / 14, (wy + GameScreen.levelIndex) / 14);
    }

    /**
     * Width of the front background image, which is its repeat period. It is 0 when the level has
     * no front image, and then drawLayers only fills with bgColor.
     */
    private static int scrollRangeX;

    // moves the active objects and hides those that hit tiles, expire or leave the screen
    private static final void updateEntities() {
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
                // Kinds 3, 4, 5, 8, 18 and 23 pass through blocking tiles; kind 3 also vanishes
                // when its animation ends.
                switch (unit.animTime) {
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
                // Other kinds vanish on a tile with bit 0x4000 or below ground. Kinds 2, 13, 14,
                // 15, 19 and 25 leave an explosion where they vanish.
                if (canHit && isBlockingTile(centerX, centerY)) {
                    unit.visible = false;
                    switch (unit.animTime) {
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
                switch (unit.animTime) {
                    // Kind 2 runs its animation at double rate. On its 4th and 5th ticks it speeds
                    // up by half of halfWidth or halfHeight along its travel: horizontally, unless
                    // it moves purely vertically.
                    case 2: {
                        unit.advance();
                        unit.subTick++;
                        if (unit.subTick <= 3 || unit.subTick >= 6) {
                            break;
                        }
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
                    // Kind 4 only plays its animation on sheet 15 and disappears at the end.
                    case 4: {
                        unit.select(15);
                        unit.advance();
                        if (unit.frameId == -1) {
                            unit.visible = false;
                        }
                        break;
                    }
                    // Beams do not move. prevFrame counts up to cycle their colours in
                    // drawEntities, and timer counts down the ticks left.
                    case 5:
                    case 18:
                    case 23: {
                        applyVelocity = false;
                        unit.prevFrame++;
                        unit.timer--;
                        if (unit.timer <= 0) {
                            unit.visible = false;
                        }
                        break;
                    }
                    // Kind 8 is the thrown grenade. At ground level it bounces once: the first
                    // touch (subTick 0) sends it back up at twice frameSteps and pushes it forward
                    // at 5461, and the next touch while falling explodes it. Meeting a 0x1000 wall
                    // tile while still moving sideways also explodes it.
                    case 8: {
                        unit.advance();
                        int spawnX = unitX;
                        int spawnY = unit.getY();
                        int tileFlags = getTileFlags(spawnX, spawnY - 14);
                        if (spawnY + GameScreen.levelIndex >= groundLevel) {
                            if (unit.lastDelta[1] <= 0 || unit.subTick <= 0) {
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
                        // Gravity adds 19200 per tick with the fall speed capped at 16384.
                        // Friction takes 512 per tick off the horizontal speed until it reaches 0.
                        unit.lastDelta[1] += 19200;
                        if (unit.lastDelta[1] > 16384) {
                            unit.lastDelta[1] = 16384;
                        }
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
                    // Kind 9 falls with gravity 7680, capped at 49152, and explodes once it is
                    // falling within 28 px of the screen bottom.
                    case 9: {
                        unit.advance();
                        unit.lastDelta[1] += 7680;
                        if (unit.lastDelta[1] > 49152) {
                            unit.lastDelta[1] = 49152;
                        }
                        int spawnX = unitX;
                        int spawnY = unitY;
                        if (unitY >= BaseCanvas.screenHeight - 28 && unit.lastDelta[1] > 0) {
                            spawnProjectile(0, spawnX, spawnY, false);
                            unit.visible = false;
                        }
                        break;
                    }
                    // Kind 15 can be shot down by the player's shots. It steers toward childX[0]
                    // horizontally and toward player.posY less the player's frame height
                    // vertically, facing the way it moves.
                    case 15: {
                        int hitResult;
                        if ((hitResult = triggerInteraction(unit, 1)) != -1) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        moveSprite(unit, unit.childX[0], player.posY - player.getFrameHeight(), true, true, true);
                        unit.flipX = (unit.lastDelta[0] > 0);
                        applyVelocity = false;
                        break;
                    }
                    // Kinds 19 and 24 keep their velocity but can be shot down.
                    case 19:
                    case 24: {
                        int hitResult;
                        if ((hitResult = triggerInteraction(unit, 1)) != -1) {
                            spawnProjectile(0, unitX, unitY, true);
                            unit.visible = false;
                        }
                        break;
                    }
                    // Kind 20 falls with gravity 5120, capped at 49152, and explodes on a solid
                    // floor tile. The explosion is shifted left by half, and up by the full size,
                    // of an explosion sprite.
                    case 20: {
                        unit.advance();
                        unit.lastDelta[1] += 5120;
                        if (unit.lastDelta[1] > 49152) {
                            unit.lastDelta[1] = 49152;
                        }
                        int spawnX = unitX;
                        int spawnY = unitY;
                        if (findTileOffset(unit) != -1) {
                            spawnProjectile(0, spawnX - bulletSprites[0].getWidth() / 2, spawnY - bulletSprites[0].getHeight(), false);
                            unit.visible = false;
                        }
                        break;
                    }
                    // Kind 21 bounces: childFlags[1] is the vertical direction and lastDelta[1]
                    // the speed. Moving up, the speed shrinks until it passes 0, where the
                    // direction flips downward; moving down, it grows up to moveSpeed. Meeting a
                    // floor tile flips it upward and lifts it out by the overlap.
                    case 21: {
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
                        if ((hitOffset = findTileOffset(unit)) != -1) {
                            unit.childFlags[1] = (byte)(-unit.childFlags[1]);
                            unit.posY -= hitOffset;
                            break;
                        }
                        break;
                    }
                    // Kind 22 homes like kind 15 and also explodes on solid tiles. Its frame
                    // follows the computeFacing code of its velocity: 0 up, 1 up diagonal, 2
                    // level, 3 down diagonal, 4 down.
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
                    // Kind 25 falls with gravity frameDelta / 3, capped at moveSpeed, and
                    // disappears on a solid floor.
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
                // Kinds that set no motion of their own move by lastDelta. Those with moving set
                // also fall by frameSteps each tick.
                if (applyVelocity) {
                    unit.posX += unit.lastDelta[0];
                    unit.posY += unit.lastDelta[1];
                    if (unit.moving) {
                        unit.posY += FixedPoint.toFixed(GameScreen.frameSteps);
                    }
                }
                // Anything more than one frame size off screen is dropped, except kind 23.
                if (unit.animTime != 23) {
                    final int outX = unit.getX();
                    final int outY = unit.getY();
                    if (outX < -unit.getFrameWidth() || outX > BaseCanvas.screenWidth + unit.getFrameWidth() || outY < -unit.getFrameHeight() || outY > BaseCanvas.screenHeight + unit.getFrameHeight()) {
                        unit.visible = false;
                    }
                }
            }
        }
    }

    /**
     * Sets the player's frame for this tick. When the action animation reaches its shot frame
     * (ammoCount == levelEndIndex), it releases the current weapon's projectile from the player's
     * rectangle 0 in that frame. State 2 fires up, 4 down, 5 sideways and 8 diagonally up; a throw
     * (3) makes no shot here.
     */
    private static final void updateFiring() {
        player.frameIndex = getAnimFrame();
        if (ammoCount == levelEndIndex) {
            if (dropCount == 0) {
                return;
            }
            // Shots spawn on every fourth burst tick. The offset below runs 0, -4, +4 in turn:
            // animFrame 4 gives (1 * 2 - 3) * 4 = -4, animFrame 8 gives (2 * 2 - 3) * 4 = +4, and
            // animFrame 12 is back to 0. It shifts x for up and down shots and y for forward
            // shots.
            if (animFrame % 4 == 0) {
                // shifts every spawn sideways in a repeating pattern
                int offset = 0;
                if (animFrame != 0 && (offset = animFrame / 4 % 3) != 0) {
                    offset = (offset * 2 - 3) * 4;
                }
                int spawnX = 0;
                int spawnY = 0;
                int velX = 0;
                int velY = 0;
                switch (actorState) {
                    case 2: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameCenterX(frame, 0) + offset;
                        spawnY = player.frameYSwapped(frame, 0);
                        velX = 0;
                        velY = -GameConstants.halfHeight;
                        spawnEntity(weapon, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                    case 4: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameCenterX(frame, 0) + offset;
                        spawnY = player.frameBottomSwapped(frame, 0);
                        velX = 0;
                        velY = GameConstants.halfHeight;
                        spawnEntity(weapon, spawnX, spawnY, velX, velY, true);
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
                        spawnEntity(weapon, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                    case 8: {
                        final int frame = getAnimFrame();
                        spawnX = player.frameOffset(frame, 0) + offset;
                        spawnY = player.frameYSwapped(frame, 0);
                        velX = (player.flipX ? (-GameConstants.halfWidth) : GameConstants.halfWidth);
                        velY = -GameConstants.halfHeight;
                        spawnEntity(weapon, spawnX, spawnY, velX, velY, true);
                        break;
                    }
                }
            }
            // Only weapon 1 repeats. animFrame cycles up to 20, and ammoCount drops to
            // levelEndIndex - 1, so the spawn branch stays off until ammoCount is back at
            // levelEndIndex.
            if (weapon == 1) {
                // A burst ends early when the player is hurt, dying or in melee, or is in the low
                // stance without firing forward. With ammoCount rewound each tick, weapon 1 fires
                // at animFrame 0, 4, 8, 12 and 16 (five shots) before animFrame reaches 20.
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
     * Chooses the player's frame from StageData tables, using the running action (ammoCount
     * indexes its table) and the body state. Hurt and dying come first, then airborne frames by
     * jump timer, then the low stance, then running (animState 1) and standing (0). The airborne
     * tables add 0, 1 or 2 for rising, peak and falling. While freezeTicks is set, or in animState
     * 2 without stopped, the current frame is kept.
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
                            // Actions that have no airborne table get frame 100.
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
        // Downward shots need the air, so landing ends them.
        if (actorState == 4 || actorState == 9) {
            actorState = 0;
            animFrame = 0;
        }
    }

    /**
     * Player physics for one tick: immunity expiry, the death countdown, the jump arc, gravity and
     * landing, then contact with enemy shots. With jumpVelocity 8, the jump rises on ticks 0 to 5,
     * so 48 px unless a 0x2000 tile over the head cuts it short. It then holds one tick at timer 2
     * and falls as timer 3.
     */
    private static final void updatePlayerPhysics() {
        // paused is cleared when stateTicks reaches invincibleUntil. This is the same moment
        // drawPlayer stops blinking.
        if (GameScreen.stateTicks >= invincibleUntil) {
            paused = false;
        }
        if (freezeTicks == 0) {
            animSpeed = (player.stopped ? 3 : 6);
            // Death lasts victoryFrames.length + 20 ticks, after which advancePhase chooses
            // between the continue prompt and the end countdown.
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
                int tick;
                // Jump timer states: 1 while rising (tick 5 or less); 2 at tick 6, or after
                // hitting a ceiling (tick forced to 5); 3 falling from tick 7.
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
            if (freezeTicks == 0 && animState == 7) {
                groundOffset = -1;
            }
            // groundLevel is one tile above the map bottom. Reaching it always lands the player,
            // ends any jump and, while alive, resets the frame to standing.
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
                // Walking off a ledge starts a fall directly in timer 3, with tick 8.
                player.timer = 3;
                player.tick = 8;
            }
            else if (groundOffset == -1 && player.timer != 1 && player.posY < groundLevel) {
                // The player falls frameSteps pixels a tick until a floor is found; rising is left
                // to the jump step above.
                player.setY(player.getY() + GameScreen.frameSteps);
            }
            int pushOut;
            // Any sinking into a solid floor is undone at once, unless the player is still rising.
            if ((pushOut = findGroundOffset()) != -1 && player.timer != 1) {
                applyKnockback(pushOut);
            }
        }
        int triggerIdx;
        // Side 0 looks for enemy shots (animDelay 1) touching the player; triggerInteraction also
        // hides or explodes the shot.
        if ((triggerIdx = triggerInteraction(player, 0)) != -1) {
            boolean takeDamage = true;
            final SpriteRenderer target = activeObjects[triggerIdx];
            if (target.animTime == 23) {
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
                final int right = target.frameRight(0, hitFrame);
                final int bottom = target.frameBottom(0, hitFrame);
                final int top = target.frameY(0, hitFrame);
                final int dxTotal = right - left;
                final int dyTotal = top - bottom;
                int step = 0;
                // Steps along the slanted body from (left, bottom) to (right, top) in sixteenths,
                // each of 14 segments spanning two sixteenths. With dxTotal 32, segment 0 covers x
                // from left to left + 4 and segment 13 from left + 26 to left + 30. Each segment
                // is tested as a box against every player rectangle.
                while (step < 14) {
                    int x1 = left + (step * dxTotal >> 4);
                    int x2 = left + ((step + 2) * dxTotal >> 4);
                    final int y1 = bottom + (step * dyTotal >> 4);
                    final int y2 = bottom + ((step + 2) * dyTotal >> 4);
                    if (x2 < x1) {
                        final int tmp = x2;
                        x2 = x1;
                        x1 = tmp;
                    }
                    int part = 0;
                    while (part < partCount) {
                        final int playerLeft = player.frameX(part, playerFrame);
                        final int playerRight = player.frameRight(part, playerFrame);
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
            // Damage per shot kind comes from GameConstants.enemyTypes.
            if (takeDamage) {
                reduceTime(GameConstants.enemyTypes[activeObjects[triggerIdx].animTime]);
            }
        }
    }

    /**
     * One tick of the stage; any Throwable ends the tick silently.
     */
    public static final void runFrame() {
        try {
            switch (phase) {
                case 0: {
                    // The order matters. Spawns and group release come first, then input and
                    // physics, then firing (which needs this tick's action frame), then enemies,
                    // shots, explosions and pickups.
                    updateSpawnQueue();
                    updateAttackFlags();
                    updateInput();
                    updatePlayerPhysics();
                    updateFiring();
                    updateActors();
                    updateEntities();
                    updateProjectiles();
                    updateEffects();
                    // Background scroll in 1/256 px. With offsetX 0 the layer follows the camera
                    // at half speed: menuIndex 100 and a 160-pixel image give -(12800 % 40960) =
                    // -12800, which is drawn at -50 px. Otherwise the layer scrolls by offsetX
                    // each tick, wrapped to one image width.
                    if (scrollRangeX > 0) {
                        int nextScrollX;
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
                    // randomizeOffsets picks a new shake only while nextTick lasts.
                    player.advance();
                    randomizeOffsets();
                    // Near the map's end, the stage is cleared once no enemy other than kind-17
                    // captives is left.
                    if (player.posX >= lowerBoundX - (BaseCanvas.screenWidth >> 1)) {
                        if (activeActorCount != 0) {
                            int count = 0;
                            for (int i2 = 0; i2 < 25; ++i2) {
                                if (enemies[i2].active && enemies[i2].animTime == 17) {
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
                    // frameUpdated lets render draw phases 0, 4 and 5, so nothing is drawn before the
                    // first full update.
                    frameUpdated = true;
                    if (0 != GameScreen.flashTicks) {
                        GameScreen.flashTicks--;
                    }
                    // -2 lasts exactly one tick and is turned into -1 here. updateSpawnQueue
                    // already treats -2 as a free view.
                    if (attackState == -2) {
                        attackState = -1;
                        break;
                    }
                    break;
                }
                case 5:
                case 2: {
                    updateInput();
                    break;
                }
                // Both countdowns keep the world moving, with no input and no spawning, until
                // GameScreen.timers[3] reaches 0.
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
                    // Stage clear: drop the front image and open the result panel with its timer
                    // at 0.
                    if (phase == 9) {
                        GameScreen.timers[6] = 0;
                        scrollRangeX = 0;
                        frontSprite = null;
                        phase = 2;
                        break;
                    }
                    // After the end countdown, the game ends when no lives are left; otherwise the
                    // game continues with fresh counters.
                    if (phase == 4) {
                        finalScore = points;
                        if (GameScreen.lives == 0) {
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
        // While stateTicks is below invincibleUntil, the player is drawn only on odd ticks, which
        // makes it blink.
        if (invincibleUntil <= GameScreen.stateTicks || GameScreen.stateTicks % 2 != 0) {
            player.draw(canvas);
        }
    }

    /**
     * Draws the stage. The translation is first reset, or set to the shake offset. Phase 2 draws
     * only the background and the result panel; phases 0, 4 and 5 need a completed update first;
     * phase 9 always draws; other phases draw nothing. Pools are drawn in a fixed order, so later
     * ones appear on top.
     */
    public static void render(final ScaledGraphics canvas) {
        try {
            if (cameraLocked) {
                canvas.translate(shakeX, shakeY);
            }
            else {
                canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
            }
            switch (phase) {
                case 2: {
                    canvas.translate(0 - canvas.getTranslateX(), 0 - canvas.getTranslateY());
                    drawLayers(canvas);
                    paintHud(canvas);
                    return;
                }
                case 0:
                case 4:
                case 5: {
                    if (!frameUpdated) {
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
            try {
                while (index < enemyCount) {
                    drawTileLayer(canvas, index++);
                }
            }
            catch (Throwable t) {}
            drawActors(canvas);
            drawPlayer(canvas);
            drawEntities(canvas);
            drawProjectiles(canvas);
            drawEffects(canvas);
            // Without isPaused, a 16-pixel black strip covers the bottom: the same height
            // getMenuOffset reserves.
            boolean showBar = false;
            if (!GameConstants.isPaused) {
                showBar = true;
            }
            if (showBar) {
                canvas.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                canvas.setColor(0);
                canvas.fillRect(0, BaseCanvas.screenHeight - 16 - 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            }
            // The HUD and messages are drawn last, so nothing covers them.
            drawHud(canvas);
            paintMessages(canvas);
        }
        catch (Throwable t2) {}
    }


    /**
     * While true, drawLayers skips the back image.
     */
    private static boolean skipBackLayer;

    /**
     * World y of the back image's top, worked out in loadLevel.
     */
    private static int backSpriteY;

    /**
     * Number of spawn records read by loadLevel; it sizes every spawn array.
     */
    private static int entityCount;


    /**
     * Draws the backdrop: a bgColor fill, the front image repeated every scrollRangeX pixels at
     * its world y, bgColor2 below it, and the back image repeated on top. Anchor 4 | 0x10 is the
     * MIDP LEFT | TOP.
     */
    private static final void drawLayers(ScaledGraphics g)
    {
        int w = BaseCanvas.screenWidth;
        int h = BaseCanvas.screenHeight;
        
        if(GameConstants.isPaused)
        {
            g.setClip(0, 0, w, h);
            g.setColor(bgColor);
            g.fillRect(0, 0, w, h);
        }
        
        // Without a front image the backdrop is a plain bgColor fill.
        if(scrollRangeX == 0 || frontSprite == null)
        {
            g.setClip(0, 0, w, h);
            g.setColor(bgColor);
            g.fillRect(0, 0, w, h);
            return;
        }
        
        int clipTop = getZero();
        g.setClip(0, clipTop, w, h - clipTop - getMenuOffset());
        // A positive start is moved one period left, so the row of images begins at or left of 0.
        // For example -50 with a 160-pixel image draws at -50, 110, 270 and so on.
        int i = bgScrollX >> 8;
        if(i > 0)
            i -= scrollRangeX;
      
        // Images sit at their world y less the vertical scroll. When the image starts below the
        // clip top, the gap above it is filled with bgColor.
        int j = frontSpriteY - GameScreen.levelIndex;
        if(j > clipTop)
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, w, j);
        }
        for(; i < w; i += scrollRangeX)
            g.drawImage(frontSprite, i, j, 4 | 0x10);

        clipTop = j + spriteHeight;
        if(clipTop < h - getZero() - getMenuOffset())
        {
            g.setColor(bgColor2);
            g.fillRect(0, clipTop, w, h - getZero() - getMenuOffset());
        }

        // Nothing more is drawn when skipBackLayer is set or the level has no back image.
        if(skipBackLayer)
            return;
        if(scrollRangeY == 0)
            return;
        int k = bgScrollY >> 8;
        if(k > 0)
            k -= scrollRangeY;
        int l = backSpriteY - GameScreen.levelIndex;
        for(; k < w; k += scrollRangeY)
            g.drawImage(backSprite, k, l, 4 | 0x10);
    }

    /**
     * Reads the level file named by this level's spawnTable column 1: the tile layers, colours,
     * background speeds and placement, then the packed spawn records; the event block after them
     * is read and skipped. barWidth, lowerBoundX, playerStartY and anchorX are set from the data.
     * Any failure ends the method silently; the stream is closed in finally.
     */
    private static void loadLevel()
    {
        int level = currentLevelIndex;
        
        DataInputStream dataInputStream = null;
        try
        {
            try
            {
                dataInputStream = ResourcePack.openStream(StageData.stageNames[StageData.spawnTable[level][1]] + ".lvl");

                // enemyCount also serves as the number of tile layers render draws.
                layerCount = dataInputStream.readByte();
                enemyCount = layerCount;
                mapWidth = dataInputStream.readShort();
                mapHeight = dataInputStream.readShort();

                shortBuffer = new short[mapWidth * mapHeight * layerCount];

                int i = 0;
                // Layers after the first carry two extra shorts, which are read and skipped.
                for(int j = 0; j < layerCount; j++)
                {
                    if(j != 0)
                    {
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                    }
                    
                    // All rows but the last are stored as read. The last row of each layer gets
                    // bit 0x8000, so every layer ends in a solid floor.
                    for(int y = 0; y < mapHeight - 1; y++)

                        for(int x = 0; x < mapWidth; x++)
                            shortBuffer[i++] = dataInputStream.readShort();
                    
                    for(int x = 0; x < mapWidth; x++)
                        shortBuffer[i++] = (short)(dataInputStream.readShort() | 32768);
                    
                }

                bgColor = dataInputStream.readInt();
                bgColor2 = dataInputStream.readInt();
                short mapX = dataInputStream.readShort();
                short mapY = dataInputStream.readShort();
                // Background auto-scroll speeds, stored negated and multiplied by 14.
                offsetX = -(mapX * 14);
                offsetY = -(mapY * 14);
                byte shortY = dataInputStream.readByte();
                byte longY = dataInputStream.readByte();
                // Bit 7 of each placement byte measures the image from the map bottom. For example
                // mapHeight 15 (210 px), an 80-pixel image and low bits 10 give 210 - 80 - 10 =
                // 120. Without the bit, or without the image, the low 7 bits are the y itself.
                frontSpriteY = (shortY & 0x80) == 0 || frontSprite == null ? shortY & 0x7f : mapHeight * 14 - frontSprite.height - (shortY & 0x7f);
                backSpriteY = (longY & 0x80) == 0 || backSprite == null ? longY & 0x7f : mapHeight * 14 - backSprite.height - (longY & 0x7f);
                barWidth = (mapWidth - 2) * 14 - BaseCanvas.screenWidth;
                lowerBoundX = mapWidth * 14;

                // Read unsigned, so a level holds at most 255 records.
                entityCount = dataInputStream.readByte() & 0xFF;

                byteBuffer = new byte[entityCount];

                // Init Arrays
                spawnColumns = new short[entityCount];
                spawnRows = new short[entityCount];
                spawnFlags = new byte[entityCount];
                spawnPayloads = new byte[entityCount];
                regenAmount = new byte[entityCount];
                activeFlags = new boolean[entityCount];
                enemyAliveFlags = new boolean[entityCount];
                actorAnimFrames = new byte[entityCount];

                int tempIdx = 0;
                GameScreen.playerState = 0;
                
                for(int m = 0; m < entityCount; m++)
                {
                    // each entry is one packed bit-field record
                    int rawVal = dataInputStream.readInt();
                    int type = rawVal >> 27 & 0x1f;
                    int x = rawVal >> 19 & 0xff;
                    int y = rawVal >> 14 & 0x1f;
                    int alive = rawVal >> 13 & 0x1;
                    int dir = rawVal >> 10 & 0x7;
                    int data = rawVal >> 5 & 0x1f;
                    int anim = rawVal & 0x1f;

                    int ammo = 0, regen = 127;
                    if((data & 0x10) == 0x0){
                        ammo = data & 0xf; regen = 127;
                    }
                    else{
                        ammo = 0; regen = data & 0xf;
                    }
                    if(dir > GameScreen.playerState){
                        GameScreen.playerState = (byte) dir;
                    }
                    if(type == 10){
                        type = 0;
                    }
                    
                    byteBuffer[tempIdx] = (byte)type;
                    
                    // Validation logic
                    if(type > 3 && type != 17 && type != 23 && type != 25 && type != 26 && type != 6 && type != 7 && type != 15 && type != 10 && type != 5 && type != 14 && type != 16)
                    {
                        byteBuffer[tempIdx] = 0;
                    }
                    
                    spawnColumns[tempIdx] = (short)x;
                    spawnRows[tempIdx] = (short)y;
                    spawnFlags[tempIdx] = (byte)dir;
                    activeFlags[tempIdx] = false;
                    spawnPayloads[tempIdx] = (byte)ammo;
                    regenAmount[tempIdx] = (byte)regen;
                    enemyAliveFlags[tempIdx] = alive == 1;
                    actorAnimFrames[tempIdx] = (byte)anim;
                    
                    tempIdx++;
                }

                eventCount = dataInputStream.readByte() & 0xFF;

                for(int i2 = 0; i2 < eventCount; i2++)
                    dataInputStream.readInt();

                playerStartY = containsType(25) ? 70 : 154;
                anchorX = 56;

            }
            finally
            {
                dataInputStream.close();
            }
            GameScreen.runGc();

        }
        catch(Throwable t)
        {
            return;
        }
    }

    private static int tileAt(int x, int y)
    {
        if(x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
        {
            if(y < mapHeight)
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
        
        int layerOffset = layer * mapWidth * mapHeight;
        int row = GameScreen.levelIndex / 14;
        int rr = GameScreen.levelIndex % 14;
        int startRow = 0;
        if(row < 0)
            startRow = -row;
            
        int endRow = viewRows;
        if(row + endRow > mapHeight)
            endRow = mapHeight - row;
            
        int yPos = startRow * 14 - rr;
        
        int mapOffset = (row + startRow) * mapWidth + layerOffset;
        
        for(int y = startRow; y < endRow; y++)
        {
            int col = GameScreen.menuIndex / 14;
            int rc = GameScreen.menuIndex % 14;
            int startCol = 0;
            if(col < 0)
                startCol = -col;
                
            int endCol = viewCols;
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
                    BaseCanvas.drawSpriteClipped(g, tileSprite, 0, (idx - 1) * 14, 14, 14, xPos, yPos, 4 | 0x10);
                }

                x++;
                xPos += 14;
            }
            
            mapOffset += mapWidth;
            yPos += 14;
        }
    }

    private static final int eightyPercent(int value){ return value * 80 / 100; }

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
        
        int[] arr = hitCounts; 
        computeFacing(arr, 0, 0, actor.lastDelta[0], actor.lastDelta[1]);
        actor.flipX = arr[3] != 0;
        int j = arr[2];
        int k = j;
        
        if(j > 0) k--;
        if(k > 1) k--;
        
        switch(actor.animTime)
        {
        case 0:
            actor.setAnimation(0, StageData.standCycle, StageData.standCycle.length, true);
            break;
        case 1:
            actor.setAnimation(2, StageData.dropCycle, -j, true);
            if(dx == 0) mapX += GameConstants.directionDeltas[GameScreen.stateTicks % GameConstants.directionDeltas.length];
            else mapY += GameConstants.directionDeltas[GameScreen.stateTicks % GameConstants.directionDeltas.length];
            break;
        case 2:
            actor.setAnimation(4, StageData.wingCycle, -k, true);
            actor.lastDelta[0] >>= 4;
            actor.lastDelta[1] >>= 4;
            break;
        case 3:
            actor.setAnimation(3, StageData.hopCycle, -k, false);
            break;
        case 4:
            actor.subTick = GameScreen.stateTicks;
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
            actor.prevFrame = GameScreen.stateTicks;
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
            actor.lastDelta[0] = FixedPoint.toFixed(5 * BaseCanvas.screenWidth / 25);
            actor.lastDelta[1] = dy < 0 ? -FixedPoint.toFixed(mapY) : FixedPoint.toFixed(groundLevel - GameScreen.levelIndex - mapY);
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
        
        actor.posX = FixedPoint.toFixed(mapX + GameScreen.menuIndex);
        actor.posY = FixedPoint.toFixed(mapY + GameScreen.levelIndex);
        if(hostile)
        {
            actor.animDelay = 0;
            // Only direct hostile spawns other than type 8 use up weaponAmmo; at zero the weapon also
            // resets.
            if(direction == 0 && actor.animTime != 8)
            {
                weaponAmmo--;
                if(weaponAmmo <= 0)
                {
                    weaponAmmo = 0;
                    weapon = 0;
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

   private static int groundY;
   private static Sprite primarySprite;
   private static Sprite secondarySprite;
   private static boolean activeFlag;
   private static short[] shortValues;
   private static byte[] byteValues;
   private static boolean[] flagValues;
   public static boolean[] sharedFlags;
   private static byte[] extraBytes;
   private static int secondaryAmmo;
   public static final int[] slotValues = new int[4];
   private static int weaponBoxX;
   private static int weaponBoxY;
   private static int healthBarX;
   private static int healthBarY;
   private static int weaponIconX;
   public static int gameState;
   private static int goDuration;
   public static int extraCount = 0;
   private static char[] textBuffer;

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
         height = dy = height / spr.animTimes[1];
         y1 -= (dy >> 1) + 0;
      } else if(spr.mapOffset == 1) {
         dy = 0;
         width = dx = width / spr.animTimes[1];
         x1 -= (dx >> 1) + 0;
      } else {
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
         if(sign == 1 && colorIndex < colors.length - 1) {
            ++colorIndex;
         }

         step = -next;
         sign = -sign;
      }

   }

   private static final int spawnEffect(int mainIndex, int subState, int x, int y) {
      int slot = -1;
      int n = 2;
      while(n != 0) {
         if(!bullets[--n].active) {
            slot = n;
            break;
         }
      }

      if(slot != -1) {
         SpriteRenderer effect;
         (effect = bullets[slot]).active = true;
         effect.prevFrame = 0;
         effect.nextFrame = player.getY() - 32;
         effect.animTime = mainIndex;
         effect.animDelay = subState;
         effect.hidden = false;
         effect.setAnimation(mainIndex, StageData.stepTable[mainIndex], StageData.stepTable[mainIndex].length, true);
         effect.frameIndex = StageData.stepTable[mainIndex][0];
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
         if(!bulletSprites[--n].active) {
            slot = n;
            break;
         }
      }

      if(slot != -1) {
         SpriteRenderer shot;
         (shot = bulletSprites[slot]).frameIndex = 0;
         shot.active = true;
         shot.setX(x);
         shot.setY(y);
         shot.lastDelta[0] = 0;
         shot.lastDelta[1] = 0;
         shot.animTime = mainIndex;
         shot.prevFrame = -1;
         shot.select(15);
         if(mainIndex == 0) {
            shot.setAnimation(mainIndex, StageData.missileCycle, StageData.missileCycle.length, false);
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
         if((shot = bulletSprites[--n]).active) {
            shot.posX += shot.lastDelta[0];
            shot.posY += shot.lastDelta[1];
            shot.setX(shot.posX - GameScreen.menuIndex);
            shot.setY(shot.posY - GameScreen.levelIndex);
            if(shot.animTime == 11 || shot.animTime == 12 || shot.animTime == 13) {
               shot.lastDelta[1] += GameConstants.halfHeight / 800;
            }

            shot.advance();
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
         if((shot = bulletSprites[--n]).active) {
            shot.draw(g);
         }
      }

   }

   private static final char[] formatNumber(int value, int digits) {
      char[] chars = new char[digits];
      int rest = value;
      if(value >= pow(10, digits)) {
         (chars = new char[digits + 1])[0] = 43;

         for(int pos = digits; pos > 0; --pos) {
            chars[pos] = 57;
         }
      } else {
         for(int pos = digits - 1; pos >= 0; --pos) {
            int unit = pow(10, pos);
            int digit = rest / unit;
            chars[digits - 1 - pos] = (char)(digit + 48);
            rest -= digit * unit;
         }
      }

      return chars;
   }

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
            int keyWidth = GameScreen.measureText(GameScreen.getString(MenuScreen.rightSoftKey)) + 2;
            right = BaseCanvas.screenWidth - keyWidth;
         } else {
            right = BaseCanvas.screenWidth;
         }
      } else {
         right = BaseCanvas.screenWidth;
      }

      weaponBoxX = right - 92 - 1;
      weaponBoxY = 1;
      healthBarY = weaponBoxY + GameScreen.getFontHeight();
      healthBarX = 1;
      weaponIconX = weaponBoxX + 2;
   }

   private static final void drawHud(ScaledGraphics g) {
      int translateX = g.getTranslateX();
      int translateY = g.getTranslateY();
      g.translate(-translateX, -translateY);
      g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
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
      int emptyWidth = 66 - (66 * energy / maxEnergy);
      int emptyX = healthBarX + 2 + (66 - emptyWidth);
      int emptyY = healthBarY + 2;
      ScaledGraphics target;
      int color;
      // the missing part of the bar blinks red while health is low
      if(energy <= lowEnergyLimit && GameScreen.stateTicks % 2 >= 1) {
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
      // Icon frame weapon+1 is the current weapon. Frame 0 is drawn instead of the count when
      // weapon is 0.
      GameScreen.itemFont.frameIndex = weapon + 1;
      GameScreen.itemFont.setX(weaponIconX);
      int iconY = weaponBoxY + (18 - weaponBoxY - GameScreen.itemFont.getFrameHeight() >> 1);
      GameScreen.itemFont.setY(weaponBoxY + (18 - weaponBoxY - GameScreen.itemFont.getFrameHeight() >> 1));
      GameScreen.itemFont.draw(g);
      int textX = weaponIconX + GameScreen.itemFont.getWidth();
      if(weapon == 0) {
         GameScreen.itemFont.frameIndex = 0;
         GameScreen.itemFont.setX(textX);
         GameScreen.itemFont.setY(iconY);
         GameScreen.itemFont.draw(g);
      } else {
         textBuffer = formatNumber(weaponAmmo, 3);
         GameScreen.drawCharText(g, textBuffer, textX + 4, 5);
      }

      int barX = textX + (GameScreen.scaleByWidth(3) + 1);
      g.drawImage(GameScreen.hudBarSprite, barX, 2, 20);
      int countX = barX + GameScreen.hudBarSprite.width;
      textBuffer = formatNumber(secondaryAmmo, 2);
      GameScreen.drawCharText(g, textBuffer, countX + 4, 5);
      textBuffer = formatNumber(ammo, 6);
      GameScreen.drawCharText(g, textBuffer, 1, 4);
      if(GameScreen.timers[1] == 0 && gameState != 5 && gameState != 4 && gameState != 9) {
         MenuScreen.leftSoftKey = 0;
         MenuScreen.drawSoftKey(g, true);
         int dotX = 2;
         int dotY = GameScreen.getHudY() - 5;
         int dot = 0;
         g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

         // There is one 3x3 dot every 5 px for each of spawnPointCount. The first collectedCount dots
         // are green and the rest white.
         for(; dot < spawnPointCount; ++dot) {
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
         String scoreText = Integer.toString(points);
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
         if((item = bullets[--n]).active) {
            item.advance();
            if(item.moving) {
               if(!item.hidden) {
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
               item.prevFrame += 9;
               item.posY -= 9;
               item.hidden = false;
               if(item.getY() < item.nextFrame) {
                  item.moving = true;
               }
            }

            boolean touched = findOverlap(item, player) != -1;
            if(touched && (item.hidden || item.moving) && animState != 7 && item.frameId != 31 && item.frameId != -1) {
               item.setAnimation(31, StageData.stepTable[item.animTime], StageData.stepTable[item.animTime].length, false);
               int sound;
               switch(item.animTime) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
                  // Kinds 0 to 4 are weapons stored as kind+1, so weapon 0 means none. Picking
                  // up the same weapon adds ammo up to the cap, while a different one replaces the
                  // ammo.
                  if(weapon == item.animTime + 1) {
                     weaponAmmo += GameConstants.ammoPickups[item.animTime];
                     if(weaponAmmo > GameConstants.ammoLimits[item.animTime]) {
                        weaponAmmo = GameConstants.ammoLimits[item.animTime];
                     }
                  } else {
                     weaponAmmo = GameConstants.ammoPickups[item.animTime];
                  }

                  weapon = item.animTime + 1;
                  sound = 5;
                  break;
               case 5:
                  secondaryAmmo += GameConstants.ammoPickups[5];
                  if(secondaryAmmo > GameConstants.ammoLimits[5]) {
                     secondaryAmmo = GameConstants.ammoLimits[5];
                  }

                  sound = 5;
                  break;
               case 6:
                  if(weapon > 0) {
                     weaponAmmo += GameConstants.ammoPickups[weapon - 1];
                     if(weaponAmmo > GameConstants.ammoLimits[weapon - 1]) {
                        weaponAmmo = GameConstants.ammoLimits[weapon - 1];
                     }
                  }

                  sound = 5;
                  break;
               case 27:
                  sound = 3;
                  ++bonusCount;
                  break;
               default:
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

         if(item.active && item.getX() < -item.getFrameWidth()) {
            item.active = false;
         }
      }

   }

   private static final void drawEffects(ScaledGraphics g) {
      int n = 2;
      while(n != 0) {
         SpriteRenderer item;
         if((item = bullets[--n]).active) {
            item.draw(g);
         }
      }

   }

   // Checks whether the player may step 14 pixels aside without running into an enemy of kind 6;
   // the player's position is restored before returning.
   private static boolean canStepAside(boolean left) {
      boolean clear;
      if(clear = isPathClear(player, left)) {
         int oldX = player.getX();
         SpriteRenderer target;
         int newX;
         if(!left) {
            target = player;
            newX = oldX + 14;
         } else {
            target = player;
            newX = oldX - 14;
         }

         target.setX(newX);
         int minX = 9999;
         int maxX = 0;
         int minY = 9999;
         int maxY = 0;

         for(int rect = 0; rect < player.frameMap.length; ++rect) {
            int value;
            if((value = player.frameX(rect, player.frameIndex)) < minX) {
               minX = value;
            }

            if((value = player.frameRight(rect, player.frameIndex)) > maxX) {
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

                  if((value = enemy.frameRight(rect, enemy.frameIndex)) > enemyMaxX) {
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
                  int moved = player.getX() - oldX;
                  // already overlapping before the step: not a new obstruction
                  if(minX - moved <= enemyMaxX && maxX - moved >= enemyMinX && minY <= enemyMaxY && maxY >= enemyMinY) {
                     continue;
                  }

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
      if((topFlags & 0x1000) == 0 && (bottomFlags & 0x1000) == 0) {
         return true;
      }

      return false;
   }

   private static final boolean isFloorClear() {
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
      if(!player.stopped) {
         return true;
      } else {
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
         int right = first.frameRight(rect, firstFrame);
         int top = first.frameY(rect, firstFrame);
         int bottom = first.frameBottom(rect, firstFrame);

         for(int other = secondCount - 1; other >= 0; --other) {
            int otherLeft = second.frameX(other, secondFrame);
            int otherRight = second.frameRight(other, secondFrame);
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
         if((bullet = activeObjects[--n]) != sprite && bullet.active && bullet.visible && (hit = findCollision(bullet, sprite)) != -1) {
            bullet.timer = hit;
            if(side == 0 && bullet.animDelay == 1 || side == 1 && bullet.animDelay == 0) {
               switch(bullet.animTime) {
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

               return n;
            }
         }
      }

      return -1;
   }

   private static final void flagNearbyEnemies(int index) {
      SpriteRenderer shot = bulletSprites[index];

      for(int n = 0; n < 25; ++n) {
         SpriteRenderer enemy;
         if((enemy = enemies[n]).active && !enemy.hasChildren && enemy.animTime == 0 && enemy.lastFrame == -1) {
            int distX = Math.abs(enemy.getX() + enemy.getFrameWidth() / 2 - (shot.getX() + shot.getWidth() / 2));
            int distY = Math.abs(enemy.getY() + enemy.getFrameHeight() / 2 - (shot.getY() + shot.getHeight() / 2));
            if(distX < 28 && distY < 28) {
               enemy.lastFrame = GameScreen.stateTicks + 4;
               damageUnit(n, 4);
            }
         }
      }

   }


    private static int spawnDelay;

    // visible tile columns and rows
    public static int viewCols;

    private static final void updateActors() {        
        try {
            int i = 25;
            while (i != 0)
            {
                SpriteRenderer actor;
                // bosses (types 23, 25, 26) and child parts are skipped here
                if (((actor = enemies[--i]) == null)
                || !actor.active || actor.hasChildren || (actor.animTime == 26)
                || (actor.animTime == 25) || (actor.animTime == 23))
                    continue;

                int margin = 42;
                if (actor.flipX)
                    margin = 0;

                // remove enemies that have scrolled past the left edge
                if ((actor.posX < GameScreen.menuIndex - (margin + actor.getFrameWidth()))
                )
                    removeActor(i);
            }
            
            for (i = 0; i < 25; i++) 
            {
                SpriteRenderer actor;

                if (((actor = enemies[i]) == null)
                || !actor.active || actor.hasChildren)
                    continue;

                  if (actor.moving)
                  {
                    int step = findTileOffset(actor);

                    if ((actor.animTime == 5) && (actor.getX() <= 0))
                        step = 0;

                      if (step != -1)
                      {
                        actor.setY(actor.getY() -
                        Math.abs(step));
                        actor.hidden = true;
                      } else 
                      {
                        actor.setY(actor.getY() + GameScreen.gravity);
                        actor.hidden = false;
                      }

                      // stop falling:
                      if (actor.posY >= groundLevel) {
                        actor.posY = groundLevel;
                        actor.hidden = true;
                      }
                  }

                  // non-boss actors are removed after 80 idle ticks
                  if (((actor.animTime != 26) && (actor.animTime != 25)) && (actor.animTime != 23))
                  {
                    actor.mapOffset++;

                    if ((actor.mapOffset > 80)) {
                      removeActor(i);
                      break;
                    }
                  }

                  // update individual sprites:
                  switch (actor.animTime) {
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
                      updateHoverEnemy(i);
                    break;
                  case 26:
                    updateBoss(i);
                    break;
                  case 25:
                    updateBoss(i);
                    break;
                  case 23:
                    updateBoss(i);
                    break;
                  case 10: 
                    break;
                  default:
                    actor.mapOffset = 0;
                    break;
                  }
            }
            
		} catch (Throwable e) {}
	}

    private static final boolean isOnScreen(int index)
    {
        SpriteRenderer sprite;
        int offset = (sprite = enemies[index]).getWidth() / 2;
        int worldX = sprite.getX() + offset;

        if ((worldX > 0) && (worldX < BaseCanvas.screenWidth))
            return true;

        return false;
    }

    private static int spawnActor(int type, int kind, int worldX, int worldY)
    {
        int index = -1;
        int i = 25;

        while (i != 0)
        {
            if (!(enemies[--i].active))
            {
                index = i;
                break;
            }
        }

        // Kinds 23 and 25 take two more free slots for their parts, kind 26 four. With fewer free
        // the boss is not spawned and returns -1 like a full pool.
        int parts = kind == 26 ? 4 : (kind == 23 || kind == 25 ? 2 : 0);
        for (i = 0; i < 25 && parts > 0; i++)
        {
            if (i != index && !enemies[i].active)
            {
                parts--;
            }
        }

        if (parts > 0)
        {
            index = -1;
        }

        if (index != -1)
        {
            SpriteRenderer actor;
            (actor = enemies[index]).reset();

            switch (kind) {
                case 0:
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 4);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameStride = 3;
                    actor.frameMap = new byte[1];
                    actor.frameMap[0] = 0;
                    break;
                case 1:
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 16);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameStride = 3;
                    actor.frameMap = new byte[2];
                    actor.frameMap[0] = 0;
                    actor.frameMap[1] = 2;
                    break;
                case 2:
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 10);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameStride = 3;
                    actor.frameMap = new byte[2];
                    actor.frameMap[0] = 0;
                    actor.frameMap[1] = 1;
                    break;
                case 3:
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 9);
                    kind = 0;
                    actor.collidable = true;
                    actor.frameStride = 3;
                    actor.frameMap = new byte[2];
                    actor.frameMap[0] = 0;
                    actor.frameMap[1] = 1;
                    break;
                case 16:
                    actor.start(27, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);
                    actor.attachData(1);
                    actor.setAnimation(0, StageData.drainFrames, StageData.drainFrames.length, true);
                     if (type > -1) {
                         actor.hitIndex = actorAnimFrames[type];
                     }
                    break;
                case 14:
                    actor.start(23, 1, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);
                    actor.collidable = true;
                    break;
                case 25:
                      {
                        actor.start(25, 10, (GameScreen.stateTicks + 20), GameConstants.startingHealth[kind], 0, 0);
                        actor.attachData(0);

                        actor.childX[0] = (player.posX - 50);

                        actor.frameStride = 1;
                        actor.frameMap = new byte[3];
                        actor.frameMap[0] = 0;
                        actor.frameMap[1] = 1;
                        actor.frameMap[2] = 2;
                        worldY = 182;
                        actor.hitIndex = actorAnimFrames[type];
                        actor.children = new SpriteRenderer[3];
                        actor.childIds = new byte[] { -1, 1, 0 };

                        int noVerticalIndex1 = spawnActor(-1, 18, 0, 0);
                        actor.children[0] = enemies[noVerticalIndex1];
                        actor.children[0].hasChildren = true;

                        int noVerticalIndex2 = spawnActor(-1, 22, 0, 0);
                        actor.children[1] = enemies[noVerticalIndex2];
                        actor.children[1].hasChildren = true;
                        actor.children[1].posX = 0;
                        actor.children[1].posY = 0;

                        actor.children[1].visible = false;

                        break;
                    }
                case 26:
                    {
                        actor.start(36, 30, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);
                        actor.attachData(0);
                        actor.frameStride = 1;

                        actor.frameMap = new byte[6];

                        actor.frameMap[0] = 0;
                        actor.frameMap[1] = 1;
                        actor.frameMap[2] = 2;
                        actor.frameMap[3] = 3;
                        actor.frameMap[4] = 8;
                        actor.frameMap[5] = 15;

                        actor.hitIndex = actorAnimFrames[type];


                        actor.burstCount = 0;
                        actor.children = new SpriteRenderer[5];
                        actor.childIds = new byte[] { 2, 3, -1, 0, 1 };

                        int headIndex = spawnActor(-1, 1, 0, 0);
                        actor.children[0] = enemies[headIndex];
                        actor.children[0].hasChildren = true;
                    actor.children[0].visible = false;
                    actor.children[0].setAnimation(15, StageData.headFrames, -3, false);

                    int leftEyeIndex = spawnActor(-1, 19, 0, 0);
                    actor.children[1] = enemies[leftEyeIndex];
                    actor.children[1].hasChildren = true;
                    actor.children[1].posX = 0;
                    actor.children[1].posY = 0;

                    int explodeEyeIndex = spawnActor(-1, 20, 0, 0);
                    actor.children[3] = enemies[explodeEyeIndex];
                    actor.children[3].hasChildren = true;
                    actor.children[3].posX = 0;
                    actor.children[3].posY = 0;
                  actor.children[3].visible = false;
                  int coreIndex = spawnActor(-1, 21, 0, 0);
                  actor.children[2] = enemies[coreIndex];
                  actor.children[2].hasChildren = true;
                  actor.children[2].posX = 0;
                  actor.children[2].posY = 0;
                  actor.children[2].visible = false;

                  break;
                }
            case 23:
                {
                    actor.start(28, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);
                    actor.attachData(0);

                    actor.setAnimation(0, StageData.podFrames, StageData.podFrames.length, true);

                    actor.frameStride = 2;
                    actor.frameMap = new byte[2];

                    actor.frameMap[0] = 0;
                    actor.frameMap[1] = 1;
                  
                  actor.hitIndex = actorAnimFrames[type];

                    actor.children = new SpriteRenderer[2];
                  actor.childIds = new byte[] { 0, 1, -1 };
                          
                  int mainBodyIndex = spawnActor(-1, 24, 0, 0);
                        actor.children[0] = enemies[mainBodyIndex];
                  actor.children[0].hasChildren = true;
                  actor.children[0].posX = 2;
                  actor.children[0].posY = 42;


                  int drainIndex = spawnActor(-1, 16, 0, 0);
                        actor.children[1] = enemies[drainIndex];

                  actor.children[1].hasChildren = true;

                  actor.children[1].hitIndex = randomInt(10);

                  actor.children[1].posX = 0;
                  actor.children[1].posY = 0;
                  break;
                }

            case 24:
                          actor.start(29, 0, (GameScreen.stateTicks + 1), 0, 0, 0);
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
                actor.start(10, 0, GameScreen.stateTicks + 1, GameConstants.startingHealth[kind], 0, 0);     
                actor.setAnimation(0, StageData.spawnPointFrames, StageData.spawnPointFrames.length, true);
                actor.hitIndex = actorAnimFrames[type];
                actor.collidable = true;
                actor.flipX = true;
                break;

            case 10:
            break;

            case 13:
                {
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 2);
                      kind = 0;
                      actor.collidable = true;
                      actor.frameStride = 3;
                      actor.frameMap = new byte[1];
                      actor.frameMap[0] = 0;
                      break;
                  }
              case 12:
                {
                    actor.start(8, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 4, 32);
                      kind = 0;

                      actor.collidable = true;
                      actor.frameStride = 3;
                      actor.frameMap = new byte[2];
                      actor.frameMap[0] = 0;
                      actor.frameMap[1] = 2;
                      break;
                  }
                case 5:
                  {
                    actor.start(11, 1, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);
                      kind = 5;
                      actor.collidable = true;
                      actor.frameStride = 5;

                      actor.frameMap = new byte[2];
                      actor.frameMap[0] = 0;
                      actor.frameMap[1] = 1;

                      actor.direction = -1;
                      actor.moving = false;
                      actor.attachData(3);
                      actor.hitIndex = actorAnimFrames[type];
                      break;
                  }
                  case 6:
                  {
                    actor.start(4, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 4);
                      kind = 6;
                      actor.collidable = true;
                      actor.frameStride = 2;
                      actor.frameMap = new byte[2];

                      actor.frameMap[0] = 0;
                      actor.frameMap[1] = 1;
                      actor.hitIndex = actorAnimFrames[type];

                      break;
                  }
                case 7:
                  {

                    actor.start(5, 0, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 4);
                      kind = 7;
                      actor.collidable = true;
                      actor.frameStride = 6;
                      actor.frameMap = new byte[2];
                      actor.frameMap[0] = 0;
                      actor.frameMap[1] = 5;
                      actor.hitIndex = actorAnimFrames[type];
                      actor.setAnimation(0, GameConstants.treadFrames, GameConstants.treadFrames.length, true);
                      break;
                  }
                case 15:
                {
                    actor.start(9, 1, (GameScreen.stateTicks + 1), GameConstants.startingHealth[kind], 0, 0);

                      kind = 15;
                      actor.collidable = true;
                      actor.frameStride = 2;
                      actor.frameMap = new byte[2];
                      actor.frameMap[0] = 0;
                      actor.frameMap[1] = 1;

                      actor.direction = -1;
                      actor.moving = false;
                      actor.attachData(3);
                      actor.hitIndex = actorAnimFrames[type];
                      break;
                }
              default:
                return -1;
            }

            GameScreen.timers[5] = 0;
            activeActorCount++;
            actor.animTime = kind;
            actor.posX = worldX;
            actor.posY = worldY;
        }

        return index;
    }

    private static final void removeActor(int i) {
        SpriteRenderer actor = enemies[i];

        activeActorCount--;

        actor.active = false;
    }

    // Draws every active enemy that is not a child part and not past the right edge.
    private static final void drawActors(ScaledGraphics g) {
        int i = 25;
        SpriteRenderer actor;

        while (i != 0) {
            if (!(actor = enemies[--i]).active || actor.hasChildren) {
                continue;
            }

            if (actor.getX() < BaseCanvas.screenWidth + actor.getWidth())
            {
                actor.draw(g);
            }
        }
    }

    private static final void resetLevelState() {
        deathTimer = -1;
        weaponAmmo = 0;
        ammo = GameConstants.ammoPickups[5];
        weapon = 0;
        phase = 0;

        paused = true;


        player.visible = true;

        player.stopped = false;
        energy = maxEnergy;
        collectedCount = 0;

        // The invincibility is set to end 30 ticks ahead only while freezeTicks is 0.
        if (freezeTicks == 0) invincibleUntil = GameScreen.stateTicks+30;
    }

    public static final void computeBounds() {
        viewCols = BaseCanvas.screenWidth / 14 + 2;
        viewRows = (BaseCanvas.screenHeight - getZero() - getMenuOffset()) / 14 + 2;
    }

    public static final void computeMidY() {
        int viewportH = (BaseCanvas.screenHeight - getMenuOffset() - getZero());
        if (freezeTicks == 0)
           baseY = (viewportH / 4) + getZero();
    }
    
    public static final void computeOffset() {
        scrollLimit = (fieldHeight - (BaseCanvas.screenHeight - getMenuOffset()));
    }

    public static final void resetAll() {
        frameUpdated = false;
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
        groupDone = false;

        fieldHeight = mapHeight*14;
        computeOffset();

        GameScreen.scrollStep = 0;
        groundLevel = (fieldHeight - 14);

        computeMidY();
        
        bgScrollX = 0;
        bgScrollY = 0;
        
        GameScreen.menuIndex = 0;
        GameScreen.levelIndex = scrollLimit;

        computeBounds();
        
        player.moving = true;
        invincibleUntil = -1;

        paused = false;

        player.flipX = false;
        player.stopped = false;

        animSpeed = 6;
        deathTimer = -1;
        
        player.visible = true;
        player.frameIndex = 0;
        player.frameId = -1;

        player.posX = anchorX;
        player.posY = playerStartY;


        fireCooldown=0;

        phase = 0;
        
        GameScreen.gameMode = 2;
        spawnPointCount = countSpawnPoints();
        
        collectedCount = 0;
        bonusCount = 0;
        points = GameScreen.score;

        bossIndex = -1;
        lastSpawnX = -1;
        GameScreen.stateTicks = 0;
        

        GameScreen.clearKeyStates();

        nextTick = -1;
        GameScreen.timers[1] = 0;
        
        alarmLimit = 20;

        attackState = -1;
        
        for (int i = 0; i < 10; i++)
            activeObjects[i].active = false;
        
        for (int i = 0; i < 20; i++)
            bulletSprites[i].active = false;
        
        for (int i = 0; i < 25; i++) {
            enemies[i].active = false;
            enemies[i].nextFrame = -1;
        }
            
        for (int i = 0; i < 2; i++)
            bullets[i].active = false;
        
        for (int i = 0; i < entityCount; i++)
            activeFlags[i] = false;

        updateSpawnQueue();
    }

    /**
     * Called once a stage started from level select has ended and its menu is up: nothing of the
     * old stage is drawn again, and no key held at its end reaches the menu.
     */
    public static final void leaveLevel() {
        frameUpdated = false;
        GameScreen.clearKeyStates();
    }

    public static final void initCounters() {
        maxEnergy = GameConstants.energyTable[GameScreen.difficulty];
        lowEnergyLimit = maxEnergy / 3;
        energy = maxEnergy;
        weapon = 0;
        weaponAmmo = 0;
        ammo = GameConstants.ammoPickups[5];
    }

    public static final void initLevel() {
        initCounters();
        points = GameScreen.score;
        finalScore = 0;
        resetAll();
    }

    private static boolean moveActor(int index, boolean faceLeft, boolean checkTile, int speed) {
      int step;
      boolean alt;
      SpriteRenderer actor = enemies[index];
      if ((alt = isPathClear(actor, faceLeft)) && checkTile) 
      {
        step = speed * (faceLeft ? -1 : 1);

        if (!isSolidTile(actor.getX() + step, actor.getY())) {
          alt = false;
        }
      } 
      else 
      {
        step = speed * (faceLeft ? -1 : 1);
      }

      if (alt) { 
        actor.flipX = faceLeft;
        actor.posX += step;
        return true;
      }

      return false;
    }

    /**
     * Steps the actor 2 px a tick toward the target on each chosen axis, or puts it there at once
     * with instant set. It does not stop on the target: from there it steps on left or up, so a
     * patrol that turns only once past its target (updateEnemy) does turn. The step taken is kept
     * in lastDelta, which sets the facing. A moving actor, which updateActors drops by gravity each
     * tick, is lifted by as much again, so a hovering enemy can rise.
     */
    private static void moveTowards(SpriteRenderer actor, int targetX, int targetY, boolean moveX, boolean moveY, boolean instant) {
        if (moveX) {
            actor.lastDelta[0] = instant ? targetX - actor.posX : targetX > actor.posX ? 2 : -2;
            actor.posX += actor.lastDelta[0];
        }
        if (moveY) {
            actor.lastDelta[1] = instant ? targetY - actor.posY : (targetY > actor.posY ? 2 : -2) - (actor.moving ? GameScreen.gravity : 0);
            actor.posY += actor.lastDelta[1];
        }
    }

    private static int countSpawnPoints()
    {
        int count = 0;
        int i = 0;

        while ( i < byteBuffer.length)
        {
            if (byteBuffer[i++] == 17)
                count++;
        }

        return count;
    }

    private static void updateSpawning(final int i) {
        SpriteRenderer actor = enemies[i];
        actor.advance();
        actor.mapOffset = 0;
        int step;

        if (actor.dirX == 0) { 
            // do nothing
        } else if (actor.dirX == 1) {
            if (actor.frameId == -1) {
            actor.setAnimation(2, StageData.openFrames, StageData.openFrames.length , true);
            actor.dirX = 2;
            return;
            }
        } else if (actor.dirX == 2) {
            if (findOverlap(actor, player) != -1) {
                spawnEffect(actor.hitIndex,0,actor.getX(),actor.getY());
                actor.setAnimation(3, StageData.closeFrames, StageData.closeFrames.length , true);
                actor.dirX = 3;
                return;
            }
        } else if (actor.dirX == 3) {
            actor.posX -= 4;
            step = findTileOffset(actor);

            if (step != -1) {
                actor.setY(actor.getY()
                - Math.abs(step));
            }
            else {
                actor.setY(actor.getY() + GameScreen.gravity);
            }
            if (actor.posY >= groundLevel) {
                actor.posY = groundLevel;
            }
        }
    }

    private static void updateEnemy(int ind) {
      SpriteRenderer actor;
      (actor = enemies[ind]).mapOffset = 0;

      if (actor.moving) {
        int width = actor.getWidth();
        spawnProjectile(0, actor.getX() + randomInt(width) - (width >> 1), actor.getY() - randomInt(actor.getHeight()), false);
        if ((actor.posY >= groundLevel) || actor.hidden) {
          removeActor(ind);
          return;
        }
      } else {
        int hitIndex;
        if ((hitIndex = triggerInteraction(actor, 1)) != -1) {
          SpriteRenderer projectile = activeObjects[hitIndex];
          damageUnit(ind, GameConstants.enemyTypes[projectile.animTime]);
        }
      }

      // fire once the action delay has passed
      if ((GameScreen.stateTicks > actor.repeatCount) && !actor.moving) 
      {
        if (actor.animTime == 5) {
          spawnEntity(19, actor.posX - GameScreen.menuIndex, actor.posY - GameScreen.levelIndex, 0, 1, false);
          actor.burstCount++;
          actor.burstCount %= 3;
          if (actor.burstCount == 0) {
            actor.repeatCount = GameScreen.stateTicks + randomInt(10) + 10;
          }
        } else {
          // computeFacing writes its result into hitCounts[0] and [1], which are reused here as
          // scratch space.
          computeFacing(hitCounts, actor.posX, actor.posY, player.posX, player.posY);
          int shot;
          if ((shot = spawnEntity(15, actor.posX - GameScreen.menuIndex, actor.posY - GameScreen.levelIndex, hitCounts[0], hitCounts[1], false)) != -1) {
            activeObjects[shot].lastDelta[0] = actor.lastDelta[0];
            activeObjects[shot].lastDelta[1] = actor.lastDelta[1];
            activeObjects[shot].childX[0] = hitCounts[0] == -1 ? -GameScreen.menuIndex - activeObjects[shot].getWidth() : lowerBoundX;
            actor.repeatCount = GameScreen.stateTicks + randomInt(10) + 10;
          }
        }
      }

      if (actor.animTime == 5) {
        actor.frameMap[1]++;
        if (actor.frameMap[1] == 5) {
          actor.frameMap[1] = (byte) (actor.frameMap[1] % 1);
        }
      } else {
        actor.frameMap[1] += 2;
        actor.frameMap[1] = (byte) (actor.frameMap[1] % 16);
      }

      switch (actor.dirX) {
      case 1:
        {
          moveTowards(actor, GameScreen.menuIndex, 0, true, false, false);
          int distance;
          if ((distance = actor.posX - player.posX) < 0) {
            distance = -distance;
          }
          if (distance > 70) {
            distance = 70;
          }
          moveTowards(actor, 0, (84 - distance) * 14 / 14 + 0, false, true, false);
          if (actor.posX < GameScreen.menuIndex) {
            if (actor.animTime == 5) {
              actor.dirX = 2;
              break;
            }
            removeActor(ind);
            return;
          }
          break;
        }
      case 2:
        {
          moveTowards(actor, GameScreen.menuIndex + BaseCanvas.screenWidth, 0, true, false, false);
          int distance;
          if ((distance = actor.posX - player.posX) < 0) {
            distance = -distance;
          }
          if (distance > 70) {
            distance = 70;
          }
          moveTowards(actor, 0, (84 - distance) * 14 / 14 + 0, false, true, false);
          if (actor.posX >= GameScreen.menuIndex + BaseCanvas.screenWidth) {
            actor.dirX = 1;
          }
          break;
        }
      default:
        break;
      }

      actor.flipX = (actor.lastDelta[0] < 0);
    }

    // Per-unit update routines of the actor manager: movement, attacks and removal of units.
    private static final int NO_TARGET_KILL_TIMEOUT = 10;
    private static final int DAMAGE_MIN_INTERVAL = 10;
    private static final int SHOOT_TRIGGER_RANGE = 80;
    private static final int SHOOT_AIM_RANGE = 32;
    private static final int SHOOT_VERT_RANGE = 28;
    private static final int EDGE_MARGIN = 14;

    private static void tickUnit(int i) {
        SpriteRenderer sr;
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
                if (sr.frameId == -1) {
                    sr.dirX = 0;
                    sr.setAnimation(0, StageData.idleCycle, StageData.idleCycle.length, true);
                    break;
                }

                if (sr.cursor == 2) {
                    computeFacing(hitCounts, sr.posX, sr.posY, player.posX, player.posY);

                    int px = sr.posX - GameScreen.menuIndex;
                    int py = sr.posY - GameScreen.levelIndex - 17;

                    int z = hitCounts[2];
                    int vx = -StageData.xOffsets[z];
                    int vy = StageData.yOffsets[z];

                    if (sr.flipX) {
                        px -= 34;
                    } else {
                        px += 34;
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
                if (r < 15) {
                    sr.dirX = 7;
                    sr.repeatCount = GameScreen.stateTicks + randomInt(10) + 2;
                }
            }
        }

        switch (sr.dirX) {
            case 1:
                boolean canMove;
                if (!(canMove = moveActor(i, true, false, 1))) {
                    sr.dirX = 0;
                    sr.repeatCount = GameScreen.stateTicks;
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
                    if (sr.frameMap[0] == 6) {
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

            if (cantKill) {
                reload = true;
            }
            if (air) {
                attack = true;
            }

            int clazz = getWeaponClass(sr.state);

            int x = sr.getX();
            if (x > BaseCanvas.screenWidth - sr.getWidth()) {
                sr.dirX = 1;
                sr.repeatCount = GameScreen.stateTicks + 2;
            }
            if (x < sr.getWidth()) {
                sr.dirX = 2;
                sr.repeatCount = GameScreen.stateTicks + 2;
            }
            if (x > EDGE_MARGIN && x < BaseCanvas.screenWidth - EDGE_MARGIN) {
                sr.mapOffset = 0;
            }

            if (GameScreen.stateTicks > sr.repeatCount) {
                if (jump) {
                    sr.frameId = -1;
                    sr.setAnimation(9, StageData.bounceCycle, -clazz, true);

                    sr.dirX = 0;
                    updateSideFlag(i);

                    int r;
                    if ((r = randomInt(100)) < 25) {
                        sr.dirX = 10;
                        computeFacing(hitCounts, 0, 0, player.posX - sr.posX, player.posY - sr.posY);

                        int z;
                        if ((z = hitCounts[2]) <= 1) {
                            sr.repeatCount = GameScreen.stateTicks + 1;
                        } else {
                            sr.setAnimation(15, StageData.flickerCycle, -z, false);
                            sr.repeatCount = GameScreen.stateTicks + 3;

                            // The x offset is mirrored to the right side when not
                            // flipped: getX - c + 2c = getX + c.
                            int lx = sr.getX() - StageData.shotOffsetX[z];
                            int ly = sr.getY() - StageData.shotOffsetY[z];
                            int vx = -StageData.xOffsets[z];
                            int vy = StageData.yOffsets[z];
                            if (!sr.flipX) {
                                lx += StageData.shotOffsetX[z] << 1;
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
                        sr.repeatCount = 5;
                    }
                } else if (air) {
                    if (randomInt(100) < 50) {
                        sr.dirX = 7;
                    } else {
                        sr.dirX = 8;
                    }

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

                    if (cx < SHOOT_AIM_RANGE && cy < SHOOT_VERT_RANGE) {
                        sr.dirX = 3;
                        sr.repeatCount = GameScreen.stateTicks + 5;
                    } else if (cx < SHOOT_TRIGGER_RANGE && cy < SHOOT_VERT_RANGE && !attack) {
                        if (randomInt(100) < 30) {
                            sr.dirX = 5;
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

                                if (sr.posX > player.posX) {
                                    sr.flipX = true;
                                } else if (sr.posX < player.posX) {
                                    sr.flipX = false;
                                }
                            }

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
                            sr.dirX = 1;
                            setNextSpawnTime(i);
                        } else {
                            sr.setAnimation(4, StageData.spinCycle, StageData.spinCycle.length, true);
                        }
                        break;

                    case 6:
                        if (sr.frameId == 5 && sr.cursor == 4) {
                            int lx;
                            int ly = sr.getY() - sr.getFrameHeight() / 2;
                            int vx = Math.abs((sr.posX + sr.getFrameWidth() / 2) - (player.posX + player.getFrameWidth() / 2)) > 70
                                    ? 32768 : 16384;
                            if (!sr.flipX) {
                                lx = sr.getX() + sr.getFrameWidth() * 2 / 3;
                            } else {
                                lx = sr.getX() + sr.getFrameWidth() / 3;
                                vx = -vx;
                            }

                            if (cantKill) {
                                spawnEntity(20, lx, ly, vx, -86016, false);
                            } else {
                                spawnEntity(9, lx, ly, vx, -86016, false);
                            }
                        }
                        break;

                    case 7:
                        if (sr.frameId == -1) {
                            updateSideFlag(i);

                            sr.frameIndex = 18;
                            break;
                        }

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

            sr.advance();
        }

        if (sr.frameId == 2) {
            sr.mapOffset = 0;
            sr.advance();

            if (sr.frameId != -1) {
                return;
            }
        } else if (sr.frameId == 8) {
            sr.advance();

            if (sr.frameId != -1) {
                return;
            }
        } else {
            return;
        }

        removeActor(i);
    }

    // Per-frame behaviour of the large enemies: the two multi-part bosses (types 25 and 26),
    // the flying escort boss, and the hovering shooter.
    private static byte[] cachedBytes;
    public static boolean[] flags;
    private static byte[] rawBytes;
    public static final int[] facing = new int[4];

    private static void updateBoss(int index)
    {
        SpriteRenderer boss = enemies[index];
        int hit;
        if ((hit = triggerInteraction(boss, 1)) != -1)
        {
            SpriteRenderer bullet = activeObjects[hit];
            damageUnit(index, GameConstants.enemyTypes[bullet.animTime]);
            if (boss.animTime == 26 || boss.animTime == 25)
            {
                int part = bullet.timer;
                boolean partDestroyed = false;
                if (part <= 3 && boss.animTime == 26 || part <= 2 && boss.animTime == 25)
                {
                    // each part keeps a 6-bit health counter packed into partHealth
                    int health = boss.stateTime >> 8 + part * 6 & 0x3f;
                    if (--health <= 0)
                    {
                        partDestroyed = true;
                        health = 0;
                    }
                    boss.stateTime &= ~(63 << 8 + part * 6);
                    boss.stateTime |= health << 8 + part * 6;
                }
                if (boss.animTime == 26 && part == 2 && boss.effect != 39 && boss.frameMap[2] != 6 && boss.children[0].visible)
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
                    if (boss.animTime == 26)
                    {
                        if (part == 0 && boss.frameMap[0] != 4)
                        {
                            boss.frameMap[0] = 4;
                        }
                        if (part == 1 && boss.frameMap[1] != 5)
                        {
                            boss.frameMap[1] = 5;
                        }
                        if (part == 2 && boss.frameMap[2] != 6)
                        {
                            boss.children[0].visible = false;
                            boss.frameMap[2] = 6;
                        }
                        if (part == 3 && boss.frameMap[3] != 7)
                        {
                            boss.frameMap[3] = 7;
                        }
                    }
                    else if (boss.animTime == 25)
                    {
                        if (part == 0 && boss.frameMap[0] != 3)
                        {
                            boss.frameMap[0] = 3;
                        }
                        if (part == 1 && boss.frameMap[1] != 4)
                        {
                            boss.frameMap[1] = 4;
                        }
                        if (part == 2 && boss.frameMap[2] != 5)
                        {
                            boss.frameMap[2] = 5;
                        }
                    }
                }
            }
        }
        boss.advance();
        boolean timeUp = false;
        if (GameScreen.stateTicks >= boss.repeatCount)
        {
            timeUp = true;
        }
        if (boss.animTime == 25)
        {
            int nextState = -1;
            if (boss.dirX == 13)
            {
                moveTowards(boss, GameScreen.menuIndex + (BaseCanvas.screenWidth >> 1), 0, true, false, false);
                boss.mapOffset = 0;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                boss.subTick++;
                if (boss.subTick > 8)
                {
                    boss.dirX = 14;
                    boss.subTick = 0;
                }
            }
            else if (boss.dirX == 14)
            {
                boss.mapOffset = 0;
                boss.subTick++;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.subTick >= 5)
                {
                    boss.children[0].active = false;
                    boss.children[1].active = false;
                    activeActorCount -= 2;
                    removeActor(index);
                    return;
                }
            }
            else if (boss.dirX == 24)
            {
                if (timeUp)
                {
                    nextState = 18;
                }
                else
                {
                    boss.posY++;
                    if (boss.posY > baseY + 14)
                    {
                        boss.posY = baseY + 14;
                    }
                }
            }
            else if (boss.dirX == 25)
            {
                if (timeUp)
                {
                    nextState = 11;
                }
                else
                {
                    boss.posY--;
                    if (boss.posY < baseY - 14)
                    {
                        boss.posY = baseY - 14;
                    }
                }
            }
            else if (boss.dirX != 18 && boss.dirX != 20)
            {
                if (boss.dirX == 22)
                {
                    int partIndex = 2;
                    switch (boss.children[0].frameIndex)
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
                        int slope = (player.posX - (boss.posX + StageData.partOffsetX[2])) * 150 / (boss.posY - player.posY);
                        spawnEntity(23, boss.posX - GameScreen.menuIndex + StageData.partOffsetX[partIndex], boss.posY - GameScreen.levelIndex + StageData.partOffsetY[partIndex],
                                FixedPoint.toFixed(slope), -FixedPoint.toFixed(150), false);
                        nextState = 23;
                        boss.repeatCount = GameScreen.stateTicks + 50;
                    }
                    else
                    {
                        // turn the head towards the player
                        int dx = player.posX - (boss.posX + StageData.partOffsetX[2]);
                        if (dx < -70)
                        {
                            boss.children[0].frameIndex = 10;
                            boss.children[1].visible = false;
                        }
                        else if (dx < -28)
                        {
                            boss.children[0].frameIndex = 9;
                            boss.children[1].visible = false;
                        }
                        else if (dx > 70)
                        {
                            boss.children[0].frameIndex = 6;
                            boss.children[1].visible = false;
                        }
                        else if (dx > 28)
                        {
                            boss.children[0].frameIndex = 7;
                            boss.children[1].visible = false;
                        }
                        else
                        {
                            boss.children[0].frameIndex = 8;
                            boss.children[1].visible = true;
                        }
                    }
                }
                else if (boss.dirX == 23)
                {
                    if (timeUp)
                    {
                        nextState = 21;
                    }
                }
                else if (boss.dirX == 15)
                {
                    if (timeUp)
                    {
                        int speed = FixedPoint.toFixed(10);
                        int angle = FixedPoint.toFixed(30);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, 0, -speed, false);
                        int velocityX = FixedPoint.toInt(FixedPoint.sin(angle, false) * speed);
                        int velocityY = FixedPoint.toInt(FixedPoint.cos(angle, false) * speed);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, velocityX, -velocityY, false);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, -velocityX, -velocityY, false);
                        nextState = 16;
                        boss.repeatCount = GameScreen.stateTicks + 30 + randomInt(15);
                        boss.childX[0] = player.posX - 50;
                        boss.mapOffset = 1;
                    }
                }
                else if (boss.dirX == 16)
                {
                    if (timeUp)
                    {
                        int speed = FixedPoint.toFixed(10);
                        int angle = FixedPoint.toFixed(10);
                        int velocityX = FixedPoint.toInt(FixedPoint.sin(angle, false) * speed);
                        int velocityY = FixedPoint.toInt(FixedPoint.cos(angle, false) * speed);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, velocityX, -velocityY, false);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, -velocityX, -velocityY, false);
                        int wideAngle = FixedPoint.toFixed(30);
                        int wideVelocityX = FixedPoint.toInt(FixedPoint.sin(wideAngle, false) * speed);
                        int wideVelocityY = FixedPoint.toInt(FixedPoint.cos(wideAngle, false) * speed);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, wideVelocityX, -wideVelocityY, false);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, -wideVelocityX, -wideVelocityY, false);
                        nextState = 17;
                        boss.repeatCount = GameScreen.stateTicks + 30 + randomInt(15);
                        boss.childX[0] = player.posX - 50;
                        boss.mapOffset = 1;
                    }
                }
                else if (boss.dirX == 17)
                {
                    if (timeUp)
                    {
                        int speed = FixedPoint.toFixed(10);
                        int angle = FixedPoint.toFixed(20);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, 0, -speed, false);
                        int velocityX = FixedPoint.toInt(FixedPoint.sin(angle, false) * speed);
                        int velocityY = FixedPoint.toInt(FixedPoint.cos(angle, false) * speed);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, velocityX, -velocityY, false);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, -velocityX, -velocityY, false);
                        int wideAngle = FixedPoint.toFixed(40);
                        int wideVelocityX = FixedPoint.toInt(FixedPoint.sin(wideAngle, false) * speed);
                        int wideVelocityY = FixedPoint.toInt(FixedPoint.cos(wideAngle, false) * speed);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, wideVelocityX, -wideVelocityY, false);
                        spawnEntity(24, boss.posX - GameScreen.menuIndex + 45, boss.posY - GameScreen.levelIndex - 90, -wideVelocityX, -wideVelocityY, false);
                        nextState = 19;
                    }
                }
                else if (boss.dirX != 19 && boss.dirX != 21)
                {
                    if (timeUp)
                    {
                        if (randomInt(100) > 50)
                        {
                            nextState = 24;
                            boss.repeatCount = GameScreen.stateTicks + 50;
                        }
                        else
                        {
                            nextState = 20;
                        }
                    }
                    else
                    {
                        boss.moving = false;
                    }
                }
                else if (boss.children[1].posY < 40)
                {
                    boss.children[1].posY += 2;
                }
                else
                {
                    boss.children[1].posY = 40;
                    boss.children[1].visible = false;
                    if (boss.dirX == 19)
                    {
                        nextState = 25;
                        boss.repeatCount = GameScreen.stateTicks + 50;
                    }
                    else
                    {
                        nextState = 11;
                        boss.repeatCount = GameScreen.stateTicks + randomInt(45);
                    }
                }
            }
            else if (boss.children[1].posY > 0)
            {
                boss.children[1].posY -= 2;
            }
            else
            {
                boss.children[1].posY = 0;
                nextState = boss.dirX == 18 ? 15 : 22;
                boss.repeatCount = GameScreen.stateTicks + randomInt(15);
            }
            if (nextState != -1)
            {
                boss.dirX = nextState;
                switch (nextState)
                {
                    case 18:
                        boss.children[1].visible = true;
                        boss.children[1].posY = 40;
                        boss.children[1].frameIndex = 12;
                        boss.childX[0] = player.posX - 50;
                        boss.mapOffset = 1;
                        break;
                    case 20:
                        boss.children[1].visible = true;
                        boss.children[1].posY = 40;
                        boss.children[1].frameIndex = 11;
                        boss.childX[0] = player.posX - 50;
                        boss.mapOffset = 1;
                        break;
                    case 21:
                        boss.children[1].visible = true;
                        boss.children[1].frameIndex = 11;
                        boss.children[0].frameIndex = 8;
                        boss.mapOffset = 1;
                        boss.childX[0] = player.posX - 50;
                        break;
                    case 22:
                        boss.mapOffset = 0;
                        break;
                    default:
                        break;
                }
            }
            if (boss.mapOffset == 1)
            {
                moveTowards(boss, boss.childX[0], 0, true, false, false);
            }
            return;
        }
        if (boss.animTime == 26)
        {
            int nextState = -1;
            if (boss.dirX != 34)
            {
                boss.frameMap[4]++;
                if (boss.frameMap[4] >= 12)
                {
                    boss.frameMap[4] = 8;
                }
            }
            else
            {
                timeUp = false;
            }
            boss.children[0].advance();
            if (boss.dirX == 33)
            {
                boss.moving = true;
                boss.mapOffset = 0;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                int groundOffset;
                if ((groundOffset = findTileOffset(boss)) > -1)
                {
                    boss.hidden = true;
                    boss.setY(boss.getY() + groundOffset);
                    boss.dirX = 34;
                    boss.subTick = 0;
                }
            }
            else if (boss.dirX == 34)
            {
                boss.mapOffset = 0;
                boss.subTick++;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.subTick >= 5)
                {
                    boss.children[0].active = false;
                    boss.children[1].active = false;
                    boss.children[2].active = false;
                    boss.children[3].active = false;
                    activeActorCount -= 4;
                    removeActor(index);
                    return;
                }
            }
            else if (boss.dirX == 35)
            {
                if (timeUp)
                {
                    nextState = 31;
                }
                else if (boss.frameMap[5] < 14)
                {
                    boss.frameMap[5]++;
                }
                else
                {
                    boss.children[0].flipX = true;
                    boss.children[0].posX = -29;
                    boss.children[0].posY = -29;
                    boss.children[0].visible = true;
                    boss.dirX = 36;
                    boss.repeatCount = GameScreen.stateTicks + 75;
                }
            }
            else if (boss.dirX == 36)
            {
                if (timeUp)
                {
                    nextState = 37;
                }
                else if (boss.posX - GameScreen.menuIndex > BaseCanvas.screenWidth / 2 && GameScreen.stateTicks % 3 == 0)
                {
                    spawnEntity(21, boss.posX - GameScreen.menuIndex - 60, boss.posY - GameScreen.levelIndex, 0, 1, false);
                }
                boss.mapOffset = 1;
                boss.childX[0] = GameScreen.menuIndex + BaseCanvas.screenWidth;
                boss.childX[1] = 56;
            }
            else if (boss.dirX == 38)
            {
                int armOffset;
                // Retracting the arms: children[3].posY drops by 2 per frame and children[2] stays 18
                // pixels below it. The last step takes children[3].posY from -20 to -22, and the next
                // frame hides both arms.
                if ((armOffset = boss.children[3].posY / 2) >= -10)
                {
                    armOffset--;
                    boss.children[2].posY = 18 + 2 * armOffset;
                    boss.children[3].posY = 2 * armOffset;
                }
                else
                {
                    boss.children[2].visible = false;
                    boss.children[3].visible = false;
                    nextState = 31;
                }
            }
            else if (boss.dirX == 37)
            {
                int armOffset;
                // Extending the arms: children[3].posY starts at -20 and rises by 2 per frame to 0.
                // For example, -20 gives armOffset -9, which sets children[2].posY to 0 and
                // children[3].posY to -18. At 0 a type 22 shot is dropped and retraction begins.
                if ((armOffset = boss.children[3].posY / 2) < 0)
                {
                    armOffset++;
                    boss.children[2].posY = 18 + 2 * armOffset;
                    boss.children[3].posY = 2 * armOffset;
                }
                else
                {
                    spawnEntity(22, boss.posX - GameScreen.menuIndex, boss.posY - GameScreen.levelIndex, 0, 1, false);
                    nextState = 38;
                    boss.children[2].visible = false;
                }
                boss.mapOffset = 1;
                boss.childX[0] = GameScreen.menuIndex + BaseCanvas.screenWidth;
                boss.childX[1] = 42;
            }
            else
            {
                if (timeUp)
                {
                    nextState = !boss.children[0].visible && boss.effect == 0 && boss.frameMap[2] != 6 ? 35 : 36;
                }
                boss.moving = false;
                boss.mapOffset = 1;
                boss.childX[0] = player.posX;
                boss.childX[1] = 70;
            }
            if (boss.effect == 39)
            {
                int width = boss.children[0].getWidth();
                spawnProjectile(0, -29 + boss.getX() + randomInt(width) - (width >> 1), -29 + boss.getY() - randomInt(boss.children[0].getHeight()), false);
                if (boss.frameMap[5] > 12)
                {
                    boss.frameMap[5]--;
                }
                else
                {
                    boss.effect = 0;
                    boss.frameMap[5] = 15;
                }
            }
            if (nextState != -1)
            {
                boss.dirX = nextState;
                if (nextState == 35)
                {
                    boss.frameMap[5] = 12;
                    boss.repeatCount = GameScreen.stateTicks + 75;
                    boss.hitCount = 0;
                    boss.effect = 0;
                }
                else if (nextState == 36)
                {
                    boss.repeatCount = randomInt(15) + GameScreen.stateTicks;
                }
                else if (nextState == 37)
                {
                    boss.children[2].posX = -25;
                    boss.children[2].posY = -2;
                    boss.children[2].visible = true;
                    boss.children[3].posX = 0;
                    boss.children[3].posY = -20;
                    boss.children[3].visible = true;
                    boss.repeatCount = GameScreen.stateTicks + 75;
                }
            }
            // the eye occasionally fires towards the player
            if (boss.children[0].visible && randomInt(100) < 15 && boss.children[0].frameId == -1)
            {
                int[] result = facing;
                int eyeX = -29 + boss.posX;
                int eyeY = -29 + boss.posY;
                computeFacing(result, 0, 0, player.posX - eyeX, player.posY - eyeY);
                int direction = result[2];
                boss.children[0].setAnimation(15, StageData.aimFrames, -direction, false);
                boss.children[0].flipX = result[3] != 0;
                int shotX = -29 + boss.getX() - StageData.muzzleOffsetX[direction];
                int shotY = -29 + boss.getY() - StageData.muzzleOffsetY[direction];
                int velocityX = -StageData.shotVelocityX[direction];
                int velocityY = StageData.shotVelocityY[direction];
                if (!boss.children[0].flipX)
                {
                    shotX += StageData.muzzleOffsetX[direction] << 1;
                    velocityX = -velocityX;
                }
                spawnEntity(12, shotX, shotY, velocityX, velocityY, false);
            }
        }
        else
        {
            boss.animFrames = StageData.speedRanges[0];
            boss.animTimes = StageData.delayRanges[0];
            boss.animFlags = StageData.offsetRanges[0];
            boss.children[0].advance();
            boss.children[1].advance();
            if (boss.dirX == 2)
            {
                if (GameScreen.stateTicks >= boss.repeatCount)
                {
                    if (activeActorCount < 6)
                    {
                        boss.mapOffset = 0;
                        boss.mapOffset |= 8;
                        boss.mapOffset |= 0x10;
                        boss.repeatCount = GameScreen.stateTicks + 75;
                    }
                }
                else if (boss.mapOffset == 0)
                {
                    boss.mapOffset |= 2;
                    boss.parent = player;
                    boss.mapOffset |= 4;
                    boss.childY[0] = randomInt(50) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1);
                    boss.childY[1] = -150 - randomInt(20) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1);
                }
            }
            else if (boss.dirX == 3)
            {
                boss.mapOffset = 0;
                boss.moving = true;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                int groundOffset;
                if ((groundOffset = findTileOffset(boss)) > -1)
                {
                    boss.hidden = true;
                    boss.setY(boss.getY() + groundOffset);
                    boss.dirX = 4;
                    boss.subTick = 0;
                }
            }
            else if (boss.dirX == 4)
            {
                boss.mapOffset = 0;
                boss.subTick++;
                int width = boss.getWidth();
                spawnProjectile(0, boss.getX() + randomInt(width) - (width >> 1), boss.getY() - randomInt(boss.getHeight()), false);
                if (boss.subTick >= 5)
                {
                    removeActor(index);
                    boss.children[0].active = false;
                    boss.children[1].active = false;
                    activeActorCount -= 2;
                    return;
                }
            }
            else if (boss.dirX == 0)
            {
                if (boss.mapOffset == 0)
                {
                    boss.mapOffset |= 1;
                    boss.repeatCount = GameScreen.stateTicks + 75;
                    boss.childX[0] = GameScreen.menuIndex + (BaseCanvas.screenWidth >> 1);
                    boss.childX[1] = GameScreen.levelIndex + (BaseCanvas.screenHeight >> 2);
                }
                int dx = boss.childX[0] - boss.posX;
                if (GameScreen.stateTicks >= boss.repeatCount || dx > -4 && dx < 4)
                {
                    boss.mapOffset = 0;
                    boss.dirX = 2;
                }
            }
        }
        updateSprite(boss);
    }

    private static void updateHoverEnemy(int index)
    {
        SpriteRenderer enemy = enemies[index];
        enemy.mapOffset = 0;
        int hit;
        if (enemy.dirX != 2 && enemy.dirX != 3 && (hit = triggerInteraction(enemy, 1)) != -1)
        {
            damageUnit(index, GameConstants.enemyTypes[activeObjects[hit].animTime]);
        }
        enemy.advance();
        if (enemy.dirX == 1)
        {
            if (GameScreen.stateTicks >= enemy.repeatCount)
            {
                if (enemy.getX() > 0 && enemy.getX() < BaseCanvas.screenWidth)
                {
                    computeFacing(facing, enemy.posX, enemy.posY, player.posX, player.posY);
                    spawnEntity(13, enemy.getX(), enemy.getY(), facing[0] * GameConstants.shotSpeedX, facing[1] * GameConstants.shotSpeedY, false);
                }
                enemy.childY[0] = randomInt(60) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1);
                enemy.childY[1] = -(100 + randomInt(20) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1));
                enemy.repeatCount = GameScreen.stateTicks + 40 + randomInt(1);
                return;
            }
            moveTowards(enemy, player.posX + enemy.childY[0], player.posY + enemy.childY[1], true, true, false);
            return;
        }
        if (enemy.dirX == 2)
        {
            int width = enemy.getWidth();
            spawnProjectile(0, enemy.getX() + randomInt(width) - (width >> 1), enemy.getY() - randomInt(enemy.getHeight()), false);
            int groundOffset;
            if ((groundOffset = findTileOffset(enemy)) > -1 || enemy.getX() <= 0)
            {
                enemy.hidden = true;
                enemy.setY(enemy.getY() + groundOffset);
                enemy.dirX = 3;
                enemy.subTick = 0;
                return;
            }
        }
        else if (enemy.dirX == 3)
        {
            enemy.subTick++;
            int width = enemy.getWidth();
            spawnProjectile(0, enemy.getX() + randomInt(width) - (width >> 1), enemy.getY() - randomInt(enemy.getHeight()), false);
            if (enemy.subTick >= 5)
            {
                removeActor(index);
                return;
            }
        }
        else if (enemy.dirX == 0)
        {
            enemy.subTick++;
            int groundOffset = findTileOffset(enemy);
            if (enemy.subTick >= 10 || groundOffset > -1)
            {
                enemy.setY(enemy.getY() + groundOffset);
                enemy.dirX = 1;
                enemy.childY[0] = randomInt(40) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1);
                enemy.childY[1] = -(100 + randomInt(20) * (GameScreen.stateTicks % 2 == 0 ? 1 : -1));
            }
        }
    }

	private static int pendingCount;

	private static void updateSprite(SpriteRenderer sprite) {
		int moved = 0;
		int nx = 0;
		int ny = 0;
		SpriteRenderer child;
		if (sprite.moving && GameScreen.frameDelta > sprite.animFrames[1]) {
			sprite.setY(sprite.getY() - GameScreen.frameSteps);
			sprite.setY(sprite.getY() + FixedPoint.toInt(sprite.animFrames[1] - 4096));
		}

		sprite.moving = true;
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

		if ((sprite.mapOffset & 16) != 0) {
			if (sprite.children[0].dirX == 0) {
				sprite.children[0].dirX = 1;
				sprite.children[0].setAnimation(1, StageData.directionTable[1],
						StageData.directionTable[1].length, false);
			} else {
				int idx;
				if (sprite.children[0].dirX == 1) {
					if (sprite.children[0].frameId == -1) {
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
					sprite.children[0].dirX = 0;
					sprite.mapOffset = 0;
				}
			}
		}

		if (moved != 0) {
			moveSprite(sprite, nx, ny, true, true, false);
		}

	}

	private static void moveSprite(SpriteRenderer sprite, int targetX, int targetY, boolean moveHorizontal,
			boolean moveVertical, boolean vertical) {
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

	private static int meleeAttack() {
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
	 * size must be positive. Draws are taken as 31-bit non-negative values: a power of two takes
	 * the high bits of a single draw, while other sizes draw again whenever bits - val + (size - 1)
	 * overflows.
	 */
	private static int randomInt(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("n must be positive");
		} else if ((size & -size) == size) {
			return (int) ((long) size * (long) (random.nextInt() >>> 1) >> 31);
		} else {
			int bits;
			int val;
			do {
				bits = random.nextInt() >>> 1;
				val = bits % size;
			} while (bits - val + (size - 1) < 0);

			return val;
		}
	}

	private static void damageUnit(int unit, int delta) {
		SpriteRenderer sprite;
		int health = (sprite = enemies[unit]).stateTime & 255;
		health = delta < 0 ? health + delta : health - delta;
		sprite.stateTime &= -256;
		sprite.stateTime |= health & 255;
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
			sprite.dirX = 33;
			sprite.frameMap[0] = 4;
			sprite.frameMap[1] = 5;
			sprite.frameMap[2] = 6;
			sprite.frameMap[3] = 7;
		}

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
		if (!paused && !GameScreen.debugFlags[1] && deathTimer == -1) {
			energy -= delta;
			if (energy <= 0) {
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
		if (phase != 4) {
			if (GameScreen.lives == 0) {
				GameScreen.timers[3] = 3000;
				phase = 4;
			} else {
				--GameScreen.lives;
				phase = 5;
			}

		}
	}

	private static void updateSideFlag(int what) {
		SpriteRenderer sprite;
		if ((sprite = enemies[what]).posX > player.posX + player.getFrameWidth()) {
			sprite.flipX = true;
		} else if (sprite.posX + sprite.getFrameWidth() >= player.posX) {
			return;
		} else {
			sprite.flipX = false;
		}

	}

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
					int x = spawnColumns[index] * 14;
					int y = spawnRows[index] * 14;
					boolean def = false;
					int start = BaseCanvas.screenWidth;
					if (BaseCanvas.screenWidth > BaseCanvas.screenHeight && GameConstants.isPaused
							&& GameScreen.menuIndex <= 100 && currentLevelIndex == 5) {
						start = BaseCanvas.screenHeight;
					}

					if (cursorX != -1 || x < GameScreen.menuIndex + start) {
						def = true;
					}

					if (def && cursorX != -1) {
						// An entry from another group marks the locked group finished (groupDone)
						// and ends the scan.
						if (spawnFlags[index] - 1 != cursorX) {
							def = false;
							groupDone = true;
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
						if ((attackState == -1 || attackState == -2) && item != -1) {
							attackState = x;
							cursorX = item;
							groupDone = false;
							GameScreen.selectedItem = GameScreen.menuIndex;
						}

						int what;
						if ((what = spawnActor(index, byteBuffer[index], x, y)) != -1) {
							SpriteRenderer sprite;
							int width = (sprite = enemies[what]).getWidth();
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
			groupDone = true;
		}

	}
	
	private static final void updateAttackFlags() {
		boolean state = false;
		if (!groupDone) {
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

		if (!state && attackState != -1) {
			alarmLimit = frameCounter2 != activeFlags.length ? GameScreen.stateTicks + 20 : -1;
			attackState = -2;
			cursorX = -1;
		}

	}

	private static final void paintHud(ScaledGraphics graphics) {
		int elapsed = GameScreen.timers[6];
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
						GameScreen.padNumber(bonusCount * 500, 6), textX,
						textY);
				textY += rowHeight;
			}

			++row;
		}

		if (elapsed > 1000 * row) {
			GameScreen.drawLeftText(graphics, GameScreen.getString(11),
					iconX - (GameScreen.measureText(GameScreen.getString(11)) >> 1) - 0, textY);
			if (elapsed > 1000 * row + 500) {
				// Total = points + bonusCount * 500 + collectedCount * distances[difficulty],
				// which is the sum of the three rows above.
				GameScreen.drawLeftText(graphics,
						GameScreen.padNumber(points + bonusCount
								* 500 + collectedCount
										* GameConstants.distances[GameScreen.difficulty],
								6),
						textX, textY);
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
		if (nextTick >= GameScreen.stateTicks) {
			shakeX = -randomInt(GameConstants.levelCounts[stageIndex]);
			shakeY = -randomInt(GameConstants.levelCounts[stageIndex]);
		} else {
			cameraLocked = false;
		}

	}

	public static final void loadNextPart() {
		switch (GameScreen.loadPhase) {
		case 3:
			currentLevelIndex = GameScreen.stage - 1;
			freezeTicks = 0;
			loadLevelSprites();
			initLayout();
			break;
		case 4:
			tileSprite = ResourcePack.loadCombinedImage(new StringBuffer()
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

		GameScreen.progress += 6;
		((Canvas) MetalSlug3.game).repaint();
		CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);

	}

	private static final void paintMessages(ScaledGraphics graphics) {
		int y = BaseCanvas.screenHeight / 3;
		int messageId;
		switch (phase) {
		case 0:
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
			offset = BaseCanvas.screenHeight > BaseCanvas.screenWidth ? 0 : 0;
		}

		return offset;
	}

	static {
		random = new Random();
		hitCounts = new int[4];
	}

	public static final void updateScrollLimit() {
		barWidth = (mapWidth - 2) * 14 - BaseCanvas.screenWidth;
	}
}
