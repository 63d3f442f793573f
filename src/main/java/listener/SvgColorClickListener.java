/*
 * Two callbacks; which of them fires tells a tap from a long press.
 */
package listener;

/**
 * Tap and long press on a palette colour, each reported with the colour's circle id.
 */
public interface SvgColorClickListener {
    void onColorClick(int circleId);

    void onColorLongClick(int circleId);
}
