/*
 * Gives RecyclerView items mirrored horizontal spacing for a two-column grid. One side of each
 * item gets the large gap from dp_20 and the other side gets the small gap from dp_8, so the outer
 * edges are wider than the middle. Position 0, position 1 when headerEnabled is set, and position
 * itemCount - 1 get no offsets. itemCount must be kept in step with the adapter through
 * setItemCount for the last-item rule to hit the right row.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import org.jetbrains.annotations.NotNull;

import app.util.AppUtils;

public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {

    public int largeSpacing;
    public int smallSpacing;
    public int columnCount = 2;

    /**
     * The last-position check compares against this value, not against the adapter's own count.
     */
    public int itemCount;

    public boolean headerEnabled;

    public int extraCount;


    public GridSpacingDecoration2(int itemCount) {
        this.itemCount = itemCount;
        largeSpacing = (int) AppUtils.getApplication().getResources().getDimension(R.dimen.dp_20);
        smallSpacing = (int) AppUtils.getApplication().getResources().getDimension(R.dimen.dp_8);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Full-width rows such as the first item or header keep the default zero offsets.
        if (position == 0) {
            return;
        } else if (position == 1 && headerEnabled) {
            return;
        } else if(position == itemCount - 1) {
            return;
        }

        // With a header, the position is shifted by one so the column parity still lines up. For
        // example, adapter position 2 becomes 3, and 3 % 2 == 1 gives a large left and a small
        // right. Without a header, position 2 gives 0, which means a small left and a large right.
        if(headerEnabled) {
            position += 1;
        }
        // 按列交替设置左右间距
        if (position % columnCount == 1) {
            outRect.left = largeSpacing;
            outRect.right = smallSpacing;
        } else {
            outRect.left = smallSpacing;
            outRect.right = largeSpacing;
        }
    }
}
