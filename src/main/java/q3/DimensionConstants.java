/*
 * Static grid settings that the picture lists read. init must run before any list uses WIDTH or
 * HEIGHT, which stay 0 until then.
 */
package q3;

import android.content.Context;

import app.util.AppUtils;

/**
 * Grid sizes shared by the picture lists, worked out once from the screen in init.
 */
public class DimensionConstants {

    /**
     * Columns of the picture grids: three when AppUtils.isDisabled is true, otherwise two.
     */
    public static int SPAN_COUNT = 2;

    /**
     * Rows read from the database for one page of a list.
     */
    public static int PAGE_SIZE = 20;

    /**
     * Side of one square grid cell in px: the screen width less SPAN_COUNT + 1 gutters of 12dp,
     * split by SPAN_COUNT. Pictures and thumbnails are loaded at this size, so every list showing
     * the same picture hits the same cached image. Example: 1080 px at density 3 with two columns
     * gives (1080 - 108) / 2 = 486.
     */
    public static int WIDTH;
    public static int HEIGHT;

    /**
     * Set by the colouring screen when a theme picture was painted; ThemeActivity saves the theme
     * to the user's works once and clears it.
     */
    public static boolean needRefresh;

    public static void init(Context context) {
        // SPAN_COUNT is set first because the width formula below divides by it.
        SPAN_COUNT = AppUtils.isDisabled(context) ? 3 : 2;
        // With three columns, the same 1080 px screen at density 3 gives (1080 - 4 * 36) / 3 =
        // 312.
        WIDTH = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 12.0F) * (SPAN_COUNT + 1)) / SPAN_COUNT;
        // Cells are square; HEIGHT is only copied here and is not updated if WIDTH changes later.
        HEIGHT = WIDTH;
    }
}
