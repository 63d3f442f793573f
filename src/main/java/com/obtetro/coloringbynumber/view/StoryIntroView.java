/*
 * Plays a story intro. bindTheme posts loadIntroImage so the size recorded in onLayout is
 * available. The intro picture is scaled to 71% of the view width and slides in at the bottom-end
 * corner. 600 ms later a SlowlyPresentTv speech bubble fades in and starts revealing the first
 * piece of the intro text. Each click after a reveal finishes shows the next piece; after the last
 * piece the view hides itself, logs an event and resets the activity's lifecycle helper.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.File;

import app.util.AppUtils;

public class StoryIntroView extends FrameLayout {

    public ThemeBean theme;
    public Bitmap introBitmap;
    /**
     * Set by onLayout and zero until the first layout pass.
     */
    public int viewWidth, viewHeight;
    public StoryIntroView(Context context) {
        this(context, null);
    }

    public StoryIntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadIntroImage(){
        String introPath = AppUtils.getApplication().getFilesDir().getAbsolutePath()
                + File.separator + "story"
                + File.separator + theme.themeId
                + File.separator + theme.extra.intro.picName;
        Bitmap bm = BitmapFactory.decodeFile(introPath);
        // A missing or undecodable file leaves the view empty, with no text bubble.
        if (bm == null) return;
        // For example, a view width of 1080 and an image width of 600 give scale 766.8 / 600,
        // about 1.278.
        float scale = viewWidth * 0.71f / bm.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        introBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        if (introBitmap != null && introBitmap != bm && !bm.isRecycled()) bm.recycle();
        if(introBitmap != null) {
            ImageView iv = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(introBitmap.getWidth(), introBitmap.getHeight());
            lp.gravity = Gravity.BOTTOM | Gravity.END;
            iv.setLayoutParams(lp);
            iv.setImageBitmap(introBitmap);
            addView(iv);
            // The picture starts one full width of itself to the right and ends in place, so it
            // slides in from the right edge.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            iv.setAnimation(ta);
            ta.setDuration(600);
            ta.start();
            postDelayed(() -> {
                // Puts the bubble 68 dp below the top of the picture. With a view height of 1800
                // px, a 900 px picture and density 3, this gives 1800 - 900 + 204 = 1104 px.
                int topMargin = viewHeight - introBitmap.getHeight() + AppUtils.dpToPx(getContext(), 68);
                int width = AppUtils.dpToPx(getContext(), 200);
                addIntroText(topMargin, width);
            }, 600);
        }
    }

    private void addIntroText(int topMargin, int width){
        SlowlyPresentTv sptv = new SlowlyPresentTv(getContext());
        LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        lp.leftMargin = AppUtils.dpToPx(getContext(), 16);
        sptv.setLayoutParams(lp);
        sptv.setBackgroundResource(R.drawable.story_intro_tv_bg);
        int vPadding = AppUtils.dpToPx(getContext(), 16);
        int hPadding = AppUtils.dpToPx(getContext(), 8);
        sptv.setPadding(hPadding, vPadding, hPadding, vPadding);
        sptv.setTextColor(Color.parseColor("#262626"));
        sptv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        addView(sptv);
        sptv.setContent(theme.extra.intro.text);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(600);
        sptv.setAnimation(aa);
        aa.start();

        setClickEvent(sptv);
        // Starts the reveal only after the 600 ms fade; until then scrollAnimator is null and
        // clicks are ignored.
        postDelayed(() -> sptv.startScrollAnimation(700), 600);
    }

    public void bindTheme(ThemeBean theme) {
        this.theme = theme;
        post(this::loadIntroImage);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the scaled picture when the view leaves the window.
        if(introBitmap != null && !introBitmap.isRecycled()) introBitmap.recycle();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Math.abs keeps the size positive whatever the order of the bounds.
        viewWidth = Math.abs(left - right);
        viewHeight = Math.abs(bottom - top);
    }

    public void setClickEvent(SlowlyPresentTv tv){
        setOnClickListener(v -> {
            // Clicks before the first reveal starts, or while a reveal is running, do nothing.
            if(tv.scrollAnimator != null && !tv.scrollAnimator.isRunning()) {
                if(!tv.showNextPiece()) {
                    setVisibility(GONE);
                    if(theme != null) EventUtils.trackEvent(getContext(), "check_story_Dialogue_End", "themename", theme.themeId);
                    if(getContext() instanceof StoryActivity)((StoryActivity)getContext()).lifecycleHelper.reset();
                }
            }
        });
    }

}
