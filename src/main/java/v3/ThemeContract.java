/*
 * Pairs the theme screen's view with its presenter. Around each load the view gets showLoading,
 * then hideLoading followed by either showThemeData or showErrorView. hideBuyButton follows
 * unlockTheme.
 */
package v3;

import android.app.Activity;

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

import base.BaseView;

/**
 * MVP contract for the theme screen. The presenter turns the theme JSON into list rows, keeps the
 * purchased themes and shares the theme picture; the view shows the rows and the buy state.
 */
public interface ThemeContract {

    interface ThemeView extends BaseView {
        /**
         * The presenter only calls these while the view is attached, so a view that detaches
         * mid-load gets no hideLoading.
         */
        void showLoading();

        void hideLoading();

        void showErrorView();

        void hideErrorView();

        /**
         * The first row is the header row, which carries the theme header.
         */
        void showThemeData(List<ThemeMultipleItem> items);

        // 主题已购买
        void onThemeUnlocked();

        void hideBuyButton();
    }

    interface Presenter {
        // 加载主题数据
        void loadThemeData(String url);

        /**
         * True when the theme title is in the purchased list, or the theme id is free through an
         * unexpired IP-activity reward.
         */
        boolean isThemeUnlocked(String title, String themeId);

        // 记录已购买的主题
        void unlockTheme(String themeName);

        void shareTheme(Activity activity, String shareImg, String themeName);

        /**
         * The record is written to the database as it is passed; a null one is ignored.
         */
        void markPicShared(ImgInfo imgInfo);
    }
}
