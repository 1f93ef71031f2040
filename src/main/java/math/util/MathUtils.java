package math.util;

public abstract class MathUtils {
    // Counts how often 1 can be doubled while it does not exceed f
    public static int log2Ceil(float f) {
        int i2 = 0;
        // f = 8 gives 4 (1, 2, 4, 8), f = 5 gives 3, and any f below 1 gives 0.
        for (int i = 1; !(i > f); i = i * 2) {
            i2++;
        }
        return i2;
    }
}
