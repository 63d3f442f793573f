/*
 * Gives grid cells equal gutters by splitting columnSpacing between each cell's left and right
 * sides according to its span index. Every column gives up the same total width, and the outermost
 * cells keep no gap at the screen edge.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a GridLayoutManager whose rows may mix full-width items with single cells. Cells get
 * columnSpacing between columns (none on the outer edges) and rowSpacing below them; items that
 * span the whole row get no offsets.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int columnSpacing;
    public int rowSpacing;

    public SpacingItemDecoration(int spanCount, int columnSpacing, int rowSpacing) {
        this.spanCount = spanCount;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }

    /**
     * With spanCount 2 and columnSpacing 30, left/right are 0/15 and 15/0.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views not laid out by a GridLayoutManager get no offsets.
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Any item spanning spanCount or more columns keeps all offsets at zero.
        if (params.getSpanSize() >= spanCount) {
            return;
        }
        int column = params.getSpanIndex();
        // With spanCount 3 and columnSpacing 30, columns 0, 1 and 2 get left/right 0/20, 10/10 and
        // 20/0, so each cell loses 20; integer division can shift a pixel for other values.
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // Every cell row, the last one included, gets rowSpacing below it.
        outRect.bottom = rowSpacing;
    }
}
