/*
 * Computes per-cell offsets for a RecyclerView laid out by a GridLayoutManager. The column gap is
 * split between neighbouring cells so that every cell gives up the same width.
 */
package a4;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Spacing for the theme grid. Items of type 5 and above are grid cells; the other types fill a
 * whole row and get no offsets. Cells get columnSpacing between columns (none on the outer edges)
 * and rowSpacing below them. The list is the adapter's data list, read by adapter position.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Must match the GridLayoutManager's span count, or the shares of the gap no longer add up to
     * columnSpacing.
     */
    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;
    /**
     * Read by adapter position, so it has to be the same list the adapter shows and be kept in
     * step with it.
     */
    public List<? extends MultiItemEntity> items;

    public GridSpacingItemDecoration(int spanCount, int rowSpacing, int columnSpacing, List<? extends MultiItemEntity> items) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // NO_POSITION (-1) comes back for a view whose adapter position is not known yet; the
        // range test below turns it away.
        int position = parent.getChildAdapterPosition(view);
        // Positions outside the list (footers, removed items) are rows of their own.
        if (items == null || position < 0 || position >= items.size() || items.get(position).getItemType() < 5) {
            return;
        }
        // The cast holds only under a GridLayoutManager; any other layout manager throws here.
        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // Example with spanCount 3 and columnSpacing 30: column 0 gets left 0 and right 20, column
        // 1 gets 10 and 10, column 2 gets 20 and 0. Each cell gives up 20 and each inner gap is
        // 30. Integer division can leave a pixel's difference when columnSpacing is not a multiple
        // of spanCount.
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        outRect.bottom = rowSpacing;
    }
}
