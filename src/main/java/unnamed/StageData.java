/*
 * Static lookup tables for stages and animation: direction-indexed offsets and velocities, spawn
 * rows, paired fixed-point ranges, sprite frame numbers and packed frame sequences, with no
 * methods. Because this class extends GameConstants, the JVM initializes that class first, so
 * halfWidth and halfHeight already hold 40960 (10.0) when xOffsets and yOffsets are built from
 * them. The final frame tables are assigned in the static block, which runs once at class load
 * after the field initializers above it. Values are plain pixels, fixed point with 12 fraction
 * bits, or frame numbers.
 */
package unnamed;

public final class StageData extends GameConstants {

    public static int maxValue = 100000;

    /**
     * Pixel offsets by direction 0..4 (up to down, as described for the muzzle tables below): X
     * rises to 27 at the level and diagonal-down entries while Y falls from 58 to 4.
     */
    public static final byte[] shotOffsetX = {6, 13, 27, 27, 12};

    public static final byte[] shotOffsetY = {58, 50, 27, 13, 4};

    /**
     * With halfWidth = 40960 this is {0, 20480, 40960, 20480, 0}: zero straight up or down, half
     * at the diagonals, full when level.
     */
    public static final int[] xOffsets = {0, GameConstants.halfWidth >> 1, GameConstants.halfWidth, GameConstants.halfWidth >> 1, 0};

    /**
     * Unary minus binds before the shift, and an arithmetic shift keeps the sign, so -40960 >> 1
     * is -20480, giving {-40960, -20480, 0, 20480, 40960} from up to down.
     */
    public static final int[] yOffsets = {-GameConstants.halfHeight, -GameConstants.halfHeight >> 1, 0, GameConstants.halfHeight >> 1, GameConstants.halfHeight};

    /**
     * Indexed by computeFacing direction 0..4 (up, diagonal up, level, diagonal down, down), like
     * shotOffsetX/shotOffsetY and xOffsets/yOffsets: the bomber eye's muzzle offsets in pixels, given
     * for the left-facing eye, and its shot velocity in fixed point.
     */
    public static final int[] muzzleOffsetX = {0, 6, 8, 6, 0};
    public static final int[] muzzleOffsetY = {8, 6, 0, -6, -8};
    /**
     * Diagonal entries use 3.0 on each axis against 6.0 for the straight ones, so a diagonal
     * shot's speed is 3 times the square root of 2, about 4.24, against 6.0 straight.
     */
    public static final int[] shotVelocityX = {0, FixedPoint.toFixed(3), FixedPoint.toFixed(6), FixedPoint.toFixed(3), 0};
    public static final int[] shotVelocityY = {-FixedPoint.toFixed(6), -FixedPoint.toFixed(3), 0, FixedPoint.toFixed(3), FixedPoint.toFixed(6)};

    /**
     * Indexed by the sub boss's aim part 0..4, left to right (head frames 10 down to 6): the
     * muzzle's offset in pixels from the boss position.
     */
    public static final int[] partOffsetX = {-24, -12, 0, 12, 24};
    /**
     * Symmetric about the middle part, which sits highest at -48; the two outer parts are 8 pixels
     * lower at -40.
     */
    public static final int[] partOffsetY = {-40, -46, -48, -46, -40};

    /**
     * Not final, so any code can replace or edit it; it has 39 entries, indices 0..38, and the
     * same name sits at both 29 and 30.
     */
    public static String[] stageNames = {"pier", "pier_1", "stage5-bg01", "stage5-obj02_0", "stage5-obj02_1", "stage5-obj02_2", "stage5-obj02_3", "stage5-obj02_4", "stage5-obj02_5", "stage5-obj02_6", "bjungle", "xbtrackbushes", "btracks", "train", "train_1", "msa_1_1", "canyon_1", "town_1", "bossplane", "canyon", "town", "bosssub", "town_2", "", "stage4-obj02_0", "stage4-obj02_1", "bcanyon1", "bcanyon2", "btown", "ufo_boss", "ufo_boss", "bvortex", "bhelltown", "train_2", "pier_2", "canyon_2", "train_3", "train_4", "train_small"};

    /**
     * Spawn table: 12 slots per row, -1 marks an empty slot.
     */
    public static short[][] spawnTable = {
        {13, 14, 10, 12, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 2, -1, 3, 4, 4, 4, 7, 8, 9, -1},
        {0, 21, 2, -1, 3, 4, 4, 4, 7, 8, 9, -1},
        {13, 33, 10, 12, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 34, 2, -1, 3, 4, 4, 4, 7, 8, 9, -1},
        {38, 18, 10, 12, -1, -1, -1, -1, -1, -1, -1, -1},
        {38, 36, 31, 32, -1, -1, -1, -1, -1, -1, -1, -1},
        {38, 37, 31, 32, -1, -1, -1, -1, -1, -1, -1, -1},
        {29, 30, 31, 32, -1, -1, -1, -1, -1, -1, -1, -1}
    };

    /**
     * Number of rows in the spawn table.
     */
    public static final int stageCount = spawnTable.length;

    /**
     * Five rows of two fixed-point values whose order is not low to high (row 2 is 15.0 then 7.0),
     * so neither column can be taken as the smaller one.
     */
    public static final int[][] speedRanges = {
        {FixedPoint.toFixed(10), FixedPoint.toFixed(10)},
        {FixedPoint.toFixed(20), FixedPoint.toFixed(20)},
        {FixedPoint.toFixed(15), FixedPoint.toFixed(7)},
        {FixedPoint.toFixed(15), FixedPoint.toFixed(8)},
        {FixedPoint.toFixed(8), FixedPoint.toFixed(8)}
    };

    /**
     * Here the first value of each row is always at most the second, e.g. row 0 spans 5.0 (20480)
     * to 100.0 (409600).
     */
    public static final int[][] delayRanges = {
        {FixedPoint.toFixed(5), FixedPoint.toFixed(100)},
        {FixedPoint.toFixed(5), FixedPoint.toFixed(80)},
        {FixedPoint.toFixed(15), FixedPoint.toFixed(80)},
        {FixedPoint.toFixed(15), FixedPoint.toFixed(20)},
        {FixedPoint.toFixed(10), FixedPoint.toFixed(20)}
    };

    /**
     * Every entry is negative: the second column is -20.0 (-81920) in all rows, the first is -5.0
     * in rows 0 and 1 and -15.0 in rows 2 to 4.
     */
    public static final int[][] offsetRanges = {
        {-FixedPoint.toFixed(5), -FixedPoint.toFixed(20)},
        {-FixedPoint.toFixed(5), -FixedPoint.toFixed(20)},
        {-FixedPoint.toFixed(15), -FixedPoint.toFixed(20)},
        {-FixedPoint.toFixed(15), -FixedPoint.toFixed(20)},
        {-FixedPoint.toFixed(15), -FixedPoint.toFixed(20)}
    };

    /**
     * Plain integers, not fixed point, unlike the three range tables above.
     */
    public static final int[] baseHeights = {-60, -60, -65, -60, -60};

    /**
     * Plain integers, strictly increasing from 7 to 58.
     */
    public static final int[] thresholds = {7, 16, 35, 48, 58};

    public static final int[] phases = {0, 0, 1, 1};

    /**
     * These final fields have no initializer, so the static block must assign each exactly once or
     * the class does not compile.
     */
    public static final int[] hitFrames;
    public static final int[] jumpFrames;
    public static final int[] fallFrames;
    public static final int[] runFrames;
    public static final int[] attackFrames;
    public static final int[] stunFrames;
    public static final int[] deathFrames;
    public static final int[] crouchFrames;
    public static final int[] shootFrames;
    public static final int[] reloadFrames;
    public static final int[] guardFrames;
    public static final int[] turnFrames;
    public static final int[] climbFrames;
    public static final int[] spinFrames;
    public static final int[] dashFrames;
    public static final int[] landFrames;
    public static final int[] wallFrames;
    public static final int[] swimFrames;
    public static final int[] throwFrames;
    public static final int[] flyFrames;
    public static final int[] diveFrames;
    public static final int[] pauseFrames;
    public static final int[] victoryFrames;

    /**
     * Several of these byte tables share the packed count-and-lengths layout explained at
     * dropCycle; check whether the first byte matches the lengths that follow before reading one
     * as a plain list.
     */
    public static final byte[] walkCycle;
    public static final byte[] kickCycle;
    public static final byte[] punchCycle;
    public static final byte[] guardCycle;
    public static final byte[] bounceCycle;

    public static final byte[] shotCycle;
    public static final byte[] burstCycle;
    public static final byte[] rollCycle;

    public static final byte[] sparkCycle;
    public static final byte[] glowCycle;
    public static final byte[] blinkCycle;

    public static final byte[] tiltCycle;
    public static final byte[] spinCycle;

    public static final byte[] wobbleCycle;
    public static final byte[] flickerCycle;
    public static final byte[] shakeCycle;
    public static final byte[] idleCycle;

    public static final byte[] wiggleCycle;
    public static final byte[] pulseCycle;

    public static final byte[] smokeCycle;

    public static final byte[] sinkCycle;
    public static final byte[] debrisCycle;
    public static final byte[] tremorCycle;

    public static final byte[] dropCycle;
    public static final byte[] riseCycle;

    public static final byte[] hopCycle;

    public static final byte[] wingCycle;

    public static final byte[] retreatCycle;
    public static final byte[] advanceCycle;
    public static final byte[] standCycle;
    public static final byte[] exitCycle;
    public static final byte[] enterCycle;

    public static final byte[] shieldCycle;

    public static final byte[] cloakCycle;
    public static final byte[] fadeCycle;
    public static final byte[] trailCycle;

    public static final byte[] sirenCycle;

    public static final byte[] beamCycle;
    public static final byte[] cannonCycle;

    public static final byte[] missileCycle;

    public static final byte[] shellCycle;

    public static final byte[] orbitCycle;

    public static final byte[] drainFrames;
    public static final byte[] podFrames;
    public static final byte[][] bodyFrames;
    public static final byte[] spawnPointFrames;
    public static final byte[] openFrames;
    public static final byte[] closeFrames;
    public static final byte[] headFrames;
    public static final byte[] aimFrames;

    public static final byte[][] stepTable;

    public static final byte[][] directionTable;

    static {
        int[] lengths = {2, 2, 3, 3};
        hitFrames = new int[]{0x4, 0x5, 0x6, 0x7, 0x8};
        // Four-entry tables like this one repeat each value twice, {14, 14, 19, 19}, so indices 0
        // and 1 give the same frame, as do 2 and 3.
        jumpFrames = new int[]{0xe, 0xe, 0x13, 0x13};
        fallFrames = new int[]{0x18, 0x18, 0x1d, 0x1d};
        // Entries step by five, 34 up to 54, and attackFrames carries the same spacing on at 59,
        // 64, 69; swimFrames and throwFrames step by three instead.
        runFrames = new int[]{0x22, 0x27, 0x2c, 0x31, 0x36};
        attackFrames = new int[]{0x3b, 0x40, 0x45};
        stunFrames = new int[]{0x9, 0x9, 0x9, 0x9};
        deathFrames = new int[]{0x4d, 0x4d, 0x4e, 0x4e};
        crouchFrames = new int[]{0x4a, 0x4a, 0x4b, 0x4b};
        shootFrames = new int[]{0x54, 0x55, 0x56};
        reloadFrames = new int[]{0x4f, 0x50, 0x51, 0x52, 0x53};
        guardFrames = new int[]{0x57, 0x58, 0x59};
        turnFrames = new int[]{0x5a, 0x5a, 0x5b, 0x5b};
        climbFrames = new int[]{0x5c, 0x5d, 0x5e, 0x5f, 0x60};
        spinFrames = new int[]{0x61, 0x62, 0x63};
        dashFrames = new int[]{0x64, 0x64, 0x67, 0x67};
        landFrames = new int[]{0x6a, 0x6a, 0x6a, 0x6a};
        wallFrames = new int[]{0x6d, 0x6d, 0x6d, 0x6d};
        swimFrames = new int[]{0x70, 0x73, 0x76};
        throwFrames = new int[]{0x79, 0x7c, 0x7f, 0x82, 0x85};
        flyFrames = new int[]{0x8b, 0x8b, 0x88, 0x88};
        diveFrames = new int[]{0x8e, 0x8e, 0x91, 0x91};
        pauseFrames = new int[]{0x94, 0x95};
        // Seven entries: three of frame 150, then four of frame 151.
        victoryFrames = new int[]{0x96, 0x96, 0x96, 0x97, 0x97, 0x97, 0x97};

        walkCycle = new byte[]{0, 1, 2};
        kickCycle = new byte[]{3, 3, 4, 4, 5, 5};
        punchCycle = new byte[]{6, 6, 6, 7, 7, 8, 8, 8};
        guardCycle = new byte[]{9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14};
        // Packed layout: 4 sequences, each 1 frame long, holding frames 4, 18, 4 and 4.
        bounceCycle = new byte[]{4, 1, 1, 1, 1, 4, 0x12, 4, 4};

        // Packed layout: 4 sequences of 4 frames, each 0, 1, 2, 3, so 5 header bytes plus 16
        // frames make 21 entries.
        shotCycle = new byte[]{4, 4, 4, 4, 4, 0x0, 0x1, 0x2, 0x3, 0x0, 0x1, 0x2, 0x3, 0x0, 0x1, 0x2, 0x3, 0x0, 0x1, 0x2, 0x3};
        // Packed like shotCycle: sequences {12, 12, 11, 11} twice, then {0, 6, 0, 6} and {0, 4, 0,
        // 4}.
        burstCycle = new byte[]{4, 4, 4, 4, 4, 0xc, 0xc, 0xb, 0xb, 0xc, 0xc, 0xb, 0xb, 0x0, 0x6, 0x0, 0x6, 0x0, 0x4, 0x0, 0x4};
        rollCycle = new byte[]{8, 8, 9, 9};

        sparkCycle = new byte[]{0x12, 0x12, 0x12, 0x12};
        glowCycle = new byte[]{0x12, 0x12, 0x12, 0x12};
        // Its first byte is 5 but only four bytes follow, too few for a five-length header, so it
        // does not fit the packed layout.
        blinkCycle = new byte[]{5, 5, 10, 10, 10};

        tiltCycle = new byte[]{6, 6, 7, 7};
        spinCycle = new byte[]{0, 1, 2, 3};

        wobbleCycle = new byte[]{5, 5, 9, 9, 9, 10, 10, 10};
        // Packed layout: 5 sequences with lengths 1, 1, 3, 3, 3 (11 frames), which gives {0}, {0},
        // {4, 4, 4}, {0, 0, 0} and {0, 0, 0}.
        flickerCycle = new byte[]{5, 1, 1, 3, 3, 3, 0, 0, 4, 4, 4, 0, 0, 0, 0, 0, 0};
        shakeCycle = new byte[]{2, 3, 4};
        idleCycle = new byte[]{0};

        wiggleCycle = new byte[]{0, 1, 2, 3};
        pulseCycle = new byte[]{4, 5, 6};

        smokeCycle = new byte[]{7, 8, 9, 10, 11, 12, 13, 14};
        sinkCycle = new byte[]{0, 1};
        debrisCycle = new byte[]{40, 41, 42, 43, 44, 45, 46, 47};
        tremorCycle = new byte[]{2, 3, 4, 5};

        // Packed layout: byte 0 is the sequence count n, the next n bytes are the length of each
        // sequence, and the frames follow back to back. Here n = 5 and every length is 1, so
        // sequence k is the single frame 6 + k, from 6 up to 10.
        dropCycle = new byte[]{5, 1, 1, 1, 1, 1, 6, 7, 8, 9, 10};
        // Same layout as dropCycle: five one-frame sequences holding 11, 13, 13, 13 and 15.
        riseCycle = new byte[]{5, 1, 1, 1, 1, 1, 11, 13, 13, 13, 15};

        // Packed layout: 3 sequences of 4 frames, {18, 16, 20, 21}, {17, 16, 20, 21} and {19, 16,
        // 20, 21}, differing only in their first frame.
        hopCycle = new byte[]{3, 4, 4, 4, 18, 16, 20, 21, 17, 16, 20, 21, 19, 16, 20, 21};

        // Packed layout: 3 sequences of 2 frames, {51, 50}, {30, 29} and {53, 52}.
        wingCycle = new byte[]{3, 2, 2, 2, 51, 50, 30, 29, 53, 52};

        retreatCycle = new byte[]{22, 23, 23, 23, 24};
        advanceCycle = new byte[]{26, 27, 28};
        standCycle = new byte[]{26};
        exitCycle = new byte[]{26, 27};
        enterCycle = new byte[]{28};

        shieldCycle = new byte[]{31, 32};

        cloakCycle = new byte[]{36, 39};
        fadeCycle = new byte[]{48, 49};
        trailCycle = new byte[]{26, 27, 28};

        sirenCycle = new byte[]{54, 57};

        beamCycle = new byte[]{68, 69};
        cannonCycle = new byte[]{104, 105, 106};

        missileCycle = new byte[]{16, 22, 23, 24, 21, 21};

        shellCycle = new byte[]{0, 1, 2, 3};
        orbitCycle = new byte[]{0, 0, 1, 1, 2, 2};

        // Looping ufo (sheet 27) frames of the kind-16 drain part.
        drainFrames = new byte[]{0, 1, 2, 1};
        // Looping alienboss (sheet 28) frames of the kind-23 pod.
        podFrames = new byte[]{0, 0, 1, 1};
        // Rows of boss_bay (sheet 29) frames for the kind-24 body; row 0 plays once at spawn.
        bodyFrames = new byte[][]{{0, 1, 2, 3}};
        // Prisoner (sheet 10) loops: tied up (state 0), waiting to be touched (2), walking off (3).
        spawnPointFrames = new byte[]{0, 0, 1, 1, 2, 2};
        openFrames = new byte[]{6, 6, 7, 7};
        closeFrames = new byte[]{8, 9, 10, 11};
        // Soldier (sheet 8) frames of the bomber's eye, one sequence per direction 0..4 in the
        // count-and-lengths layout of dropCycle: headFrames rests on one frame, aimFrames holds it
        // for two ticks.
        headFrames = new byte[]{5, 1, 1, 1, 1, 1, 19, 20, 21, 22, 23};
        // With five lengths of 2, the frames start at byte 6 and direction d begins at 6 + 2d; for
        // d = 2 that is bytes 10 and 11, giving {20, 20}.
        aimFrames = new byte[]{5, 2, 2, 2, 2, 2, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23};

        // 28 rows: rows 7 to 13 hold -1, the others count 0 to 19 in order around that block, and
        // only the last row has four entries, {20, 20, 21, 21}.
        stepTable = new byte[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20, 20, 21, 21}};
        // Every value lies in 0..4, the index range of the five-entry direction tables; rows 1 and
        // 2 sweep 0 to 2 and back, row 4 covers the full range, and rows 0, 3 and 5 hold a single
        // value.
        directionTable = new byte[][]{{0}, {0, 1, 2}, {2, 1, 0}, {2}, {0, 1, 2, 3, 4}, {4}};
    }
}
