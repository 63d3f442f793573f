package app.fragment;

import android.os.Environment;

import com.obtetro.coloringbynumber.view.SharePathView;

import java.io.File;

import app.util.AppLog;

/**
 * Relays video export callbacks to ShareFragment on its handler. A null handler drops the
 * callback.
 */
public class SharePathListener implements SharePathView.VideoCallback {
    public final ShareFragment owner;

    public SharePathListener(ShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progressRate) {
        AppLog.logError("progressRate=" + progressRate);
        if (ShareFragment.getHandler(owner) != null) {
            // Progress is shown one higher than reported: 0 shows as 1.
            ShareFragment.getHandler(owner).post(() -> ShareFragment.updateProgress(owner, progressRate + 1));
        }
    }

    @Override
    public void onError() {
        if (ShareFragment.getHandler(owner) != null) {
            ShareFragment.getHandler(owner).post(() -> ShareFragment.dismissPopup(owner));
        }
    }

    @Override
    public void onSuccess() {
        if (ShareFragment.getHandler(owner) != null) {
            ShareFragment.getHandler(owner).post(() -> {
                // Both files are named after the template in "Paint By Number" under external
                // storage. Their paths are logged before the popup closes and sharing starts.
                File pictureFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/",
                        ShareFragment.getTemplateName(owner) + ".jpg");
                File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                        ShareFragment.getTemplateName(owner) + ".mp4");
                ShareFragment.logEventsOf(owner, new String[]{pictureFile.getAbsolutePath(), videoFile.getAbsolutePath()});
                ShareFragment.dismissPopup(owner);
                ShareFragment.shareByType(owner);
            });
        }
    }
}
