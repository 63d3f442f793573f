/*
 * Adds horizontal gaps between grid items by splitting spacing across each column's left and right
 * offsets, so every column gives up the same width. No vertical offsets are set. With includeEdge,
 * the item at adapter position 0 gets no offset.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing) { // item 之间的间距
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = false;
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        if (includeEdge) {
            // the first item gets no offset; columns are counted from the next one
            if (position == 0) {
                return;
            }
            position--;
        }
        // Example with spanCount 3 and spacing 30. Columns 0, 1 and 2 get left/right offsets of
        // 0/20, 10/10 and 20/0. Adjacent items end up 30 apart, and the outer edges get nothing.
        int column = position % spanCount; // item column

        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
}
