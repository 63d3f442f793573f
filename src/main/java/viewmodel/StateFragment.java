/*
 * Loads one story by URL on an io thread, turns it into a StoryMixData with its list rows, and
 * posts it, or null on any error, to storyData on the main thread. The subscription is kept in
 * disposables, so onCleared cancels a load that is still running.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obtetro.coloringbynumber.database.StoryMixData;

import app.config.ApiClient;
import app.util.AppLog;
import app.util.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import v3.ThemePresenter;

/**
 * One story of the story screen. storyData receives the story with its list rows, or null when the
 * load failed.
 */
public class StateFragment extends ViewModel {

    public final MutableLiveData<StoryMixData> storyData = new MutableLiveData<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public void load(String url) {
        disposables.add(ApiClient.getInstance().getStoryTheme(url)
                .compose(RxUtils.nullCheckTransformer())
                // Rows are built as for a theme; the role icons show which pictures are finished.
                .map(themeBean -> {
                    if (themeBean.extra != null) {
                        // Runs on the io thread, because map sits before observeOn, so the
                        // database lookups in markFinishedRoles stay off the main thread.
                        StoryViewModel.markFinishedRoles(themeBean.extra.roleItems);
                    }
                    return new StoryMixData(themeBean, ThemePresenter.buildItems(themeBean));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(storyData::setValue, throwable -> {
                    AppLog.logMessage("LOG==story", throwable.getMessage());
                    // Observers must handle null, which covers every failure, including a throw
                    // inside map.
                    storyData.setValue(null);
                }));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
