/*
 * Turns TemplateDataSourceImpl results into view updates for one template page, using the offset
 * to tell a first load (0) from load-more. Loading and error views react only to first loads, and
 * each callback checks isViewAttached so a detached view is left alone.
 */
package template.detail;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

import base.BasePresenter;

public class TemplateDetailPresenter extends BasePresenter<TemplateDetailContract.TemplateDetailView> implements
        TemplateDetailContract.TemplatePresenter {


    public TemplateDataSourceImpl model;


    public TemplateDetailPresenter() {
        model = new TemplateDataSourceImpl();

    }

    @Override
    public void loadTemplates(int offset, String category, boolean isBestWeek, boolean hardCodeCategory) {
        if (model != null) {

            model.queryTemplates(offset, category, isBestWeek, hardCodeCategory, new TemplateLoadCallback<List<ImgInfo>>() {
                @Override
                public void onSuccess(List<ImgInfo> list) {
                    if (isViewAttached()) {
                        // Load-more results are passed on even when empty, so the fragment can
                        // call loadMoreEnd; an empty first page skips this branch.
                        if (offset != 0 || list.size() != 0) {
                            getView().hideCompleteView();
                            getView().hideErrorView();
                            getView().hideLoadingView();
                            getView().showTemplates(list, offset != 0);
                        }
                        // An empty first page reaches the view only when hardCodeCategory is set,
                        // which shows the complete view and clears the list; otherwise the view is
                        // left unchanged.
                        if (offset == 0 && list.size() == 0 && hardCodeCategory) {
                            getView().hideErrorView();
                            getView().hideLoadingView();
                            getView().showCompleteView();
                            getView().showTemplates(list, false);
                        }
                    }
                }

                @Override
                public void onStart() {
                    if (offset == 0 && isViewAttached()) {
                        getView().hideErrorView();
                        getView().showLoadingView();
                    }
                }

                @Override
                public void onError() {
                    if (offset == 0 && isViewAttached()) {
                        getView().hideLoadingView();
                        getView().showErrorView();
                    }
                }
            });
        }
    }


}
