/*
 * Declares the three parts of the template list screen: the presenter asks for a page, the data
 * source queries it and reports through TemplateLoadCallback, and the view switches between
 * loading, error, complete and list states.
 */
package template.detail;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

import base.BaseView;
import base.IModel;

public interface TemplateDetailContract {

    interface TemplatePresenter {
        void loadTemplates(int offset, String category, boolean isBestWeek, boolean hardCodeCategory);

    }

    interface TemplateDataSource extends IModel {
        void queryTemplates(int offset, String category, boolean isBestWeek, boolean hardCodeCategory, TemplateLoadCallback<List<ImgInfo>> callback);

    }

    interface TemplateDetailView extends BaseView {

        void showErrorView();

        void hideErrorView();

        void showLoadingView();

        void hideLoadingView();

        void showCompleteView();

        void hideCompleteView();

        /**
         * When isLoadMore is false, the list replaces whatever is shown.
         */
        void showTemplates(List<ImgInfo> imgInfoList, boolean isLoadMore);

    }
}
