/*
 * Drives the theme screen. loadThemeData fetches a ThemeBean, buildItems turns it into rows while
 * syncing each picture with the local database, and the rows reach the view on the main thread.
 * Purchases are one comma-joined string of titles in AppPrefs: isThemeUnlocked reads it and
 * unlockTheme appends to it. A free window from NetworkUtils can also unlock a theme. shareTheme
 * reuses a saved image file, or downloads and saves it, then hands it to the WeChat share.
 */
package v3;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.ApiClient;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.FileShareUtils;
import app.util.NetworkUtils;
import app.util.RxUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import base.BasePresenter;

/**
 * Loads a theme and checks its purchase. Loads and shares finish asynchronously, so every View
 * call checks isViewAttached first.
 */
public class ThemePresenter extends BasePresenter<ThemeContract.ThemeView> implements ThemeContract.Presenter {

    @Override
    public void loadThemeData(String url) {
        // Attachment is checked now and again when the result arrives, since the view may detach
        // in between.
        if (isViewAttached()) {
            getView().showLoading();
        }
        // subscribeOn puts the network fetch and the database work of buildItems on the io
        // scheduler, and observeOn delivers on the main thread. The Disposable is not kept, so a
        // load runs to its end even after the view leaves.
        ApiClient.getInstance().getTheme(url)
                .compose(RxUtils.nullCheckTransformer())
                // The pictures are written to the database here, on the io scheduler.
                .map(ThemePresenter::buildItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeMultipleItem>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<ThemeMultipleItem> items) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showThemeData(items);
                        }
                    }

                    // Any failure ends here, including an exception thrown inside buildItems,
                    // since RxJava routes errors from map to onError.
                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showErrorView();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Rows for AdapterTheme and AdapterStory: one header row (type 1), a row per link (type 2),
     * then one row per picture.
     * The shape picks the picture row: "A" square (5), "A_n" square with text (6), "B" 3:4 (7),
     * "B_n" 3:4 with text (8), anything else with text at the height of its proportion (9). Each
     * picture is taken from the database, so its painting state shows; a new one is inserted. The
     * theme's sale type and texts override the stored ones, so the theme's own gates apply.
     */
    public static List<ThemeMultipleItem> buildItems(ThemeBean themeBean) {
        List<ThemeMultipleItem> items = new ArrayList<>();
        // A missing picture list is treated as empty, so the header still appears with a count of
        // 0.
        List<ImgInfo> pics = themeBean.pic != null ? themeBean.pic : new ArrayList<>();

        ThemeMultipleItem headerItem = new ThemeMultipleItem(1);
        headerItem.header = themeBean.header;
        headerItem.themeId = themeBean.themeId;
        // The count is the number of pictures in the theme, followed by a fixed suffix.
        headerItem.pic_info = pics.size() + "张";
        items.add(headerItem);

        if (themeBean.links != null) {
            for (ThemeBean.Link link : themeBean.links) {
                ThemeMultipleItem linkItem = new ThemeMultipleItem(2);
                linkItem.header = themeBean.header;
                linkItem.themeId = themeBean.themeId;
                linkItem.link = link;
                items.add(linkItem);
            }
        }

        for (ImgInfo pic : pics) {
            // The picture name is the key that links a server picture to its stored record.
            ImgInfo imgInfo = GreenDaoUtils.queryTemplate(pic.getName());
            if (imgInfo == null) {
                // A new picture is stored as the server object itself, tagged with the theme id.
                imgInfo = pic;
                imgInfo.setThemeId(themeBean.themeId);
                GreenDaoUtils.insertTemplate(imgInfo);
            } else {
                // Fields not copied here, such as the painting state, stay as stored; only the
                // listed ones come from the server.
                imgInfo.setThemeId(themeBean.themeId);
                imgInfo.setSaleType(pic.getSaleType());
                imgInfo.setTitle(pic.getTitle());
                imgInfo.setSub_title(pic.getSub_title());
                imgInfo.setShape(pic.getShape());
                imgInfo.setProportion(pic.getProportion());
                imgInfo.setAudio1(pic.getAudio1());
                imgInfo.setAudio2(pic.getAudio2());
                imgInfo.setAudios(pic.getAudios());
                imgInfo.setAudioDomain(pic.getAudioDomain());
                imgInfo.setRelation(pic.getRelation());
                GreenDaoUtils.updateTemplate(imgInfo);
            }
            // The row type comes from the updated record, so a shape changed on the server takes
            // effect at once.
            ThemeMultipleItem item = new ThemeMultipleItem(getItemType(imgInfo.getShape()));
            item.header = themeBean.header;
            item.themeId = themeBean.themeId;
            item.imgInfo = imgInfo;
            item.aspectRatio = getAspectRatio(imgInfo.getProportion());
            items.add(item);
        }
        return items;
    }

    private static int getItemType(String shape) {
        if (TextUtils.isEmpty(shape)) {
            return 9;
        }
        // Only the first letter and exact equality decide. Examples: "A_1" and "Ax" give 6, "b"
        // gives 7, and "C" or "" give 9.
        if (shape.toUpperCase().startsWith("A")) {
            return "A".equalsIgnoreCase(shape) ? 5 : 6;
        }
        if (shape.toUpperCase().startsWith("B")) {
            return "B".equalsIgnoreCase(shape) ? 7 : 8;
        }
        return 9;
    }

    /**
     * Height over width. "3:4" (width:height) gives 1.33, a plain number is taken as it is, and a
     * missing or unreadable proportion gives a square.
     */
    private static float getAspectRatio(String proportion) {
        try {
            if (!TextUtils.isEmpty(proportion)) {
                String[] parts = proportion.split(":");
                // Examples: "1.5" gives 1.5, while "3:4:5" has three parts, fails as a plain
                // number and gives 1.
                if (parts.length == 2) {
                    return Float.parseFloat(parts[1].trim()) / Float.parseFloat(parts[0].trim());
                }
                return Float.parseFloat(proportion.trim());
            }
        } catch (NumberFormatException ignored) {
        }
        return 1f;
    }

    @Override
    public boolean isThemeUnlocked(String title, String themeId) {
        // Titles must match exactly, case and spaces included, because the stored string is split
        // on commas and compared whole.
        if (!TextUtils.isEmpty(title) && getPurchasedThemes().contains(title)) {
            return true;
        }
        // IP-activity reward: themes free until the stored time. A null list frees every theme.
        String freeTime = NetworkUtils.getThemeFreeTime();
        if (TextUtils.isEmpty(freeTime)) {
            return false;
        }
        try {
            long endTime = Long.parseLong(freeTime);
            // -1 means the free window never ends. A past end time or an unreadable value returns
            // false.
            if (endTime != -1 && System.currentTimeMillis() >= endTime) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        List<String> freeThemes = NetworkUtils.getFreeThemeList();
        return freeThemes == null || freeThemes.contains(themeId);
    }

    /**
     * The purchased themes are kept as one comma-separated list of titles, the form the cloud
     * save sends as iapList.
     */
    private List<String> getPurchasedThemes() {
        String purchased = AppPrefs.getPurchasedTheme(AppUtils.getApplication());
        if (TextUtils.isEmpty(purchased)) {
            return new ArrayList<>();
        }
        // A fixed-size view of the split array, which is fine because it is only searched.
        return Arrays.asList(purchased.split(","));
    }

    @Override
    public void unlockTheme(String themeName) {
        // A title already owned is not appended twice. Example: "Sea" then "Sky" stores "Sea,Sky".
        // The buy button is hidden even when nothing new is stored.
        if (!TextUtils.isEmpty(themeName) && !getPurchasedThemes().contains(themeName)) {
            String purchased = AppPrefs.getPurchasedTheme(AppUtils.getApplication());
            // The raw stored string is re-read and extended rather than rebuilt from the list, so
            // its existing form is kept.
            AppPrefs.setPurchasedTheme(AppUtils.getApplication(), TextUtils.isEmpty(purchased) ? themeName : purchased + "," + themeName);
        }
        if (isViewAttached()) {
            getView().hideBuyButton();
        }
    }

    @Override
    public void shareTheme(Activity activity, String shareImg, String themeName) {
        // An empty image URL ends the share silently, without a toast.
        if (TextUtils.isEmpty(shareImg)) {
            return;
        }
        // The picture is saved under the MD5 of its URL, so a second share of the theme needs no
        // download. saveStreamToFile writes to the same folder and name.
        String saveName = AppUtils.md5Hex(shareImg);
        File shareFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", saveName + ".jpg");
        if (shareFile.exists()) {
            FileShareUtils.shareToWeChat(activity, themeName, shareFile.getPath(), "");
            return;
        }
        // saveStreamToFile runs on the io scheduler and passes the saved path, or "", on to
        // onNext.
        ApiClient.getInstance().downloadFile(shareImg)
                .map(responseBody -> FileShareUtils.saveStreamToFile(responseBody.byteStream(), saveName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(String path) {
                        // saveStreamToFile answers "" when the file could not be written.
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showShortToast(R.string.string_35);
                        } else {
                            FileShareUtils.shareToWeChat(activity, themeName, path, "");
                        }
                    }

                    // Download failures and write failures show the same toast.
                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showShortToast(R.string.string_35);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void markPicShared(ImgInfo imgInfo) {
        if (imgInfo != null) {
            // Nothing is changed here; the caller's record is saved as given.
            GreenDaoUtils.updateTemplate(imgInfo);
        }
    }
}
