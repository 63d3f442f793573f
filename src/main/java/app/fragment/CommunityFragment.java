/*
 * Lazy-loaded fragment that only inflates its community layout; initViews, loadData and
 * releaseRecycler are empty, so the base class's setup steps do nothing here.
 */
package app.fragment;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class CommunityFragment extends BaseLazyFragment {
    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    public void releaseRecycler() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {

    }
}
