/*
 * Sets grid item offsets from each item's column, with two layouts chosen by reversed. When
 * reversed, the outer edges also get spacing, the first row gets a top gap and every item gets a
 * bottom gap. Otherwise only the inner gaps are set, plus, when topEdge is on, a top gap from the
 * second row on. The header constructor skips two positions and shifts the rest by one.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean reversed;
    public boolean topEdge = true;
    public int headerCount = 0;
    public boolean hasHeader = false;

    public ItemSpacingDecoration(int spanCount, int spacing, boolean reversed) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reversed = reversed;
    }

    public ItemSpacingDecoration(int spanCount, int spacing, boolean reversed, boolean topEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reversed = reversed;
        this.topEdge = topEdge;
    }

    public ItemSpacingDecoration(int spanCount, int spacing, boolean reversed, int headerCount, boolean hasHeader) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reversed = reversed;
        this.headerCount = headerCount;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            // items at position 0 and at headerCount get no offset
            if (position == 0) {
                return;
            }
            if (position == headerCount) {
                return;
            }
            // The shift changes which column an item lands in. With spanCount 2, position 1
            // becomes 2 and goes to column 0.
            position++;
        }
        int column = position % spanCount;

        if (reversed) {
            // Example with spanCount 3 and spacing 30. Columns 0, 1 and 2 get left/right offsets
            // of 30/10, 20/20 and 10/30. Every item gets 40 in total, and both outer edges get 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top gap; rows below it are separated by the bottom gaps
            // alone.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Same split as the non-edge case. With spanCount 3 and spacing 30, the offsets are
            // 0/20, 10/10 and 20/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (topEdge) {
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
