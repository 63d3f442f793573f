/*
 * Shows a full-screen popup with a circular progress view while a video is being saved.
 * setProgress passes values straight to that view.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.view.VideoCircleProgressView;

public class VideoSaveProgressPopup extends PopupWindow {

    public Context mContext;

    public VideoCircleProgressView mPaintProgressView;

    public VideoSaveProgressPopup(Context context) {
        mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View root = View.inflate(mContext,R.layout.pop_share_save,null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The empty listener makes the root clickable, so taps on the overlay are consumed instead
        // of doing nothing visible.
        root.findViewById(R.id.fl_root).setOnClickListener((v)->{});

        mPaintProgressView = root.findViewById(R.id.save_video_progress);
    }

    /**
     * The value is passed on unchanged, and the null check keeps a call made before the view is
     * found from failing.
     */
    public void setProgress(int progress) {
        if(mPaintProgressView != null) {
            mPaintProgressView.setPaintProgress(progress);
        }
    }
}
