/*
 * Blends two ARGB colors for an int-array animation: alpha moves linearly with the fraction, while
 * red, green and blue are raised to the power 2.2, mixed, and brought back with the 1/2.2 power.
 * Only the first array entry is blended; the second is copied from the end value.
 */
package app.calendar;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator<int[]> {

    /**
     * Returns the shared instance; the evaluator holds no state, so one instance can serve every
     * animator.
     */
    public static GammaColorEvaluator getInstance() {
        return GET_INSTANCE;
    }

    public static final GammaColorEvaluator GET_INSTANCE = new GammaColorEvaluator();


    @Override
    public int[] evaluate(float fraction, int[] startValue, int[] endValue) {
        // Shifts followed by 0xff masks keep each channel in 0-255 even when the int is negative.
        int startA = (startValue[0] >> 24) & 0xff;
        int startR = (startValue[0] >> 16) & 0xff;
        int startG = (startValue[0] >> 8) & 0xff;
        int startB = startValue[0] & 0xff;

        int endA = (endValue[0] >> 24) & 0xff;
        int endR = (endValue[0] >> 16) & 0xff;
        int endG = (endValue[0] >> 8) & 0xff;
        int endB = endValue[0] & 0xff;

        // alpha is interpolated linearly, the color channels in linear (gamma 2.2) space
        int[] resultInt = new int[2];
        // Example, red going from 0 to 255 at fraction 0.5: 0 + 0.5 × (1 − 0) = 0.5, then
        // 0.5^(1/2.2) ≈ 0.73, times 255 rounds to 186 instead of the 128 a linear mix gives.
        resultInt[0] = (Math.round((startA / 255.0f + (endA / 255.0f - startA / 255.0f) * fraction) * 255.0f) << 24) | (Math.round((float) Math.pow((float) Math.pow(startR / 255.0f, 2.2) + fraction * ((float) Math.pow(endR / 255.0f, 2.2) - (float) Math.pow(startR / 255.0f, 2.2)), 1.0 / 2.2) * 255.0f) << 16) | (Math.round((float) Math.pow((float) Math.pow(startG / 255.0f, 2.2) + fraction * ((float) Math.pow(endG / 255.0f, 2.2) - (float) Math.pow(startG / 255.0f, 2.2)), 1.0 / 2.2) * 255.0f) << 8) | (Math.round((float) Math.pow((float) Math.pow(startB / 255.0f, 2.2) + fraction * ((float) Math.pow(endB / 255.0f, 2.2) - (float) Math.pow(startB / 255.0f, 2.2)), 1.0 / 2.2) * 255.0f));
        resultInt[1] = endValue[1];
        return resultInt;
    }
}
