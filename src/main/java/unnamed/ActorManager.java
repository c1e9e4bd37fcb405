package unnamed;

import com.ixtatec.ms3.MetalSlug3;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Holds the per-level actor, camera and player state as static fields; reset() must run before a
 * level is loaded again, since the arrays are only ever reallocated from null.
 */
public final class ActorManager {
    private static final Random random = new Random();
    private static int groundLevel;
    private static int anchorX;
    private static int cameraMinX;
    private static int baseY;
    public static int scrollLimit;
    private static int mapWidth;
    private static int lifeCount;
    private static int layerCount;
    private static int enemyCount;
    private static int bgColor;
    private static int bgColor2;
    private static int fieldHeight;
    private static int freezeTicks;
    private static int maxEnergy;
    private static int lowEnergyLimit;
    private static int bgScrollX;
    private static int bgScrollY;
    private static int offsetX;
    private static int offsetY;
    private static int jumpVelocity;
    private static Sprite spriteA;
    private static Sprite frontSprite;
    private static Sprite backSprite;
    private static int spriteWidth;
    private static int secondSpriteWidth;
    private static int spriteHeight;
    private static boolean flipSprite;
    private static int scrollRangeY;
    private static int spriteOffsetB;
    private static short[] shortBuffer;
    private static int groundY1;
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
    public static SpriteRenderer player;
    private static SpriteRenderer[] activeObjects;
    private static SpriteRenderer[] bulletSprites;
    public static SpriteRenderer[] enemies;
    private static SpriteRenderer[] bullets;
    public static int activeActorCount;
    private static int bossTargetY;
    public static int mapIndex;
    private static int viewRows;
    private static int cameraOffsetY;
    private static int barWidth;
    private static int lowerBoundX;
    private static int fireCooldown;
    public static int comboCount;
    public static int animFrame;
    public static int points;
    private static int energy;
    public static int ammo2;
    private static int ammo;
    public static final int[] hitCounts = new int[4];
    private static int barLeft;
    private static int barTop;
    private static int energyLeft;
    private static int energyTop;
    private static int counterX;
    public static int phase;
    private static int alarmLimit;
    private static int deathTimer;
    private static int animSpeed;
    public static int frameCounter;
    public static int collectedCount;
    public static int difficultyLevel;
    public static boolean paused;
    public static int animPhase;
    private static boolean cameraLocked = false;
    private static int nextTick;
    private static int stageIndex;
    private static int currentLevelIndex;
    public static int attackState;
    public static boolean flagB;
    public static int animState = 0;
    public static int actorState = 0;
    public static int animStep = 0;
    public static int animFrames = 0;
    public static int ammoCount = 0;
    public static int dropCount = 0;
    public static int levelEndIndex;
    private static char[] charBuffer;
    public static int frameCounter2 = 0;
    public static int cursorX = -1;
    private static boolean debugFlag = false;
    public static int bossIndex = -1;
    public static int lastSpawnX = -1;
    private static int offsetX2 = 0;
    private static int offsetY2 = 0;
    
    public ActorManager() {
        this.reset();
    }
    
    /**
     * Frees the actor pools from the last slot down, then the shared sprite sheets and the level
     * tables. The pool sizes 2, 20, 10 and 25 are fixed here, so each array must have exactly that
     * many slots, and every slot must be filled. A null slot throws, and the catch below then
     * skips every later step, including the player release and the garbage collection.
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
            ActorManager.spawnTypes = null;
            ActorManager.spriteOffsetTable = null;
            ActorManager.byteBuffer = null;
            ActorManager.shortBuffer = null;
            ActorManager.spriteA = null;
            ActorManager.backSprite = null;
            ActorManager.frontSprite = null;
            if (ActorManager.player != null) {
                ActorManager.player.release();
                ActorManager.player = null;
            }
            
            // Runs last, after every reference above has been cleared, so the freed images can be
            // collected.
            GameScreen.runGc();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Column 2 of the level's spawnTable row picks the front image and column 3 picks the back
     * image; -1 means no image, which leaves the width, and for the front image the height, at 0.
     */
    private static final void loadLevelSprites() {
        int secondIndex = 0;
        int thirdIndex = 0;
        
        secondIndex = StageData.spawnTable[ActorManager.currentLevelIndex][2];
        if (secondIndex != -1) {
            ActorManager.frontSprite = ResourcePack.loadCombinedImage(new StringBuffer().append(StageData.stageNames[secondIndex]).append(".png").toString(), null);
            ActorManager.spriteWidth = ActorManager.frontSprite.width;
            thirdIndex = ActorManager.frontSprite.height;
        } else {
            ActorManager.spriteWidth = 0;
            thirdIndex = 0;
        }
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
        ActorManager.secondSpriteWidth = thirdIndex;
        // Puts the front image's bottom 24 px above the screen bottom, e.g. 208 - 100 - 28 + 4 =
        // 84 for a 208 px screen and a 100 px image. updatePlayer() resets the offset with the
        // same formula at the scroll limit, so the two must change together.
        ActorManager.cameraOffsetY = BaseCanvas.screenHeight - ActorManager.spriteHeight - 28 + 4;
    }
    
    /**
     * Loads only the sprite sheets whose actor types appear in the level, one group per scene id,
     * and forces a repaint so a frame is drawn while loading goes on. In scenes 10 and 11 the
     * repaint comes before the loads; in the others it comes after. A failed load is dropped
     * silently, and that scene's remaining loads are skipped.
     */
    private static final void handleScreenState() {
        try {
            if (GameScreen.sceneId == 7) {
                if (containsType(0) || containsType(1) || containsType(2) || containsType(3) || containsType(26)) {
                    GameScreen.loadSpriteSheetRange(8, "soldier", true, 53, 74);
                }
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.sceneId == 8) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.sceneId == 9) {
                if (containsType(6)) {
                    GameScreen.loadSpriteSheetRange(4, "tank", true, 55, 80);
                }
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
            else if (GameScreen.sceneId == 10) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
                if (containsType(7)) {
                    GameScreen.loadSpriteSheetRange(5, "slugtank", true, 55, 88);
                }
                if (containsType(15)) {
                    GameScreen.loadSpriteSheetRange(9, "plane", true, 54, 75);
                }
            }
            else if (GameScreen.sceneId == 11) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
                if (containsType(5)) {
                    GameScreen.loadSpriteSheetRange(11, "chopper", true, 104, 112);
                }
                if (containsType(14)) {
                    GameScreen.loadSpriteSheetRange(23, "alien", true, 57, 73);
                }
            }
            else if (GameScreen.sceneId == 12) {
                if (containsType(17)) {
                    GameScreen.loadSpriteSheetRange(10, "prisoner", false, 52, 77);
                }
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
            else if (GameScreen.sceneId == 13) {
                ((Canvas)MetalSlug3.game).repaint();
                CanvasUtil.serviceRepaintsIfShown(MetalSlug3.game);
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * Both soft keys are cleared on every call, and only the phase branches set them again, so
     * phase 9 shows none.
     */
    private static final void updateStage2() {
        MenuScreen.leftSoftKey = -1;
        MenuScreen.rightSoftKey = -1;
        switch (ActorManager.phase) {
            case 2: {
                // The level can only be left after timers[6] passes 3000, so an early press of key
                // 16 is ignored.
                if (GameScreen.timers[6] > 3000 && GameScreen.consumeKey(16)) {
                    // The final score adds a per-item bonus and 500 per difficulty level. For
                    // example, 1200 points, a distance of 100 and 3 items at level 2 give 1200 +
                    // 300 + 1000 = 2500.
                    ActorManager.animPhase = ActorManager.points + GameConstants.distances[GameScreen.difficulty] * ActorManager.collectedCount + 500 * ActorManager.difficultyLevel;
                    GameScreen.onLevelCleared();
                    return;
                }
                break;
            }
            case 5: {
                MenuScreen.leftSoftKey = 8;
                MenuScreen.rightSoftKey = 5;
                if (GameScreen.consumeKey(6)) {
                    resetLevelState();
                    return;
                }
                if (GameScreen.consumeKey(7)) {
                    // Sets timers[3] to 3000 before moving to phase 4.
                    GameScreen.timers[3] = 3000;
                    ActorManager.phase = 4;
                    return;
                }
                break;
            }
            case 9: {
                return;
            }
            default: {
                MenuScreen.leftSoftKey = 0;
                if (GameScreen.consumeKey(6)) {
                    startLevel();
                    return;
                }
                // While freezeTicks is nonzero, no player input is read at all.
                if (ActorManager.freezeTicks == 0) {
                    updatePlayer();
                }
                break;
            }
        }
    }
    
    private static void startLevel() {
        SoundPlayer.stop();
        // Unlike the level-clear path, this carries the score over without any bonus.
        ActorManager.animPhase = ActorManager.points;
        MenuScreen.clearAll();
        MenuScreen.setResult(1);
        GameScreen.state = 3;
        GameScreen.clearKeyStates();
        GameScreen.lastGameTick = GameScreen.stateTicks;
    }
    
    /**
     * States 1, 6 and 7 block new attacks and melee. State 1 is the melee state set below, so a
     * melee cannot be restarted while it runs.
     */
    private static boolean canAct() {
        return ActorManager.actorState != 7 && ActorManager.actorState != 6 && ActorManager.actorState != 1;
    }
    
    private static void updatePlayer() {
        try {
            boolean movingRight = false;
            boolean movingLeft = false;
            // dropCount is the length of the current action and ammoCount is its progress. When
            // the action ends, the player returns to state 0. While deathTimer is set, progress
            // holds on the last step instead.
            ++ActorManager.animStep;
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
            // While deathTimer runs, only the action counter above advances and all input is
            // ignored.
            if (ActorManager.deathTimer != -1) {
                return;
            }
            if (ActorManager.freezeTicks == 0) {
                // Only comboCount 0 uses frame 0; every other value, including 1, uses frame 1.
                switch (ActorManager.comboCount) {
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
                ActorManager.player.frameMap[1] = 2;
                ActorManager.player.frameMap[2] = 3;
            }
            if (GameScreen.isKeyDown(3) || GameScreen.isKeyDown(15)) {
                ActorManager.player.flipX = true;
                movingLeft = true;
                final boolean canMoveLeft = movePlayerVertically(true);
                if (canMoveLeft) {
                    final int sx = ActorManager.player.getX() - ActorManager.animSpeed;
                    // Keeps the player at least 28 px from the left edge. A move that would cross
                    // it is dropped whole rather than clamped.
                    if (sx >= 28) {
                        ActorManager.player.setX(sx);
                    }
                }
                // A blocked left move still leaves movingLeft set, so the walk animation below
                // keeps playing.
                if (!canMoveLeft) {
                    final int groundOffset = findGroundOffset();
                    if (groundOffset != -1) {
                        applyKnockback(groundOffset);
                        ActorManager.animState = 0;
                        ActorManager.animFrames = 4;
                    }
                }
            }
            if (GameScreen.isKeyDown(4) || GameScreen.isKeyDown(17)) {
                ActorManager.player.flipX = false;
                movingRight = true;
                final boolean canMoveRight = movePlayerVertically(false);
                if (canMoveRight) {
                    final int sx2 = ActorManager.player.getX() + ActorManager.animSpeed;
                    // Mirrors the left limit: the player stays at least 28 px from the right edge.
                    if (sx2 <= BaseCanvas.screenWidth - 28) {
                        ActorManager.player.setX(sx2);
                    }
                }
                // A blocked right move clears movingRight, so the animation below falls back to
                // idle or standing.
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
            // A jump starts only when checkLanding() holds and no jump is already running (timer
            // 0).
            if ((GameScreen.consumeKey(1) || GameScreen.consumeKey(13)) && checkLanding() && ActorManager.player.timer == 0) {
                ActorManager.player.timer = 1;
                ActorManager.player.tick = 0;
            }
            if ((GameScreen.consumeKey(2) || GameScreen.consumeKey(19)) && ActorManager.freezeTicks == 0) {
                if (ActorManager.player.timer != 0 && canAct()) {
                    // The fire rate is limited by a per-combo delay in ticks, taken from
                    // priorityList.
                    if (GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.priorityList[ActorManager.comboCount]) {
                        ActorManager.fireCooldown = GameScreen.stateTicks;
                        // A new shot starts a 4-step action with its midpoint at 2. Firing again
                        // during state 4 or 9 rewinds progress to that midpoint instead, so rapid
                        // fire chains without restarting.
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
                    // Key 2 is also handled when no shot is fired; it only sets or checks the
                    // stopped flag.
                    checkLanding();
                }
                else {
                    ActorManager.player.stopped = true;
                }
            }
            // The player is kept between baseY and half the free height below it; movement past
            // either bound scrolls the level instead.
            final int availableHeight = BaseCanvas.screenHeight - getMenuOffset() - getZero();
            if (ActorManager.player.getY() < ActorManager.baseY) {
                int scrollDelta = -(ActorManager.baseY - ActorManager.player.getY());
                // Levels whose row has 21 in column 1 never scroll upward; the player is still
                // pinned to baseY.
                if (StageData.spawnTable[ActorManager.currentLevelIndex][1] == 21) {
                    scrollDelta = 0;
                }
                GameScreen.levelIndex += scrollDelta;
                ActorManager.player.setY(ActorManager.baseY);
                ActorManager.cameraOffsetY -= scrollDelta;
            }
            else if (ActorManager.player.getY() > ActorManager.baseY + (availableHeight >> 1) && GameScreen.levelIndex < ActorManager.scrollLimit && !ActorManager.cameraLocked) {
                // The scroll-down target is clamped at scrollLimit. There the camera offset
                // returns to its initial value, since the stage image is fully in view.
                final int scrollDelta2 = ActorManager.player.getY() - (ActorManager.baseY + (availableHeight >> 1));
                ActorManager.player.setY(ActorManager.baseY + (availableHeight >> 1));
                GameScreen.levelIndex += scrollDelta2;
                ActorManager.cameraOffsetY -= scrollDelta2;
                if (GameScreen.levelIndex > ActorManager.scrollLimit) {
                    GameScreen.levelIndex = ActorManager.scrollLimit;
                    ActorManager.cameraOffsetY = BaseCanvas.screenHeight - ActorManager.spriteHeight - 28 + 4;
                }
            }
            // Applies the clamp again, because the upward branch does not check scrollLimit.
            if (GameScreen.levelIndex > ActorManager.scrollLimit) {
                GameScreen.levelIndex = ActorManager.scrollLimit;
            }
            final int sx3 = ActorManager.player.getX();
            if (ActorManager.player.flipX) {
                // Scrolling left only happens while attackState is -1, and it never goes past
                // selectedItem. For example, menuIndex 100, selectedItem 90, anchorX 60 and x 40
                // give a step of 20, capped to 10.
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
                // While attackState is set, horizontal scrolling stops and the player is held 42
                // px from the right edge.
                if (ActorManager.attackState != -1) {
                    if (ActorManager.player.getX() > maxX) {
                        ActorManager.player.setX(maxX);
                    }
                }
                else {
                    int step = 0;
                    // Scrolling speeds up by 6 px once the player is more than 56 px right of the
                    // anchor, and starts at 14 px.
                    if (sx3 > ActorManager.anchorX + 56) {
                        step = ActorManager.animSpeed + 6;
                    }
                    else if (sx3 > ActorManager.anchorX + 14) {
                        step = ActorManager.animSpeed;
                    }
                    GameScreen.menuIndex += step;
                    // At barWidth the map end is reached, so the player is held off the right edge
                    // instead.
                    if (GameScreen.menuIndex > ActorManager.barWidth) {
                        GameScreen.menuIndex = ActorManager.barWidth;
                        if (ActorManager.player.getX() > maxX) {
                            ActorManager.player.setX(maxX);
                        }
                    }
                }
            }
            // Each animState comes with a frame count: 0 has 4, 1 has 5, 2 has 3. animStep is
            // taken modulo that count, so it stays in range when the state changes.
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
            // Melee takes priority over shooting. The attack keys are cleared on a hit, so the
            // same press cannot also fire below.
            if ((GameScreen.isKeyDown(5) || GameScreen.isKeyDown(8) || GameScreen.isKeyDown(12) || GameScreen.isKeyDown(14)) && ActorManager.freezeTicks == 0) {
                boolean meleeHit = false;
                if (canAct()) {
                    if (findNearbyEnemy() != -1) {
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
            // Keys 12/14 fire only when neither key 5 nor key 8 (with canAct()) is held; otherwise
            // key 5 or 8 starts state 5.
            if (!GameScreen.isKeyDown(5) && (!GameScreen.isKeyDown(8) || !canAct())) {
                if (ActorManager.freezeTicks == 0 && (GameScreen.isKeyDown(12) || GameScreen.isKeyDown(14)) && canAct()) {
                    if (ActorManager.animFrame == 0) {
                        // This shot also requires checkLanding(), and it clears the stopped flag.
                        if (checkLanding() && GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.priorityList[ActorManager.comboCount]) {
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
                if (ActorManager.animFrame == 0) {
                    if (GameScreen.stateTicks >= ActorManager.fireCooldown + GameConstants.priorityList[ActorManager.comboCount]) {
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
                // A throw is allowed only from state 0. Its delay uses priorityList[8] with a
                // strict comparison, so the exact cooldown tick does not qualify.
                if (ActorManager.freezeTicks == 0 && ActorManager.actorState == 0 && GameScreen.stateTicks > ActorManager.fireCooldown + GameConstants.priorityList[8]) {
                    ActorManager.fireCooldown = GameScreen.stateTicks;
                    ActorManager.animFrame = 0;
                    final int sx4 = ActorManager.player.getX();
                    final int sy = ActorManager.player.getY() - (ActorManager.player.getHeight() >> 1);
                    final int speedX2 = ActorManager.player.flipX ? (-GameConstants.halfWidth) : GameConstants.halfWidth;
                    // Launches from mid-height, upward at 2.5 times halfHeight. For example, a
                    // halfHeight of 4 gives -10.
                    final int speedY2 = -(GameConstants.halfHeight * 5) / 2;
                    // With no ammo, the key is still used up, but nothing is thrown.
                    if (ActorManager.ammo > 0) {
                        spawnEntity(8, sx4, sy, speedX2, speedY2, true);
                        --ActorManager.ammo;
                        ActorManager.actorState = 3;
                        ActorManager.dropCount = 3;
                        ActorManager.ammoCount = 0;
                    }
                }
                // Keys are cleared even when no throw happens, so holding the key never repeats a
                // throw.
                GameScreen.clearKey(18);
                GameScreen.clearKey(20);
            }
            // Returns to idle once no walk and no action is running.
            if (ActorManager.animState != 0 && !movingLeft && !movingRight && ActorManager.actorState == 0) {
                ActorManager.animState = 0;
                ActorManager.animFrames = 4;
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Samples two points 14 px apart, 7 px either side of the sprite's x, at its feet. If either
     * has bit 0x8000 set, it returns the y position inside the 14 px tile; e.g. y 30 with
     * levelIndex 10 gives 40 % 14 = 12. Otherwise it returns -1.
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
     * Same probe as findTileOffset(), fixed to the player.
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
    
    private static final boolean isSolidTile(final int wx, final int wy) {
        final int flags = getTileFlags(wx, wy);
        return flags != 0 && (flags & 0x8000) != 0;
    }
    
    /**
     * Blocks on bit 0x4000, or anywhere below groundLevel in level coordinates, even over an empty
     * tile.
     */
    private static final boolean isBlockingTile(final int wx, int wy) {
        // Points less than one tile above the top are sampled at row 0.
        if (wy < 0 && wy > -14) {
            wy = 0;
        }
        final int flags = getTileFlags(wx, wy);
        return (flags != 0 && (flags & 0x4000) != 0) || wy + GameScreen.levelIndex > ActorManager.groundLevel;
    }
    
    /**
     * Turns screen coordinates into tile indices by adding the scroll offsets and dividing by the
     * 14 px tile size. Java division truncates toward zero, so world coordinates from -13 to 13
     * all map to tile 0.
     */
    private static final int getTileFlags(final int wx, final int wy) {
        return tileAt((wx + GameScreen.menuIndex) / 14, (wy + GameScreen.levelIndex) / 14);
    }
}
