/*
 * Declares the three roles of the activity task screen: a model that fetches the item list and
 * recomputes statuses, a view with loading, error, empty and refresh hooks, and a presenter that
 * drives both and handles task clicks, reward claims and sharing.
 */
package ipactivity;

import android.content.Context;

import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;

import java.util.List;

import base.BaseView;
import base.DataCallback;
import base.IModel;

public interface IpActivityContract {

    interface View extends BaseView {
        void refreshTasks();

        void showItems(List<MickeyIpMultipleItem> items);

        void hideLoading();

        void showLoading();

        void showError();

        void showEmptyView();

        void showImageLoading();

        void hideImageLoading();
    }

    interface Model extends IModel {
        // 获取数据
        void fetchActivity(String location, DataCallback<List<MickeyIpMultipleItem>> callback);
        // 刷新状态
        void refreshStatus();
    }

    interface Presenter {
        // 加载活动数据
        void loadActivity(String location);

        /**
         * index is the task's position within the item's level core_task list, not its position in
         * the whole list.
         */
        void onTaskClick(Context context, MickeyIpMultipleItem item, int index);

        void receiveLevelReward(Context context, MickeyIpMultipleItem item, int index);

        void shareImage(Context context, String url);

        void addHintCount(int hintCount);

        void refreshView();
    }
}
