/*
 * Receives progress, error and success callbacks from SharePathView and forwards each one to its
 * ShareFragment through the fragment's handler; if that handler is null, the callback is dropped.
 * Success logs the expected picture and video paths, closes the progress popup and starts sharing.
 */
package app.fragment;

import android.os.Environment;

import com.obtetro.coloringbynumber.view.SharePathView;

import java.io.File;

import app.util.AppLog;

public class SharePathListener implements SharePathView.VideoCallback {
    public final ShareFragment owner;

    public SharePathListener(ShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progressRate) {
        AppLog.logError("progressRate=" + progressRate);
        if (owner.handler != null) {
            // Progress is shown one higher than reported, so a reported 0 displays as 1.
            owner.handler.post(() -> owner.setProgress(progressRate + 1));
        }
    }

    @Override
    public void onError() {
        if (owner.handler != null) {
            owner.handler.post(() -> owner.dismissProgressPopup());
        }
    }

    @Override
    public void onSuccess() {
        if (owner.handler != null) {
            owner.handler.post(() -> {
                // Both files sit in the "Paint By Number" folder of external storage and are named
                // after the template, with .jpg and .mp4 extensions.
                File pictureFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/",
                        owner.getTemplateName() + ".jpg");
                File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                        owner.getTemplateName() + ".mp4");
                owner.logEvents(new String[]{pictureFile.getAbsolutePath(), videoFile.getAbsolutePath()});
                owner.dismissProgressPopup();
                owner.shareFile();
            });
        }
    }
}
