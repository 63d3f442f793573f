/*
 * Draws a story scene from files in the app's files directory and lets the user pick a role in it.
 * bindTheme loads default.jpg scaled to the screen width, plus one mask PNG per role at the same
 * scale, and adds a row of role icons along the scene's bottom edge. It also builds the RoleArea
 * and RoleView lists that onDraw, onTouchEvent and markRoleDone share. Unfilled masks are drawn
 * over the background, and a tap on a mask's opaque pixel or on a role icon reports the role name
 * to the listener. bindTheme must run before a touch reaches ACTION_UP, since that branch reads
 * background.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;

public class StoryHeaderView extends FrameLayout {

    public ThemeBean theme;
    public Bitmap background;
    public List<RoleArea> areas;
    public List<RoleView> roleViews;
    public OnRoleClickListener roleClickListener;
    public int viewWidth;
    /**
     * This 86 dp field sizes the role-bar icon and the extra height in onMeasure; bindTheme's 44
     * dp role icons use a local variable of the same name.
     */
    public int iconSize = AppUtils.dpToPx(getContext(), 86);
    /**
     * Set to true on ACTION_DOWN and cleared when the finger moves too far or a second pointer
     * lands; only a gesture that stays valid counts as a tap.
     */
    public boolean touchValid;
    public int touchX, touchY;

    public StoryHeaderView(Context context) {
        this(context, null);
    }

    public StoryHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewWidth = AppUtils.getScreenWidth(context);
    }

    /**
     * Decodes story/<themeId>/<fileName> and scales both axes by scale. The unscaled source is
     * recycled when createBitmap returned a new bitmap, so only the scaled copy stays in memory.
     */
    private Bitmap loadScaledBitmap(String fileName, float scale){
        String introPath = getContext().getFilesDir().getAbsolutePath()
                + File.separator + "story"
                + File.separator + theme.themeId
                + File.separator + fileName;
        Bitmap bm = BitmapFactory.decodeFile(new File(introPath).getAbsolutePath());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        if (bitmap != bm && !bm.isRecycled()) bm.recycle();
        return bitmap;
    }

    public void bindTheme(ThemeBean theme) {
        this.theme = theme;

        String defaultPath = getContext().getFilesDir().getAbsolutePath()
                + File.separator + "story"
                + File.separator + theme.themeId
                + File.separator + "default.jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(defaultPath, options);
        // Only the bounds were decoded above, so no pixel memory is used yet. For example, a
        // screen width of 1080 and an image width of 720 give scale 1.5. Every mask gets the same
        // factor, so it lines up pixel for pixel with the background drawn at 0,0.
        float scale = viewWidth / (float) options.outWidth;
        background = loadScaledBitmap("default.jpg", scale);
        areas = new ArrayList<>(theme.extra.roleItems.size());
        roleViews = new ArrayList<>(theme.extra.roleItems.size());
        int iconSize = AppUtils.dpToPx(getContext(), 44);
        int iconPadding = AppUtils.dpToPx(getContext(), 8);
        int roleCount = theme.extra.roleItems.size();
        for(int i = 0; i < roleCount; i++){
            RoleItemsBean rib = theme.extra.roleItems.get(i);

            RoleView roleView = new RoleView();
            RoleArea rs = new RoleArea();
            if(rib.getIsPicFinish()){
                rs.filled = true;
                roleView.finished = true;
            }
            rs.roleName = rib.getName();
            // The mask file name is the role name plus ".png".
            rs.mask = loadScaledBitmap(rs.roleName + ".png", scale);
            areas.add(rs);

            ImageView iv = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(iconSize, iconSize);
            lp.gravity = Gravity.END;
            // Places each icon across the scene's bottom edge, half above it and half below.
            lp.topMargin = background.getHeight() - iconSize / 2;
            // Icons are laid out right to left from the END edge, so the last role sits rightmost.
            // With three roles, 44 dp icons and 8 dp padding, i = 0 gets 2*44 + 3*8 = 112 dp and i
            // = 2 gets 0 + 8 = 8 dp.
            lp.rightMargin = (roleCount - 1 - i) * iconSize + (roleCount - i) * iconPadding;
            iv.setLayoutParams(lp);

            roleView.roleName = rib.getName();
            roleView.defaultUrl = rib.getDefaultUrl();
            roleView.paintUrl = rib.getPaintUrl();
            roleView.imageView = iv;
            roleViews.add(roleView);
        }

        for(RoleView rv : roleViews){
            // Finished roles show their painted image; the others show their default one.
            String url = rv.finished ? rv.paintUrl : rv.defaultUrl;
            GlideApp.with(getContext()).load(url).override(iconSize, iconSize).into(rv.imageView);
            rv.imageView.setOnClickListener(v1 -> {
                if(roleClickListener != null){
                    roleClickListener.onRoleClick(rv.roleName);
                }
            });
            addView(rv.imageView);
        }

        //role栏图标
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.story_role_icon);
        ImageView ivInRole = new ImageView(getContext());
        ivInRole.setScaleType(ImageView.ScaleType.FIT_XY);
        ivInRole.setImageBitmap(bm);
        LayoutParams lpInRole = new LayoutParams(this.iconSize, this.iconSize);
        lpInRole.leftMargin = iconPadding;
        // Centers the icon on the scene's bottom edge using the decoded resource height, not the
        // 86 dp layout height.
        lpInRole.topMargin = background.getHeight() - bm.getHeight()/2;
        ivInRole.setLayoutParams(lpInRole);
        addView(ivInRole);
    }

    /**
     * Matches case-insensitively and updates only the first matching area and the first matching
     * icon. Once marked, the area is no longer drawn over the background and no longer answers
     * taps.
     */
    public void markRoleDone(String roleName){
        if(areas != null) {
            for (RoleArea ra : areas) {
                if (ra.roleName.equalsIgnoreCase(roleName)) {
                    ra.filled = true;
                    break;
                }
            }
        }
        if(roleViews != null) {
            for (RoleView rv : roleViews) {
                if (rv.roleName.equalsIgnoreCase(roleName)) {
                    rv.finished = true;
                    GlideApp.with(getContext()).load(rv.paintUrl).into(rv.imageView);
                    break;
                }
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(background != null) canvas.drawBitmap(background, 0, 0, null);
        if(areas != null) {
            for (RoleArea ra : areas) {
                // Later masks are drawn over earlier ones; a filled role draws nothing, so the
                // background shows through.
                if (!ra.filled && ra.mask != null) canvas.drawBitmap(ra.mask, 0, 0, null);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds half the field icon size below the scene for the icons that hang over its bottom
        // edge; without a background, the parent's measurement stands.
        if(background != null) setMeasuredDimension(viewWidth, background.getHeight() + iconSize / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                touchValid = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement of more than 20 px to the right or downward is checked. The stored
                // position is updated on every move, so each delta is measured from the previous
                // event, not from the down point.
                if(event.getX() - touchX > 20 || event.getY() - touchY > 20) touchValid = false;
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Hit-tests only inside the scene: x must be within the view width and y above the
                // bottom of the background.
                if(touchValid && touchX < getWidth() && touchY < background.getHeight() && touchX >= 0 && touchY >= 0){
                    if(areas != null) {
                        for (RoleArea ra : areas) {
                            // The first unfilled area in list order with a non-transparent pixel
                            // under the finger wins.
                            if(!ra.filled && ra.mask != null && ra.mask.getPixel(touchX, touchY) != Color.TRANSPARENT) {
                                if(roleClickListener != null) roleClickListener.onRoleClick(ra.roleName);
                                return true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchValid = false;
                break;
        }
        // Always consumes the event, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    public void setOnAreaClick(StoryHeaderView.OnRoleClickListener listener){
        roleClickListener = listener;
    }

    public interface OnRoleClickListener {
        void onRoleClick(String roleName);
    }

    public static class RoleArea{
        public boolean filled;
        public String roleName;
        public Bitmap mask;
    }

    public static class RoleView{
        public boolean finished;
        public String roleName;
        public String defaultUrl;
        public String paintUrl;
        public ImageView imageView;
    }
}
