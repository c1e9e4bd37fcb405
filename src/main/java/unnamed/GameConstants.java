package unnamed;

/**
 * Shared static tables and flags. StageData extends this class, so these are initialized before
 * its tables.
 */
public class GameConstants {

    public static final byte[] startingLives = {0x9, 0x5, 0x3};

    public static final byte[] fireDelays = {0x4, 0x5, 0x6, 0x8, 0x1, 0x1, 0x0, 0x0, 0x8};

    public static final byte[] enemyTypes = {0x1, 0x2, 0x3, 0x2, 0x3, 0x2, 0x0, 0x0, 0x4, 0x2, 0x1, 0x3, 0x2, 0x3, 0x3, 0x3, 0x3, 0x5, 0x1, 0x4, 0x3, 0x2, 0xa, 0x1, 0x3, 0x2, 0x2, 0x2, 0xf, 0xa, 0xa, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x14, 0x5, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1};

    /* Half the viewport width in fixed-point. */
    public static final int halfWidth = FixedPoint.toFixed(10);
    /* Half the viewport height in fixed-point. */
    public static final int halfHeight = FixedPoint.toFixed(10);

    /**
     * toFixed shifts left 12 bits and keeps the sign: toFixed(-3) = -12288.
     */
    public static final int gravity = FixedPoint.toFixed(-3);
    public static final int jumpForce = FixedPoint.toFixed(-6);
    public static final int fallSpeed = FixedPoint.toFixed(-7);
    public static final int moveSpeed = FixedPoint.toFixed(12);
    public static final int jumpSpeed = FixedPoint.toFixed(15);
    public static final int runSpeed = FixedPoint.toFixed(15);
    /* Horizontal speed per tick of the bobbing kind-21 unit; negative drifts it left. */
    public static final int driftSpeed = -FixedPoint.toFixed(2);
    /* Speed per tick of the hover enemy's shot on each axis, scaled by facing -1, 0 or 1. */
    public static final int shotSpeedX = FixedPoint.toFixed(5);
    public static final int shotSpeedY = FixedPoint.toFixed(5);

    public static final byte[] directionDeltas = {-0x1, 0x0, 0x1};

    public static final int[] rewardScores = {0x64, 0x50, 0x3c};

    /* Starting health (low 8 bits of stateTime) by spawnActor kind 0..26; 0 for kinds that never read it. */
    public static final int[] startingHealth = {3, 3, 3, 3, 0, 20, 20, 20, 0, 0, 0, 0, 3, 3, 6, 10, 10, 1, 0, 0, 0, 0, 0, 100, 0, 150, 200};

    /* Maximum energy by difficulty 0..2. */
    public static final int[] energyTable = {120, 100, 90};

    /**
     * 32 entries, all 100 except index 27, which is 2000.
     */
    public static final int[] pointValues = {
        100, 100, 100, 100, 100, 100, 100, 100,
        100, 100, 100, 100, 100, 100, 100, 100,
        100, 100, 100, 100, 100, 100, 100, 100,
        100, 100, 100, 2000, 100, 100, 100, 100
    };

    public static final int[] ammoLimits = {0x1f4, 0x4b, 0x4b, 0x1f4, 0x1f4, 0x19};

    /**
     * Same six-entry layout as ammoLimits. Each entry is two fifths of the limit at the same
     * index, e.g. 500 to 200, 25 to 10.
     */
    public static final int[] ammoPickups = {0xc8, 0x1e, 0x1e, 0xc8, 0xc8, 0xa};

    /* Looping slugtank (sheet 5) tread frames for spawnActor kind 7. */
    public static final byte[] treadFrames = {0, 2, 4, 6};

    public static final int[] unlockFlags = {0x1, 0x1, 0x6, 0x6, 0x4, 0xa, 0xa, 0xf, 0x1e, 0x23, 0xa, 0xa, 0x1, 0x1, 0x5, 0x2, 0xa, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0xfa, 0x1, 1704352100, -1567630934, 0x1, 0x1, 0x1};

    static {
        int[] offsets = {-0x4b, -0x4b, -0x50, -0x4b, -0x4b};
        int[] thresholds = {0x8, 0x17, 0x2d, 0x3e, 0x4d};
        byte[] seq0to7 = {0, 1, 2, 3, 4, 5, 6, 7};
        byte[][] paths = {{0}, {0, 1, 2, 3}, {3, 2, 1, 0}, {3}, {0, 1, 2, 3, 4, 5, 6}, {6}};
        byte[] pairs = {0, 0, 1, 1, 2, 2, 3, 3};
    }

    public static final byte[] colorIndices = {0x0, 0x1, 0x2, 0x3, 0x4};
    public static final int[] distances = {0x3e8, 0x5dc, 0x7d0};
    public static final int[] dropRates = {0xa, 0xa, 0xa, 0xa, 0xa, 0x96, 0x64, 0x96, 0x0, 0x0, 0x32, 0x0, 0xa, 0x0, 0xa, 0x64, 0xa, 0xa, 0x0, 0x0, 0x0, 0x0, 0x0, 0x1f4, 0x0, 0x64, 0xc8};

    public static final byte[] levelCounts = {0x5, 0x4, 0x2};

    /**
     * Plain mutable statics, not final, shared by every user of the class.
     */
    public static boolean isDebug = false;
    public static boolean isMuted = false;
    public static boolean isPaused = false;
    public static boolean rotationEnabled = false;
}
