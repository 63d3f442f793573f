/*
 * Pairs the best-week screen's view callbacks with its presenter actions. The presenter loads the
 * ranked board and sends votes, and answers through View2 with loading, error, list and
 * vote-success calls.
 */
package bestweek;

import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;

import java.util.List;

import base.BaseView;

/**
 * MVP contract for the best-week voting screen.
 */
public interface BestWeekContract {

    interface View2 extends BaseView {
        void showErrorView();

        void hideErrorView();

        void hideLoading();

        void showLoading();

        /**
         * isBest is true for the first list, which builds the adapter; false refreshes the list
         * already shown. isVoted shows like counts and medals instead of vote buttons.
         */
        void showItems(List<BestWeekMultipleItem> list, boolean isBest, boolean isVoted);

        void onVoteSuccess();
    }

    interface Presenter {
        // 加载投票数据
        void loadData();

        // 投票后刷新
        void refreshData();

        void vote(long templateId, String weekId);
    }
}
