/*
 * Shows a tab bar for a user screen in one of two forms: a plain title with a bold copy and an
 * underline, or a skin layout with a background image behind the selected title. titleMode decides
 * which layout setCustomView builds and which view ids updateTabState looks up on selection
 * changes. applySkin clears the flag only when the skin supplies a tab background, and removeSkin
 * sets it again and rebuilds; tabs must exist before titles are passed in.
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
import com.kwad.sdk.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import skinning.Skinnable;

public class UserTitleSkinTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener, Skinnable {
    /**
     * Kept so rebuilds in skin form and later selection changes reuse the skin's background.
     */
    public Drawable tabBackground;
    public List<String> titles = new ArrayList<>();
    /**
     * Starts in title form; only applySkin clears it.
     */
    public boolean titleMode = true;

    public UserTitleSkinTabLayout(Context context) {
        this(context, null);
    }

    public UserTitleSkinTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTitleSkinTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Listens to its own tabs so selection changes restyle them.
        addOnTabSelectedListener(this);
    }

    /**
     * Updates one tab in place; it needs all three title views, or both skin views, otherwise the
     * tab stays as it is.
     */
    private void updateTabState(Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        if (customView != null) {
            if (titleMode) {
                TextView textView = customView.findViewById(R.id.title);
                TextView titleBold = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bold);
                ImageView imageView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bottom_line);
                if (textView == null || imageView == null || titleBold == null) {
                    return;
                }
                if (isSelected) {
                    textView.setVisibility(View.INVISIBLE);
                    titleBold.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    titleBold.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            } else {
                final TextView textView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_tv);
                final ImageView imageView = customView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_iv);
                if (textView == null || imageView == null) {
                    return;
                }
                if (isSelected) {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageDrawable(tabBackground);
                } else {
                    textView.setTextColor(Color.parseColor("#808080"));
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Rebuilds every tab with the title layout; each position indexes titles directly, so the list
     * needs at least one entry per tab.
     */
    private void applyTitleLayout() {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            // A missing tab ends the loop, so later tabs keep their old views.
            if (tab == null) return;
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }
            tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_main_tab);
            View tabView = tab.getCustomView();
            TextView title = tabView.findViewById(R.id.title);
            TextView titleBold = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bold);
            ImageView bottomLine = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title_bottom_line);

            // The same text in both views keeps the title unchanged when their visibility swaps.
            title.setText(titles.get(i));
            titleBold.setText(titles.get(i));

            // INVISIBLE keeps the plain title's space while the bold copy shows, so the tab does
            // not change width.
            if (i == getSelectedTabPosition()) {
                titleBold.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                titleBold.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skin-form builder; the user layout must contain both skin view ids, since they are used
     * without a null check.
     */
    private void applySkinLayout(Drawable background) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                return;
            }
            View customView = tab.getCustomView();
            if (customView != null) {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }
            tab.setCustomView(color.number.paint.book.pixel.art.draw.puzzle.picture.R.layout.tablayout_user);
            View tabView = tab.getCustomView();
            TextView title = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_tv);
            ImageView icon = tabView.findViewById(color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.tab_skin_iv);
            title.setText(titles.get(i));
            // With three tabs and tab 1 selected, only tab 1 gets the background and white text;
            // tabs 0 and 2 are grey with no image.
            if (i == getSelectedTabPosition()) {
                icon.setImageDrawable(background);
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextColor(Color.parseColor("#808080"));
                icon.setImageDrawable(null);
            }
        }
    }


    @Override
    public void onTabSelected(Tab tab) {
        updateTabState(tab, true);
    }

    @Override
    public void onTabUnselected(Tab tab) {
        updateTabState(tab, false);
    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The mode switches only when a drawable is found; otherwise the tabs keep the title
        // layout and its handling.
        Drawable skinDrawable = SkinHelper.getInstance().getSkinDrawable("tab_bg");
        if (skinDrawable != null) {
            titleMode = false;
            tabBackground = skinDrawable;
            applySkinLayout(skinDrawable);
        }
    }

    @Override
    public void removeSkin() {
        // The flag is reset first so the rebuild and later selection events use the title view
        // ids.
        titleMode=true;
        applyTitleLayout();
    }

    /**
     * Takes the titles and rebuilds all tabs in the current form; it keeps the caller's list
     * itself, so later rebuilds read whatever that list holds then.
     */
    public void setCustomView(List<String> titles) {
        this.titles = titles;
        if (titleMode) {
            applyTitleLayout();
        } else {
            applySkinLayout(tabBackground);
        }
    }

}
