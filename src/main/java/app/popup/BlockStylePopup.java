/*
 * Lets the user pick one of six block styles and saves the choice when the window closes. The
 * constructor binds each style tile to a block drawable and a blend drawable. It then highlights
 * the tile that matches the saved style by moving a border and a mark over it. Taps only update
 * the highlight, the blend image and the pending name fields. onDismiss then tracks and persists
 * the name and refreshes an optional external preview image. showFromAnchor clears the pending
 * name, so a window closed without a tap changes nothing.
 */
package app.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.GameConfig;

/**
 * 滑块样式选择
 */
public class BlockStylePopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Context context;

    /**
     * Empty means nothing was picked since the last showFromAnchor; onDismiss uses that to skip
     * saving.
     */
    public String selectedBlockName = "";
    /**
     * Always set to the same value as selectedBlockName; it is used only as the tracked event
     * value.
     */
    public String selectedStyle = "";
    public View borderView;
    public View markView;
    public ImageView previewImageView;
    public ImageView blendImage;

    public BlockStylePopup(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_block_bg, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.block_sel_back).setOnClickListener(this);
        borderView = view.findViewById(R.id.block_sel_border_view);
        markView = view.findViewById(R.id.change_mark_iv);
        blendImage = view.findViewById(R.id.sel_blend_iv);

        // Local list: after construction only the tiles' click listeners remain, and onClick maps
        // tile ids to names on its own.
        List<BlockStyle> blockStyleList = new ArrayList<BlockStyle>(6);
        blockStyleList.add(new BlockStyle(R.drawable.grayblock, view.findViewById(R.id.style1), R.drawable.grayblock1));
        blockStyleList.add(new BlockStyle(R.drawable.blue, view.findViewById(R.id.style2), R.drawable.blue1));
        blockStyleList.add(new BlockStyle(R.drawable.gray, view.findViewById(R.id.style3), R.drawable.gray1));
        blockStyleList.add(new BlockStyle(R.drawable.pink, view.findViewById(R.id.style4), R.drawable.pink1));
        blockStyleList.add(new BlockStyle(R.drawable.green, view.findViewById(R.id.style5), R.drawable.green1));
        blockStyleList.add(new BlockStyle(R.drawable.purple, view.findViewById(R.id.style6), R.drawable.purple1));

        for (BlockStyle blockStyle : blockStyleList) {
            blockStyle.styleView.setOnClickListener(this);
        }

        // Restores the highlight for the saved style; if no tile's drawable matches, the border,
        // mark and blend image stay as the layout defines them.
        int blockResId = GameConfig.getBlockResByName(GameConfig.getBlockResName());
        for (BlockStyle blockStyle : blockStyleList) {
            if (blockStyle.drawableId == blockResId) {
                blendImage.setImageResource(blockStyle.blendDrawableId);
                alignBorder(blockStyle.styleView);
                break;
            }
        }

        setOnDismissListener(this);
    }

    private void alignBorder(View view){
        // Both views must sit in a ConstraintLayout or these casts fail. The border is constrained
        // on all four sides to the tile so it overlays it exactly, and the mark is pinned to the
        // tile's bottom-end corner.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) borderView.getLayoutParams();
        layoutParams.topToTop = view.getId();
        layoutParams.startToStart = view.getId();
        layoutParams.endToEnd = view.getId();
        layoutParams.bottomToBottom = view.getId();
        borderView.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams markParams = (ConstraintLayout.LayoutParams) markView.getLayoutParams();
        markParams.endToEnd = view.getId();
        markParams.bottomToBottom = view.getId();
        markView.setLayoutParams(markParams);
    }

    /**
     * Optional; when unset, onDismiss still saves the choice but updates no external image.
     */
    public void setPreviewImageView(ImageView previewImageView){
        this.previewImageView = previewImageView;
    }

    public void showFromAnchor(View view) {
        // Clearing the pending name first means that showing and closing without a tap leaves the
        // saved style untouched.
        selectedBlockName = "";
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The name set here is what onDismiss saves and passes to getBlockResByName. Example:
        // tapping style4 stores "pink", shows the pink1 blend, and on dismiss saves "pink".
        switch (v.getId()){
            case R.id.block_sel_back:
                dismiss();
                break;
            case R.id.style1:
                selectedBlockName = "grayblock";
                selectedStyle = "grayblock";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.grayblock1);
                break;
            case R.id.style2:
                selectedBlockName = "blue";
                selectedStyle = "blue";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.blue1);
                break;
            case R.id.style3:
                selectedBlockName = "gray";
                selectedStyle = "gray";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.gray1);
                break;
            case R.id.style4:
                selectedBlockName = "pink";
                selectedStyle = "pink";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.pink1);
                break;
            case R.id.style5:
                selectedBlockName = "green";
                selectedStyle = "green";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.green1);
                break;
            case R.id.style6:
                selectedBlockName = "purple";
                selectedStyle = "purple";
                alignBorder(v);
                blendImage.setImageResource(R.drawable.purple1);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, the back button included, so a picked style is saved however
        // the window closes.
        if(!TextUtils.isEmpty(selectedBlockName)){
            if(context != null) {
                EventUtils.trackEvent(context, "sel_block_bg", "name", selectedStyle);
            }
            GameConfig.setBlockResName(selectedBlockName);
            if(previewImageView != null){
                previewImageView.setImageResource(GameConfig.getBlockResByName(selectedBlockName));
            }
        }
    }

    /**
     * One tile: the block drawable compared with the saved style, the tile view, and the blend
     * image shown while the tile is highlighted.
     */
    public static class BlockStyle{
        public int drawableId;
        public View styleView;
        public int blendDrawableId;

        public BlockStyle(int drawableId, View styleView, int blendDrawableId) {
            this.drawableId = drawableId;
            this.styleView = styleView;
            this.blendDrawableId = blendDrawableId;
        }
    }
}
