/*
 * Holds a parsed template's geometry and palette for the painting views. Each setter reads the
 * earlier values once, at copy time. So the view box must be set before any shape list, because
 * adopt shifts paths by its origin. setBlockCounts must come before setBlockEntries, and
 * setOpacity before setShadowItems. Block shapes get their ids and labels when set, decoration
 * colours get their alpha scaled, and release empties the paths of all three lists.
 */
package t4;

import android.graphics.Color;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed template: its view box, the block shapes to paint (grouped into numbered palette
 * entries by fill colour or pattern), the line shapes drawn on top in black and the decoration
 * shapes drawn on top in their own colour. SvgParser fills it and then empties its own lists, so
 * every setter keeps a copy.
 */
public class PaintColorList {
    // Entries grouped by pattern have no fill colour of their own.
    private static final int PATTERN_COLOR = Color.parseColor("#bbbbbb");

    /**
     * The origin is only read by adopt; width and height are only handed back by getWidth and
     * getHeight.
     */
    private int viewBoxX;
    private int viewBoxY;
    private int viewBoxWidth;
    private int viewBoxHeight;
    /**
     * Starts at 1, so decoration colours keep their alpha unless a group opacity is set before
     * setShadowItems.
     */
    private float opacity = 1.0F;
    private boolean isTheme;
    /**
     * Keyed by palette number (circleId), holding how many block shapes carry it; read only when
     * setBlockEntries runs.
     */
    private HashMap<Integer, Integer> blockCounts = new HashMap<>();
    private ArrayList<BlockEntry> blockEntries = new ArrayList<>();
    private List<ShapeItem> blockItems = new ArrayList<>();
    private List<ShapeItem> lineItems = new ArrayList<>();
    private List<ShapeItem> shadowItems = new ArrayList<>();

    public void setViewBoxX(int viewBoxX) {
        this.viewBoxX = viewBoxX;
    }

    public void setViewBoxY(int viewBoxY) {
        this.viewBoxY = viewBoxY;
    }

    public void setViewBoxWidth(int viewBoxWidth) {
        this.viewBoxWidth = viewBoxWidth;
    }

    public void setViewBoxHeight(int viewBoxHeight) {
        this.viewBoxHeight = viewBoxHeight;
    }

    public int getWidth() {
        return viewBoxWidth;
    }

    public int getHeight() {
        return viewBoxHeight;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Templates whose names start with "t" come as a zip with a texture: painted shapes show the
     * texture instead of their colour, and shapes may be grouped by pattern.
     */
    public void setIsTheme(boolean isTheme) {
        this.isTheme = isTheme;
    }

    /**
     * Both this and isNewLayer answer with the theme flag, so they can never differ.
     */
    public boolean isColorTexture() {
        return isTheme;
    }

    public boolean isNewLayer() {
        return isTheme;
    }

    public void setBlockCounts(HashMap<Integer, Integer> blockCounts) {
        this.blockCounts = new HashMap<>(blockCounts);
    }

    /**
     * Each entry's total is its number of block shapes, so setBlockCounts comes first.
     */
    public void setBlockEntries(ArrayList<BlockEntry> blockEntries) {
        this.blockEntries = new ArrayList<>(blockEntries);
        for (BlockEntry entry : this.blockEntries) {
            // A palette number missing from the counts gives a total of 0; totalCount is written
            // directly because BlockEntry is nested here.
            Integer count = blockCounts.get(entry.getCircleId());
            entry.totalCount = count == null ? 0 : count;
        }
    }

    public ArrayList<BlockEntry> getBlockEntries() {
        return blockEntries;
    }

    /**
     * Ids follow list order, so saved progress (a list of ids) indexes getPaths().
     */
    public void setBlockItems(List<ShapeItem> items) {
        blockItems = adopt(items);
        // computeLabel runs after adopt has shifted the path, so labels are placed in
        // view-box-relative coordinates.
        for (int i = 0; i < blockItems.size(); i++) {
            blockItems.get(i).setId(i);
            blockItems.get(i).computeLabel();
        }
    }

    public void setLineItems(List<ShapeItem> items) {
        lineItems = adopt(items);
    }

    /**
     * The group opacity is applied to the decoration colours.
     */
    public void setShadowItems(List<ShapeItem> items) {
        shadowItems = adopt(items);
        for (ShapeItem item : shadowItems) {
            // Opacity is clamped to 0..1 first, so 1.5 acts as 1. Example: alpha 200 with opacity
            // 0.5 gives round(100.0) = 100.
            int alpha = Math.round(Color.alpha(item.getColor()) * Math.max(0F, Math.min(1F, opacity)));
            // Keeps the RGB bits and replaces the top byte, so an alpha of 128 or more makes the
            // int negative, as ARGB ints do.
            item.setColor((item.getColor() & 0x00FFFFFF) | (alpha << 24));
        }
    }

    public List<ShapeItem> getPaths() {
        return blockItems;
    }

    public List<ShapeItem> getOverlayPaths() {
        return lineItems;
    }

    public List<ShapeItem> getPaintLayers() {
        return shadowItems;
    }

    /**
     * Moves the shapes so the view box starts at 0,0, which is where the views draw from.
     */
    private List<ShapeItem> adopt(List<ShapeItem> items) {
        List<ShapeItem> copy = new ArrayList<>(items);
        // A zero origin skips the matrix. Otherwise each path is transformed in place, so the
        // ShapeItems the caller still holds move as well. Example: origin 10,20 moves a point at
        // 15,25 to 5,5.
        if (viewBoxX != 0 || viewBoxY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-viewBoxX, -viewBoxY);
            for (ShapeItem item : copy) {
                item.getPath().transform(matrix);
            }
        }
        return copy;
    }

    public void release() {
        // One combined list so every shape of the three lists is released in a single pass.
        List<ShapeItem> all = new ArrayList<>(blockItems);
        all.addAll(lineItems);
        all.addAll(shadowItems);
        for (ShapeItem item : all) {
            item.release();
        }
    }

    /**
     * One palette entry. circleId is its 1-based number, the one shown on its shapes.
     */
    public static class BlockEntry {
        public int position;
        private final int circleId;
        private final int circleColor;
        /**
         * Filled by setBlockEntries from blockCounts; paintCount only changes through
         * setPaintCount.
         */
        private int totalCount;
        private int paintCount;
        private boolean gift;

        /**
         * Entries made from a pattern all share PATTERN_COLOR as their swatch; the name only
         * selects this constructor.
         */
        public BlockEntry(String patternName, int circleId) {
            this.circleId = circleId;
            this.circleColor = PATTERN_COLOR;
        }

        public BlockEntry(int color, int circleId) {
            this.circleId = circleId;
            this.circleColor = color;
        }

        public int getCircleId() {
            return circleId;
        }

        public int getCircleColor() {
            return circleColor;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getPaintCount() {
            return paintCount;
        }

        public void setPaintCount(int paintCount) {
            this.paintCount = paintCount;
        }

        public boolean isGift() {
            return gift;
        }

        public void setGift(boolean gift) {
            this.gift = gift;
        }
    }
}
