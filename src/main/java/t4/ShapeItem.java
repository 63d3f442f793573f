/*
 * Carries one shape's geometry and painting state between the parser, PaintColorList and the
 * views. setPath, setPoints, setCircle and setRect each replace the previous path. PaintColorList
 * then assigns the id and calls computeLabel, which fills the label fields. Views set the scaled
 * path, bounds and region and switch painted and animating. release drops the view data and
 * empties the path.
 */
package t4;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * One shape of a template. Its id is its index among the picture's block shapes and its number
 * is the 1-based palette entry it belongs to. path is in the svg's own coordinates; scaledPath,
 * bounds and region are in the view's working map. The label (the number drawn on the shape) is
 * kept at ten times the svg coordinates, as PathViewPro reads it.
 */
public class ShapeItem {
    // A cell grid this wide is searched for the largest square inside the shape.
    private static final int LABEL_GRID = 32;

    private Path path = new Path();
    private Path scaledPath;
    private int color = -1;
    private String patternName;
    private String blockId;
    /**
     * The palette number, returned by getNumber and printed as the label text.
     */
    private int blockIndex;
    private int id;
    private boolean painted;
    private boolean animating;
    private RectF bounds;
    private Region region;
    public boolean emptyRegion;

    private String label;
    private float labelSize;
    private RectF labelBounds;
    /**
     * Public and written only by computeLabel, in the same ten-times coordinates as the other
     * label fields.
     */
    public Rect labelRect;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * Until a scaled copy is set this hands out a copy of path, so callers can transform it in
     * place or into it.
     */
    public Path getScaledPath() {
        if (scaledPath == null) {
            // The copy is made once and kept, so later changes to path don't reach it until
            // setScaledPath or release replaces it.
            scaledPath = new Path(path);
        }
        return scaledPath;
    }

    public void setScaledPath(Path scaledPath) {
        this.scaledPath = scaledPath;
    }

    /**
     * "x1,y1 x2,y2 ..." becomes a closed polygon. An odd trailing number is dropped.
     */
    public void setPoints(String points) {
        // Example: " 0,0 10,0 10,10 " becomes moveTo 0,0, lineTo 10,0, lineTo 10,10 and close. A
        // value Float.parseFloat can't read throws NumberFormatException.
        String[] values = points.trim().split("[\\s,]+");
        path = new Path();
        for (int i = 0; i + 1 < values.length; i += 2) {
            float px = Float.parseFloat(values[i]);
            float py = Float.parseFloat(values[i + 1]);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
    }

    public void setCircle(float cx, float cy, float r) {
        path = new Path();
        path.addCircle(cx, cy, r, Path.Direction.CW);
    }

    public void setRect(float x, float y, float width, float height) {
        path = new Path();
        path.addRect(x, y, x + width, y + height, Path.Direction.CW);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public int getNumber() {
        return blockIndex;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public boolean isPainted() {
        return painted;
    }

    public void setPainted(boolean painted) {
        this.painted = painted;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * The number is hidden while the shape's fill is being revealed.
     */
    public boolean isLabelHidden() {
        return animating;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getLabel() {
        return label;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public RectF getLabelBounds() {
        return labelBounds;
    }

    /**
     * Places the number in the largest square that fits inside the shape, found on a grid over
     * its bounds; a shape with no whole cell inside gets the middle of its bounds. The text is
     * sized to the square and labelRect starts at its baseline, where PathViewPro draws.
     */
    void computeLabel() {
        RectF b = new RectF();
        path.computeBounds(b, true);
        float longSide = Math.max(b.width(), b.height());
        // A path with zero-size bounds keeps its label, label fields and labelRect null.
        if (longSide <= 0) {
            return;
        }
        // Example: 64 by 32 bounds give a cell of 2 and a grid of 32 columns by 16 rows.
        float cell = longSide / LABEL_GRID;
        int cols = Math.max(1, (int) Math.ceil(b.width() / cell));
        int rows = Math.max(1, (int) Math.ceil(b.height() / cell));
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-b.left, -b.top);
        // Moved to the origin and scaled into cell units, so each Region pixel is one grid cell.
        matrix.postScale(1 / cell, 1 / cell);
        Path gridPath = new Path();
        path.transform(matrix, gridPath);
        Region grid = new Region();
        grid.setPath(gridPath, new Region(0, 0, cols, rows));

        // sizes[r][c] is the side of the largest square of inside cells whose bottom-right cell is
        // r,c; cells outside stay 0.
        int[][] sizes = new int[rows][cols];
        int best = 0, bestRow = 0, bestCol = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // A cell counts as inside only when its Region pixel is set.
                if (!grid.contains(c, r)) {
                    continue;
                }
                int size = 1;
                if (r > 0 && c > 0) {
                    // Example: a 3 by 3 block of inside cells fills rows 1,1,1 / 1,2,2 / 1,2,3, so
                    // the best square is 3 at the bottom-right. Cells in the first row or column
                    // are capped at 1.
                    size += Math.min(sizes[r - 1][c], Math.min(sizes[r][c - 1], sizes[r - 1][c - 1]));
                }
                sizes[r][c] = size;
                // The strict comparison keeps the first of equal squares in row-by-row order.
                if (size > best) {
                    best = size;
                    bestRow = r;
                    bestCol = c;
                }
            }
        }
        float centerX, centerY, side;
        if (best > 0) {
            side = best * cell;
            // The square ends at the far edge of bestCol, so its centre lies half a side back.
            // Example: best 3 at column 5 with cell 2 and left 0 gives edge 12, side 6 and centre
            // 9.
            centerX = b.left + (bestCol + 1) * cell - side / 2;
            centerY = b.top + (bestRow + 1) * cell - side / 2;
        } else {
            side = Math.min(b.width(), b.height());
            centerX = b.centerX();
            centerY = b.centerY();
        }
        label = String.valueOf(blockIndex);
        // Digits are about 0.6 of the text size wide; the text fills at most 70% of the square.
        float textSize = Math.min(side * 0.7f, side * 0.9f / (0.6f * label.length()));
        float textWidth = 0.6f * label.length() * textSize;
        labelSize = textSize * 10;
        labelBounds = new RectF((centerX - side / 2) * 10, (centerY - side / 2) * 10,
                (centerX + side / 2) * 10, (centerY + side / 2) * 10);
        int left = Math.round((centerX - textWidth / 2) * 10);
        // The baseline sits 0.35 of the text size below the centre, so the digits land near the
        // middle of the square.
        int baseline = Math.round((centerY + textSize * 0.35f) * 10);
        labelRect = new Rect(left, baseline, Math.round(left + textWidth * 10),
                Math.round(baseline + textSize * 2.5f));
    }

    /**
     * path is reset rather than replaced, so every list holding this item sees the empty path.
     * Bounds and label fields are kept.
     */
    void release() {
        region = null;
        scaledPath = null;
        path.reset();
    }
}
