/*
 * Shows a rotating series of thumbnail images whose list is stored as JSON in app preferences.
 * loadTemplates parses the list and calls loadTemplateImage, which loads the entry at currentIndex
 * through Glide, as a GIF or as a plain drawable, at the 320×50 dp size set in the constructor.
 * Each successful load records a view event. While autoPlay is on and the handler still exists, it
 * then posts message 0xAE after switchInterval seconds, and the handler advances the index and
 * loads again. A tap records an event and opens one of two preference URLs chosen by the current
 * entry's type, and release ends the cycle.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.jsonBean.PalmistryBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.List;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.RequestFactory;

public class AutoChangeSourceImageView extends AppCompatImageView {

    public List<PalmistryBean.TemplateBean> templates;
    public String actionUrl;
    public String fallbackUrl;
    /**
     * Index into templates. The handler can push it to templates.size(), which loadTemplateImage
     * resets to 0 before use, and onTouchEvent checks that it is below the size.
     */
    public int currentIndex;
    /**
     * Seconds between images. It is multiplied by 1000 when posting, so 5 becomes a 5000 ms delay.
     */
    public long switchInterval;
    public boolean autoPlay = true;
    public int imageWidth;
    public int imageHeight;

    /**
     * Runs on the main looper, so each advance and each Glide load starts on the UI thread; only
     * what 0xAE is acted on.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0xAE) {
                // The index is raised before loading and grows by one per step. With 3 templates,
                // index 2 becomes 3 and loadTemplateImage wraps it to 0.
                currentIndex++;
                loadTemplateImage();
            }
        }
    };

    public AutoChangeSourceImageView(Context context) {
        this(context, null);
    }

    public AutoChangeSourceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoChangeSourceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        actionUrl = AppPrefs.getPalmistryFaceClickUrl(context);
        fallbackUrl = AppPrefs.getPalmistryHandClickUrl(context);
        currentIndex = 0;
        switchInterval = AppPrefs.getPalmistryPicChangeTime(context);
        // Both sizes feed Glide's override and onMeasure, so the decoded image and the measured
        // view use the same size.
        imageWidth = AppUtils.dpToPx(context, 320);
        imageHeight = AppUtils.dpToPx(context, 50);
    }

    /**
     * Drops pending advance messages and nulls the handler. The Glide callbacks check for null, so
     * a load finishing later no longer schedules another step.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Does nothing when the stored JSON is null or empty, leaving any earlier list in place. Gson
     * errors from malformed JSON are not caught here.
     */
    public void loadTemplates() {
        String json = AppPrefs.getPalmistryPicJson(getContext());
        if (!TextUtils.isEmpty(json)) {
            templates = new Gson().fromJson(json, new TypeToken<List<PalmistryBean.TemplateBean>>() {
            }.getType());

            loadTemplateImage();
        }
    }

    /**
     * Returns the last path segment of the current thumbnail URL, so ".../pics/a.gif" yields
     * "a.gif"; currentIndex must be in range.
     */
    private String getEventUrl() {
        Uri uri = Uri.parse(templates.get(currentIndex).getThumbnail_url());
        return uri.getLastPathSegment();
    }

    private void loadTemplateImage() {
        // With no list or an empty one nothing loads and no message is posted, so rotation never
        // starts or stops here.
        if (templates != null && templates.size() > 0) {
            if (currentIndex == templates.size()) {
                currentIndex = 0;
            }
            // GIF is chosen only by the URL string ending in "gif"; a URL with a query string
            // after the extension takes the drawable path.
            if (templates.get(currentIndex).getThumbnail_url().endsWith("gif")) {
                GlideApp.with(getContext()).asGif()
                        .load(RequestFactory.buildRequest(templates.get(currentIndex).getThumbnail_url()))
                        .override(imageWidth, imageHeight)
                        .addListener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide. No next
                                // message is posted, so a failed image stops the rotation.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                EventUtils.trackEvent(getContext(), "palmistry_view", "url", getEventUrl());
                                // The next step is scheduled only after an image is ready, so each
                                // image stays for the full interval from when it appears.
                                if (autoPlay && handler != null) {
                                    handler.sendEmptyMessageDelayed(0xAE, switchInterval * 1000);
                                }
                                return false;
                            }
                        }).into(this);
            } else {
                GlideApp.with(getContext()).asDrawable()
                        .load(RequestFactory.buildRequest(templates.get(currentIndex).getThumbnail_url()))
                        .override(imageWidth, imageHeight)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                EventUtils.trackEvent(getContext(), "palmistry_view", "url", getEventUrl());
                                if (autoPlay && handler != null) {
                                    handler.sendEmptyMessageDelayed(0xAE, switchInterval * 1000);
                                }
                                return false;
                            }
                        }).into(this);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(imageWidth, imageHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP opens the link, even after the finger has moved off the view, and the tap
        // is consumed even with no templates.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (templates != null && currentIndex < templates.size()) {
                EventUtils.trackEvent(getContext(), "palmistry_tap", "url", getEventUrl());
                openTemplateLink(templates.get(currentIndex).getType());
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN makes the view receive the rest of the gesture; a non-clickable
            // image view would otherwise not get the ACTION_UP above.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Type 1 opens actionUrl and every other type opens fallbackUrl. NEW_TASK allows starting from
     * a non-Activity context, and any exception, such as no app handling the URL, is only logged.
     */
    private void openTemplateLink(int type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (type) {
                case 1:
                    intent.setData(Uri.parse(actionUrl));
                    break;
                default:
                    intent.setData(Uri.parse(fallbackUrl));
                    break;
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            AppLog.logMessage("XYZ==palmistry", e.getMessage());
        }

    }

}
