package unnamed;

public final class FixedPoint {


    /**
     * Returns the integral part of a fixed-point value, discarding fraction bits. Right shift by 12.
     * @param value the fixed-point value
     * @return integral part of value
     */
    public static int toInt(int value) {

        return value >> 12;
    }

    /**
     * Converts an integer to fixed-point (shifted left 12 bits). E.g., 3 becomes 12288 (3.0).
     * @param value integer to convert
     * @return fixed-point representation (0 if value is 0)
     */
    public static int toFixed(int value) {
        return (value == 0) ? 0 : (value << 12);
    }

    /**
     * Converts a count of thousandths to fixed-point (value / 1000).
     * @param offset integer count to convert
     * @return fixed-point representation
     */
    public static int milliToFixed(int offset) {
        return div(16777216 / (1 << (24 - 12)) * offset, 4096000);
    }

    /**
     * Parses a string representation into fixed-point. E.g., parse("10.0") = 40960.
     * Only the first four fraction digits are used.
     * @param text fixed point value to parse (e.g., "10.0")
     * @return fixed-point representation
     */
    private static int parseFixed(String text) {
        if (text == null) {
            return 0;
        }
        int start = 0;
        if (text.charAt(0) == '-') {
            start = 1;
        }
        int dot = -1;
        for (int index = 0; index < text.length() && text.charAt(index) != '\u0000' && dot == -1; index++) {
            if (text.charAt(index) == '.') {
                dot = index;
            }
        }
        if (dot == -1) {
            return toFixed(Integer.parseInt(text));
        }
        String whole = text.substring(start, dot);
        String fraction;
        if ((fraction = new StringBuffer().append(text.substring(dot + 1, text.length())).append("0000").toString()).length() > 4) {
            fraction = fraction.substring(0, 4);
        }
        int wholeValue = Integer.parseInt(whole);
        int fractionValue = Integer.parseInt(fraction);
        int result = toFixed(wholeValue) + toFixed(fractionValue) / 10000;
        if (start == 1) {
            return -result;
        }
        return result;
    }

    /**
     * Multiplies two fixed-point values using signed 64-bit intermediate arithmetic.
     * Computes (a * b) >> 12 by casting to long then shifting down by 12 bits.
     *
     * @param a the first fixed-point value (can be negative)
     * @param b the second fixed-point value (can be negative)
     * @return the product as a fixed-point value
     */
    public static int mul(int a, int b) {
        long a1;
        return (int) ((a1 = (long) a * (long) b) >> 12);
    }

    private static int div(int numerator, int denominator) {
        int negationFlag = 0;
        if (denominator == 4096) {
            return numerator;
        } else if ((denominator & 4095) == 0) {
            return numerator / (denominator >> 12);
        } else {
            if (numerator < 0) {
                numerator = -numerator;
                negationFlag = 1;
            }

            if (denominator < 0) {
                int denominatorNegated = -denominator;
                denominator = denominatorNegated;
                negationFlag = negationFlag == 0 ? 1 : 0;
            }

            // Large numerators are pre-scaled down to keep the shifted value within int range
            int midHigh = 0;

            if (numerator > 413695) {
                midHigh = 3;
            }

            if (numerator > 4100095) {
                midHigh = 4;
            }

            if (numerator > 8257535) {
                midHigh = 6;
            }

            if (numerator > 32833535) {
                midHigh = 8;
            }

            if (numerator > 132120575) {
                midHigh = 10;
            }

            if (midHigh > 0) {
                int scaleFactor = 1 << midHigh;

                numerator += scaleFactor;
                denominator += scaleFactor;
            }

            int result = 1;
            if ((denominator >> midHigh) != 0) {
                numerator <<= 12 - midHigh;
                denominator >>= midHigh;
                result = numerator / denominator;
            }

            if (negationFlag != 0) {
                result = -result;
            }

            return result;
        }
    }

    static {
        parseFixed("0.5");
        parseFixed("0.70");
    }

    /**
     * Sine values for 0-90 degrees in one-degree steps as fixed-point values.
     */
    private static final int[] sineTable =
            {0, 71, 142, 214, 285, 356, 428, 498, 569, 640, 711, 781, 851, 921, 990, 1060,
            1128, 1197, 1265, 1333, 1400, 1467, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
            2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793,
            2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434,
            3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3848, 3872,
            3895, 3917, 3937, 3956, 3973, 3990, 4006, 4020, 4033, 4045, 4055, 4065, 4073, 4080,
            4085, 4090, 4093, 4095, 4096
            };

    private static int lookupInterpolated(int angle, boolean useInterpolation) {
        int index = toInt(angle);
        boolean isNegative = angle < 0;
        int value = tableValue(index);
        if (useInterpolation) {
            int nextIndex = isNegative ? index - 1 : index + 1;
            int nextValue = tableValue(nextIndex);
            value += mul(nextValue - value, angle - toFixed(index));
        }
        return value;
    }

    /**
     * Returns the sine table entry, clamping out-of-bounds accesses to table edges.
     */
    private static int tableValue(int index) {
        if (index < 0) {
            return sineTable[0];
        } else if (index >= sineTable.length) {
            return sineTable[sineTable.length - 1];
        }
        return sineTable[index];
    }

    /**
     * Returns cos(angle) as 12-bit fixed-point by calling sin(angle + 0x5a000, interpolate).
     * @param angle angle in fixed-point degrees
     * @param isInterpolated interpolate result
     * @return cos value in range [-4096, 4096]
     */
    public static int cos(int angle, boolean isInterpolated) {
        return sin(angle + 0x5a000, isInterpolated);
    }

    /**
     * Returns sin(angle) as 12-bit fixed-point using quadrant reflection and table lookup.
     * <p>Angle is in fixed-point degrees (0x168000 = 360deg). Reflects to the first quadrant using
     * sin(x) = sin(180-x) and sin(x) = -sin(x-180) = -sin(360-x).</p>
     *
     * @param degree angle in fixed-point degrees (0x168000 = 360deg)
     * @param isInterpolated if true, linearly interpolates between adjacent table entries
     * @return sin value in range [-4096, 4096]
     */
    public static int sin(int degree, boolean isInterpolated) {
        if (degree < 0x0) {
            degree += 0x168000;
        } else if (degree >= 0x168000) {
            degree -= 0x168000;
        }

        if (degree <= 0x5a000) {
            return lookupInterpolated(degree, isInterpolated);
        } else if (degree <= 0xb4000) {
            return lookupInterpolated(0x5a000 + 0x5a000 - degree, isInterpolated);
        } else if (degree <= 0x10e000) {
            return -lookupInterpolated(degree - 0xb4000, isInterpolated);
        } else {
            return -lookupInterpolated(0x5a000 + 0x10e000 - degree, isInterpolated);
        }
    }

}
