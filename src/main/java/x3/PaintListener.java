package x3;

import android.graphics.PointF;

/**
 * What PathViewPro tells its screen about the painting.
 */
public interface PaintListener {
    /**
     * A shape of this palette number was filled.
     */
    void onPainted(int number);

    /**
     * The bottom-right corner of the fitted picture, in view pixels; sent only for audio pictures.
     */
    void onPointChanged(PointF point);

    /**
     * paintAll filled every remaining shape.
     */
    void onAllPainted();

    /**
     * A long press landed on an unpainted shape of another palette number.
     */
    void onLongPressSelect(int number);
}
