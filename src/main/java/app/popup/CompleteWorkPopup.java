/*
 * Presents a finished user work over the whole screen, replays it in a SharePathView, and offers
 * save, share, restart and delete. showFor stores the work, clears the saved flag and loads it.
 * Remote works are drawn by Glide; local works have their SVG parsed on an IO thread and the
 * result starts the replay. Saving a remote work downloads its finished picture to a file. Saving
 * a local work fades in the progress view, records a video of the replay, then writes a JPEG and
 * media-scans the files. The buttons only report taps to CompleteWorkListener, and dismissing
 * cancels pending parsing, resets the progress view and frees the replay's bitmaps.
 */
package app.popup;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.view.SavePaintProgressView;
import com.obtetro.coloringbynumber.view.SharePathView;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.InputStream;

import io.reactivex.Observer;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import t4.PaintColorList;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.FileShareUtils;
import app.util.MediaScanner;
import app.util.SvgParser;

import app.config.ApiClient;
import io.reactivex.schedulers.Schedulers;

public class CompleteWorkPopup extends PopupWindow {

    public Context context;
    /**
     * Created in showFor and freed only through releaseHelper. mediaScan uses it, so a save must
     * not finish before showFor has run.
     */
    public MediaScanner fileHelper;

    /**
     * Confirmation overlays. While either one is visible, handleBackPress hides it instead of
     * dismissing the popup.
     */
    public RelativeLayout deleteLayout;
    public RelativeLayout restartLayout;

    /**
     * Bottom bar that is animated out while a local save runs. It comes back when the progress
     * view starts fading out, and again on dismiss.
     */
    public RelativeLayout bottomLayout;
    public SharePathView sharePathView;
    public SavePaintProgressView progressView;

    public CompleteWorkListener listener;
    /**
     * Holds the SVG-parse subscription from loadWork so the dismiss listener can cancel it.
     */
    public Disposable disposable;
    public UserWork work;
    /**
     * Read once at construction. It is passed to AppUtils.pickIdOrName to choose between the SVG
     * file name and the image id when parsing and naming files.
     */
    public boolean premium;
    /**
     * True from the start of a local save until video export succeeds or fails. It blocks back
     * presses and repeated local saves.
     */
    public boolean saving;
    /**
     * Cleared in showFor for each work. When true, saveWork only repeats the saved toast.
     */
    public boolean saved;

    /**
     * The click handlers in initViews only forward taps through these methods; the popup does no
     * sharing, restarting or deleting of its own.
     */
    public interface CompleteWorkListener {
        void onSave();

        void onShare();

        void onRestart();

        void onDelete();
    }

    public void setListener(CompleteWorkListener listener) {
        this.listener = listener;
    }

    public CompleteWorkPopup(Context context) {
        this.context = context;
        this.premium = AppPrefs.isNewUser220();
        setClippingEnabled(true);
        setAnimationStyle(R.style.anim_popupWindow);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    /**
     * Returns true when the back press was consumed, checking in a fixed order. A running save
     * swallows the press. Otherwise an open delete overlay is closed first, then an open restart
     * overlay, and only then the popup is dismissed. False means the popup was not showing and the
     * caller should handle the press.
     */
    public boolean handleBackPress() {
        if (saving) {
            return true;
        }
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.GONE);
            return true;
        }
        if (restartLayout != null && restartLayout.getVisibility() == View.VISIBLE) {
            restartLayout.setVisibility(View.GONE);
            return true;
        }
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Does nothing if showFor never ran, because the scanner is only created there.
     */
    public void releaseHelper() {
        if (fileHelper != null) {
            fileHelper.release();
        }
    }

    public void saveWork() {
        if (work == null) {
            return;
        }

        // Remote works are saved by downloading the finished picture. This branch returns before
        // the saving and saved checks below, so those flags do not gate it.
        if (work.isRemotePic) {
            ApiClient.getInstance().downloadFile(work.finishPicUrl)
                    .subscribeOn(Schedulers.io())
                    .map((ResponseBody body) -> {
                        InputStream is = body.byteStream();
                        String saveFileName = FileShareUtils.saveStreamToFile(is, work.getSvgFileName());
                        if (!TextUtils.isEmpty(saveFileName)) {
                            mediaScan(new File(saveFileName).getAbsolutePath());
                        }
                        return 0;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            // observeOn moves delivery to the main thread, so showing the toast
                            // here is allowed.
                            AppUtils.showShortToast(R.string.saved);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any download or write failure ends here with a log entry and a
                            // failure toast.
                            AppLog.logMessage("DEV==remoteSaveError", e.getMessage());
                            AppUtils.showShortToast("保存失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            return;
        }

        // A second tap while a local save is still running is ignored.
        if (saving) {
            return;
        }
        if (saved) {
            AppUtils.showShortToast(R.string.saved);
            return;
        }
        // Set before the animations start, so back presses stay blocked for the whole save.
        saving = true;
        setupProgressCallbacks();
    }

    /**
     * Chains the local save steps. The progress view fades in while the bottom bar is animated
     * out. The bar returns when the progress view starts fading out, and video export begins when
     * the progress view reports completion.
     */
    private void setupProgressCallbacks() {
        progressView.startFadeIn(new SavePaintProgressView.ProgressListener() {

            @Override
            public void onFadeInStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFadeOutStart() {
                animateLayout(bottomLayout, true);
            }

            @Override
            public void onFadeOutEnd() {
                progressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                exportVideo(sharePathView, progressView, work);
            }

        });
        // Called right after startFadeIn, so the bar's hide animation runs alongside the fade-in.
        animateLayout(bottomLayout, false);
    }

    /**
     * Animates alpha and translationY together over 450 ms. With fadeIn true, the layout rises
     * from 100 px below into place while alpha goes from 0 to 1. With fadeIn false, it slides 100
     * px down while alpha goes to 0.
     */
    private void animateLayout(RelativeLayout layout, boolean fadeIn) {
        PropertyValuesHolder a;
        PropertyValuesHolder p;
        if (fadeIn) {
            a = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            p = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
        } else {
            a = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            p = PropertyValuesHolder.ofFloat("translationY", 0f, 100f);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout, a, p);
        objectAnimator.setDuration(450);
        objectAnimator.start();
    }

    /**
     * Saves the replay's template bitmap as a JPEG named through pickIdOrName, then recycles it.
     * The saved toast is shown even when no bitmap was returned.
     */
    private void saveTemplateImage() {
        if (sharePathView == null) {
            return;
        }
        Bitmap bitmap = sharePathView.getTemplateBitmap();
        if (bitmap != null) {
            FileShareUtils.saveJpeg(bitmap, AppUtils.pickIdOrName(premium, work.getSvgFileName(), work.getImgInfoId()));
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        AppUtils.showShortToast(R.string.saved);
    }

    /**
     * Sets the video name from the work's display name and starts recording the replay. Progress
     * goes to the progress view, and success or error ends the save by clearing saving.
     */
    private void exportVideo(SharePathView sharePathView, SavePaintProgressView progressView, UserWork work) {
        if (sharePathView == null) {
            return;
        }
        sharePathView.setVideoFileName(AppUtils.getWorkDisplayName(work));
        sharePathView.startVideoRecording(new SharePathView.VideoCallback() {

            @SuppressLint("CheckResult")
            @Override
            public void onProgress(int progressRate) {
                AppLog.logError("progressRate=" + progressRate);
                if (progressView != null) {
                    // The progress update is posted through observeOn(AndroidSchedulers.mainThread()) before it touches
                    // the view. A rate of 0 shows as 1.
                    Observable.just("")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> progressView.setProgress(progressRate + 1));
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess() {
                // The finishing steps run on the main thread, because saveTemplateImage shows a
                // toast and saving is also read from UI handlers.
                Observable.just("")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            saveTemplateImage();
                            // These two paths are built only for the media scan. Clearing saving
                            // afterwards lets another save start.
                            File pngFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", AppUtils.getWorkDisplayName(work) + ".jpg");
                            File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", AppUtils.pickIdOrName(premium, CompleteWorkPopup.this.work.getSvgFileName(), CompleteWorkPopup.this.work.getImgInfoId()) + ".mp4");
                            mediaScan(pngFile.getAbsolutePath(), videoFile.getAbsolutePath());
                            saving = false;
                        });
            }

            @Override
            public void onError() {
                // Clearing the flag allows a retry; no message is shown to the user.
                saving = false;
            }
        });
    }

    /**
     * Passes each path to the MediaScanner with a null MIME type. Nothing is scanned when there is
     * no application instance, when the array is null, or when it holds an odd number of paths.
     */
    private void mediaScan(String... filePaths) {
        if (AppUtils.getApplication() == null) {
            return;
        }
        if (filePaths == null || filePaths.length % 2 != 0) {
            return;
        }
        for (String filePath : filePaths) {
            fileHelper.scanFile(filePath, null);
        }
    }

    /**
     * Call this to display the popup. It creates the scanner on first use, stores the work and
     * clears saved, and starts loading before showAtLocation centres the popup over parent.
     */
    public void showFor(View parent, UserWork work) {
        if (fileHelper == null) {
            fileHelper = new MediaScanner(context);
        }
        this.work = work;
        saved = false;
        loadWork();
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Lets the caller close the restart confirmation, because its OK button only notifies the
     * listener and leaves the overlay visible.
     */
    public void hideRestartLayout() {
        if (restartLayout != null) {
            restartLayout.setVisibility(View.GONE);
        }
    }

    private void loadWork() {
        // If the finished picture fails to load, the thumbnail is used instead. override fixes the
        // decode size, and the signature keys Glide's cache on work.getSignature(), so a changed
        // signature bypasses a cached image.
        if (work.isRemotePic) {
            GlideApp.with(context)
                    .load(work.finishPicUrl)
                    .error(GlideApp.with(context).load(work.thumbnailUrl))
                    .override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT)
                    .signature(new ObjectKey(work.getSignature()))
                    .into(sharePathView);
        } else {
            boolean special = AppUtils.isSpecialWork(work);
            // Either a special user or a restricted channel turns on subscription mode in the
            // view; otherwise the view is left as it was.
            if (AppPrefs.isSpecialUser(context)) {
                sharePathView.setUserSubscription(true);
            } else if (ChannelUtils.isChannelRestricted(context)) {
                sharePathView.setUserSubscription(true);
            }
            sharePathView.setTextureBackground(special, context, AppUtils.pickIdOrName(premium, work.getSvgFileName(), work.getImgInfoId()));
            sharePathView.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            Observable.just(work.getSvgFileName())
                    .map(str -> {
                        PaintColorList svgEntity = new PaintColorList();
                        SvgParser.running = true;
                        SvgParser.parseSvg(svgEntity, AppUtils.pickIdOrName(premium, work.getSvgFileName(), work.getImgInfoId()), true);
                        SvgParser.running = false;
                        return svgEntity;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PaintColorList>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so the dismiss listener can cancel a parse that is still in
                            // flight.
                            disposable = d;
                        }

                        @Override
                        public void onNext(PaintColorList svgEntity) {
                            // The parsed entity is given to the view, then the replay starts and a
                            // redraw is requested.
                            sharePathView.setSvgEntity(svgEntity);
                            sharePathView.startAnimation();
                            sharePathView.invalidate();
                        }

                        // Parse failures are ignored, which leaves the view without an SVG entity
                        // and with no replay.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Inflates the layout and wires every button. The two confirmation overlays are controlled
     * only through their visibility.
     */
    private void initViews() {
        View contentView = View.inflate(context, R.layout.popupwindow_complete_user_work, null);
        setContentView(contentView);

        restartLayout = contentView.findViewById(R.id.rl_restart);
        deleteLayout = contentView.findViewById(R.id.rl_delete);

        bottomLayout = contentView.findViewById(R.id.ll_uw_bottom);
        sharePathView = contentView.findViewById(R.id.share_path_view);
        progressView = contentView.findViewById(R.id.sp_uw);

        ImageView dismissBtn = contentView.findViewById(R.id.id_pop_dismiss);
        TextView shareBtn = contentView.findViewById(R.id.tv_share);
        TextView restartBtn = contentView.findViewById(R.id.tv_uw_restart);
        TextView restartCancelBtn = contentView.findViewById(R.id.tv_uw_restart_cancel);
        TextView restartOkBtn = contentView.findViewById(R.id.tv_uw_restart_ok);
        TextView deleteBtn = contentView.findViewById(R.id.tv_uw_delete);
        TextView saveBtn = contentView.findViewById(R.id.tv_uw_save);

        TextView deleteCancelBtn = contentView.findViewById(R.id.delete_cancel_tv);
        TextView deleteOkBtn = contentView.findViewById(R.id.delete_ok_tv);

        deleteCancelBtn.setOnClickListener(v -> deleteLayout.setVisibility(View.GONE));
        // The overlay is hidden before the listener runs, so it is already closed when onDelete is
        // called.
        deleteOkBtn.setOnClickListener(v -> {
            deleteLayout.setVisibility(View.GONE);
            if (listener != null) {
                listener.onDelete();
            }
        });
        dismissBtn.setOnClickListener(v -> dismiss());
        shareBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare();
            }
        });
        restartBtn.setOnClickListener(v -> restartLayout.setVisibility(View.VISIBLE));
        restartLayout.setOnClickListener(v -> {
            //消耗点击事件
        });
        restartCancelBtn.setOnClickListener(v -> restartLayout.setVisibility(View.GONE));
        // Unlike delete, this leaves the restart overlay visible; the caller can close it with
        // hideRestartLayout.
        restartOkBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRestart();
            }
        });
        deleteLayout.setOnClickListener(v -> {
            //消耗点击事件
        });
        deleteBtn.setOnClickListener(v -> deleteLayout.setVisibility(View.VISIBLE));
        saveBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSave();
            }
        });
        // Cancels a pending parse and resets the progress view. It brings the bottom bar back in
        // case a save had hidden it, then stops the replay and frees its bitmaps, so the next
        // display needs showFor to load again.
        setOnDismissListener(() -> {
            if (disposable != null) {
                disposable.dispose();
            }
            if (progressView != null) {
                progressView.reset();
                progressView.setVisibility(View.INVISIBLE);
                animateLayout(bottomLayout, true);
            }
            sharePathView.stopAnimation();
            sharePathView.recycleBitmaps();
        });
    }
}
