/*
 * Fetches the story cover list and, still on the io thread, makes sure every story's resource
 * files are on disk before the list reaches storyCoverData on the main thread. prepareStories
 * walks the stories, and loadResources downloads and unzips a story's ZIP only when its directory
 * is missing or the stored version differs. unzip writes the entries flat into the story's
 * directory. markFinishedRoles is shared with StateFragment so both screens flag finished roles
 * the same way, and disposing in onCleared cancels a fetch still running.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.config.ApiClient;
import app.config.ApiUrls;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Story list of the story tab. storyCoverData receives the cover, or null when the load failed.
 */
public class StoryViewModel extends ViewModel {

    public final MutableLiveData<StoryCover> storyCoverData = new MutableLiveData<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public void loadStoryCover() {
        disposables.add(ApiClient.getInstance().getStoryCover(ApiUrls.STORY_URL)
                .map(storyCover -> {
                    // Blocking downloads happen here; map runs on the io thread because
                    // subscribeOn(io) applies to everything before observeOn.
                    prepareStories(storyCover);
                    return storyCover;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(storyCoverData::setValue, throwable -> {
                    AppLog.logMessage("LOG==story", throwable.getMessage());
                    storyCoverData.setValue(null);
                }));
    }

    /**
     * A story screen draws from files/story/<id>/ (background, role masks, intro picture and
     * audio), so each story's resource ZIP is fetched when its version changes, and a story whose
     * files are not there is left out. Roles already painted are marked finished.
     */
    private void prepareStories(StoryCover storyCover) {
        if (storyCover.getStory() == null) {
            return;
        }
        // An iterator is used so that stories whose resources fail can be removed from the cover's
        // own list while walking it.
        Iterator<StoryCover.StoryBean> iterator = storyCover.getStory().iterator();
        while (iterator.hasNext()) {
            StoryCover.StoryBean story = iterator.next();
            if (!loadResources(story)) {
                iterator.remove();
                continue;
            }
            markFinishedRoles(story.getRoleItems());
        }
    }

    static void markFinishedRoles(List<RoleItemsBean> roleItems) {
        if (roleItems == null) {
            return;
        }
        for (RoleItemsBean roleItem : roleItems) {
            ImgInfo imgInfo = GreenDaoUtils.queryTemplate(roleItem.getName());
            // isPainted 2 means the picture is finished.
            if (imgInfo != null && imgInfo.getIsPainted() == 2) {
                roleItem.setIsPicFinish(true);
            }
        }
    }

    private boolean loadResources(StoryCover.StoryBean story) {
        File storyDir = new File(AppUtils.getApplication().getFilesDir(), "story" + File.separator + story.getId());
        int version;
        try {
            version = Integer.parseInt(story.getResourceVersion());
        } catch (NumberFormatException e) {
            // An unparseable or null version counts as 0: for example, "3" gives 3 and "v3" gives
            // 0, so a stored 0 matches such stories.
            version = 0;
        }
        // Both must hold: an existing directory is still fetched again when its stored version
        // differs, for example stored 2 against 3.
        if (storyDir.isDirectory() && AppPrefs.getModuleZipVersion(story.getId()) == version) {
            return true;
        }
        try {
            // blockingFirst waits on the io thread for the response; the stream is closed when
            // unzip's try-with-resources closes the ZipInputStream.
            InputStream inputStream = ApiClient.getInstance().downloadFile(story.getResourceZipUrl()).blockingFirst().byteStream();
            unzip(inputStream, storyDir);
            // The version is saved only after unzip succeeds, so a failed or partial extraction is
            // tried again on the next load.
            AppPrefs.setModuleZipVersion(story.getId(), version);
            return true;
        } catch (Exception e) {
            // An older download still serves until a new one succeeds.
            AppLog.logMessage("LOG==story", e.getMessage());
            return new File(storyDir, "default.jpg").isFile();
        }
    }

    /**
     * Extracts every file entry into dir under its base name, so folders inside the ZIP are
     * flattened and no entry can land outside dir. "__MAC" entries are left out.
     */
    private static void unzip(InputStream inputStream, File dir) throws Exception {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("mkdirs failed: " + dir);
        }
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                // getName keeps only the base name, so "a/b/role.png" becomes "role.png"; two
                // entries with the same base name overwrite each other, and the later one wins.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || entry.getName().startsWith("__MAC") || name.isEmpty()) {
                    continue;
                }
                File file = new File(dir, name);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole ZIP, so
                    // each file gets only its own bytes.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
