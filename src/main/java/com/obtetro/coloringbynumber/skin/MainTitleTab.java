/*
 * Shows a top tab bar in one of two forms: a plain title with a bold copy and an underline, or a
 * skin layout with a background image behind the selected title. useTitleLayout chooses the form;
 * setTitles builds the tab views in the current form, applySkin switches to the skin form only
 * when the skin supplies a tab background, and removeSkin returns to the title form. The class
 * listens to its own selection events and updates only the tabs that change, looking up the same
 * view ids the builders inflated, so the flag and the inflated layout must match.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.kwad.sdk.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import skinning.Skinnable;

public class MainTitleTab extends TabLayout implements Skinnable, TabLayout.OnTabSelectedListener {

    /**
     * Background drawn behind the selected tab in skin form; kept so later rebuilds and selection
     * changes reuse it.
     */
    public Drawable skinBackground;
    /**
     * Indexed by tab position in both builders, so it needs one entry per tab.
     */
    public List<String> titles= new ArrayList<>();
    public boolean useTitleLayout;
    /**
     * Remembered so removeSkin can rebuild position 0 with the layout chosen by the last
     * setTitles.
     */
    public boolean featureMode;

    public MainTitleTab(Context context) {
        this(context, null);
    }

    public MainTitleTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTitleTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers itself so selection changes reach updateTabState without outside wiring.
        addOnTabSelectedListener(this);
        useTitleLayout = true;
    }

    /**
     * Updates one tab in place instead of rebuilding all tabs. In title form each missing view is
     * skipped on its own; in skin form both views must exist or nothing changes.
     */
    private void updateTabState(Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        if (customView != null) {
            if (useTitleLayout) {
                TextView textView = customView.findViewById(R.id.title);
                TextView titleBold = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bold);
                ImageView imageView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bottom_line);
                if (isSelected) {
                    if (textView != null) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    if (titleBold != null) {
                        titleBold.setVisibility(View.VISIBLE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (titleBold != null) {
                        titleBold.setVisibility(View.INVISIBLE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            } else {
                final TextView textView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_tv);
                final ImageView imageView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_iv);
                if (textView == null || imageView == null) {
                    return;
                }
                if (isSelected) {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageDrawable(skinBackground);
                } else {
                    textView.setTextColor(Color.parseColor("#808080"));
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Replaces every tab's view with the title layout, using the feature layout for position 0
     * when featureMode is set. Selected tabs show the bold copy and the underline and set the
     * plain text INVISIBLE, which keeps its space so the tab width stays the same between states.
     */
    private void applyTitleLayout(boolean featureMode) {
        this.featureMode = featureMode;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            // A missing tab ends the whole loop, so later tabs keep their old views.
            if (tab == null) return;
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }
            if(i==0){
                if(featureMode){
                    tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_feature_tab);
                }else {
                    tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_main_tab);
                }
            }else {
                tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_main_tab);
            }

            View tabView = tab.getCustomView();
            TextView title = tabView.findViewById(R.id.title);
            TextView titleBold = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bold);
            ImageView bottomLine = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bottom_line);

            // Both views carry the same text, so swapping their visibility shows the same title.
            title.setText(titles.get(i));
            titleBold.setText(titles.get(i));

            if (i == getSelectedTabPosition()) {
                bottomLine.setVisibility(View.VISIBLE);
                titleBold.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
                titleBold.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Skin-form builder; a tab whose layout lacks either view keeps the layout's own text and
     * colours.
     */
    private void applySkinLayout(Drawable background) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null){
                return;
            }
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }

            tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_main_top_skin);
            View tabView = tab.getCustomView();
            TextView title = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_tv);
            ImageView icon = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_iv);
            if (title != null && icon != null) {
                title.setText(titles.get(i));
                if (i == getSelectedTabPosition()) {
                    icon.setImageDrawable(background);
                    title.setTextColor(Color.WHITE);
                } else {
                    title.setTextColor(Color.parseColor("#808080"));
                    icon.setImageDrawable(null);
                }
            }
        }
    }


    @Override
    public void onTabSelected(Tab tab) {
        if(getContext()!= null) {
            // Records the selected tab's text as an event before changing its look.
            EventUtils.trackEvent(getContext(), "check_subcatagory", "catagory", tab.getText());
        }
        updateTabState(tab, true);
    }

    @Override
    public void onTabUnselected(Tab tab) {
        updateTabState(tab, false);
    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    /**
     * Stores the list, then rebuilds only when its size equals the tab count; with three titles
     * for four tabs the old views stay but the new list is kept. featureMode reaches the field
     * only in title form.
     */
    public void setTitles(List<String> titles,boolean featureMode) {
        this.titles = titles;
        if (titles.size() != getTabCount()) {
            return;
        }
        if (useTitleLayout) {
            applyTitleLayout(featureMode);
        } else {
            applySkinLayout(skinBackground);
        }
    }

    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The mode switches only when a drawable is found; otherwise the tabs keep the title
        // layout and its handling.
        Drawable skinDrawable = SkinHelper.getInstance().getSkinDrawable("tab_bg");
        if (skinDrawable != null) {
            useTitleLayout = false;
            skinBackground = skinDrawable;
            applySkinLayout(skinDrawable);
        }
    }

    @Override
    public void removeSkin() {
        // The flag is reset before the rebuild so later selection events look up the title view
        // ids.
        useTitleLayout=true;
        applyTitleLayout(featureMode);
    }

}
