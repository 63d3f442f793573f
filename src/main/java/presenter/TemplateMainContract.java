/*
 * Pairs the home tab's view callbacks with the presenter's two load calls. The view switches its
 * loading and error states around a load, then receives the tab pages or the banners.
 */
package presenter;

import com.obtetro.coloringbynumber.banner.BannerBean;

import java.util.List;

import app.fragment.BaseLazyFragment;

import base.BaseView;

/**
 * MVP contract of the home tab: the presenter reads the category pages and the banners, the view
 * shows them.
 */
public interface TemplateMainContract {

    /**
     * Extends BaseView so that TemplateMainPresenter can attach to it through BasePresenter.
     */
    interface View extends BaseView {
        void showLoadingView();

        void hideLoadingView();

        void showErrorView();

        void hideErrorView();

        /**
         * visible true reloads the bonus pages; false reloads the template pages.
         */
        void notifyBonusVisibility(boolean visible);

        /**
         * fragments and titles are parallel lists, one title per page.
         */
        void updateTabs(List<BaseLazyFragment> fragments, List<String> titles);

        void showBanners(List<BannerBean> banners);
    }

    interface Presenter {
        // 加载分类页
        void loadTemplates();

        // 加载Banner
        void loadBanners();
    }
}
