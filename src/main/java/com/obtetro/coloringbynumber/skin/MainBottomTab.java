/*
 * Builds a bottom tab bar whose icons are animated GIFs, taken from the app's own assets or from a
 * skin's assets. loadGifs decodes a selected and an unselected GifDrawable per position into two
 * sparse arrays, with a community or daily pair at position 2, then setupTabViews inflates a
 * custom view for each tab and caches its icon, title and red-dot views by position. applySkin and
 * removeSkin both rerun loadGifs with the stored communityEnabled flag, so tabs must be added
 * before loadGifs runs or there is nothing to rebuild.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;

import java.lang.reflect.InvocationTargetException;

import app.util.AppPrefs;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import skinning.Skinnable;

public class MainBottomTab extends TabLayout implements Skinnable {

    /**
     * Keyed by tab position 0 to 3 and filled only by loadGifs, so a lookup before that call
     * yields null.
     */
    public SparseArray<GifDrawable> unselectedGifs =new SparseArray<>(4);

    public SparseArray<GifDrawable> selectedGifs=new SparseArray<>(4);

    public SparseArray<GifImageView> tabIconViews =new SparseArray<>(4);

    public SparseArray<TextView> tabTitleViews =new SparseArray<>(4);

    /**
     * Key 0 holds the dot of position 1 and key 1 the dot of position 2; key 1 is written only
     * when community is off, so an entry from an earlier rebuild can remain.
     */
    public SparseArray<ImageView> tabRedDotViews =new SparseArray<>(2);

    /**
     * Decides what position 2 shows; set by loadGifs and reused by applySkin and removeSkin.
     */
    public boolean communityEnabled;

    public MainBottomTab(Context context) {
        this(context, null);
    }

    public MainBottomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Rebuilds every tab's custom view from scratch, so it can run again after each skin change.
     * The position branches cover 0 to 3 only; a tab at a higher position keeps the layout's
     * default content and only gets the selection colour.
     */
    private void setupTabViews() {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    // The old custom view is detached from its parent first so the freshly
                    // inflated layout replaces it instead of sitting beside it.
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    if (parent != null) {
                        parent.removeView(customView);
                    }
                }

                tab.setCustomView(R.layout.tablayout_tab);
                View tabView = tab.getCustomView();

                GifImageView icon = tabView.findViewById(R.id.tab_gif_img_enlarge);
                TextView title = tabView.findViewById(R.id.tab_title);

                tabIconViews.put(i,icon);
                tabTitleViews.put(i,title);

                ImageView calendarDotIv = tabView.findViewById(R.id.tab_red_dot_iv);

               // The selected colour set here is overridden by the selection check at the end, so
               // tab 0 only keeps it while selected.
               if(i==0){

                   calendarDotIv.setVisibility(View.GONE);
                   icon.setImageDrawable(unselectedGifs.get(i));
                   title.setText(R.string.string_99_54);
                   title.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
               }

               if(i==1){
                   // red dot
                   boolean isShow = AppPrefs.isThemeDayRedDot(getContext());
                   if (isShow) {
                       calendarDotIv.setVisibility(View.VISIBLE);
                   } else {
                       calendarDotIv.setVisibility(View.GONE);
                   }
                   tabRedDotViews.put(0,calendarDotIv);

                   icon.setImageDrawable(unselectedGifs.get(i));
                   title.setText("故事");
               }


                if(i==2){

                    // With community on, position 2 has no red dot and uses the community GIFs;
                    // otherwise it mirrors position 1 with the calendar preference and caches its
                    // dot under key 1.
                    if(communityEnabled){
                        calendarDotIv.setVisibility(View.GONE);
                        icon.setImageDrawable(unselectedGifs.get(i));
                        title.setText("社区");

                    }else {
                        // red dot
                        boolean isShow = AppPrefs.isCalendarDayRedDot(getContext());
                        if (isShow) {
                            calendarDotIv.setVisibility(View.VISIBLE);
                        } else {
                            calendarDotIv.setVisibility(View.GONE);
                        }

                        tabRedDotViews.put(1,calendarDotIv);
                        icon.setImageDrawable(unselectedGifs.get(i));
                        title.setText(R.string.string_99_56);
                    }
                }

                if(i==3){

                    calendarDotIv.setVisibility(View.GONE);
                    icon.setImageDrawable(unselectedGifs.get(i));
                    title.setText(R.string.string_99_53);
                }


                // Runs after the position branch so the selected tab ends with the selected GIF
                // and colour; for example, if tab 2 is selected during a rebuild, only tab 2 shows
                // selectedGifs.get(2).
                if(getSelectedTabPosition()==i){
                    icon.setImageDrawable(selectedGifs.get(i));
                    title.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
                }else {
                    title.setTextColor(getResources().getColor(R.color.main_tab_text_un_select_color));
                }

            }
        }
    }

    /**
     * Each GIF is stopped, limited to one loop and sped up by 1.2, so it sits still until started.
     * If decoding fails, the method returns before any put, the arrays keep entries from an
     * earlier call and the tabs are not rebuilt.
     */
    public void loadGifs(AssetManager assets,boolean showCommunity) {
        this.communityEnabled=showCommunity;

        try {
            //0
            GifDrawable home_unSelect = new GifDrawable(assets,"home_in.gif");
            home_unSelect.stop();
            home_unSelect.setLoopCount(1);
            home_unSelect.setSpeed(1.2f);
            //1
            GifDrawable find_unSelect = new GifDrawable(assets,"find_in.gif");
            find_unSelect.stop();
            find_unSelect.setLoopCount(1);
            find_unSelect.setSpeed(1.2f);
            //2
            GifDrawable daily_unSelect = new GifDrawable(assets,"daily_in.gif");
            daily_unSelect.stop();
            daily_unSelect.setLoopCount(1);
            daily_unSelect.setSpeed(1.2f);
            //3
            GifDrawable me_unSelect = new GifDrawable(assets,"me_in.gif");
            me_unSelect.stop();
            me_unSelect.setLoopCount(1);
            me_unSelect.setSpeed(1.2f);
            //0
            GifDrawable home_select = new GifDrawable(assets,"home_out.gif");
            home_select.stop();
            home_select.setLoopCount(1);
            home_select.setSpeed(1.2f);
            //1
            GifDrawable find_select = new GifDrawable(assets,"find_out.gif");
            find_select.stop();
            find_select.setLoopCount(1);
            find_select.setSpeed(1.2f);
            //2
            GifDrawable daily_select = new GifDrawable(assets,"daily_out.gif");
            daily_select.stop();
            daily_select.setLoopCount(1);
            daily_select.setSpeed(1.2f);
            //3
            GifDrawable me_select = new GifDrawable(assets,"me_out.gif");
            me_select.stop();
            me_select.setLoopCount(1);
            me_select.setSpeed(1.2f);

            unselectedGifs.put(0,home_unSelect);
            unselectedGifs.put(1,find_unSelect);

            selectedGifs.put(0,home_select);
            selectedGifs.put(1,find_select);

            // The daily pair is decoded in every case but stored only in the else branch.
            if(showCommunity){
                GifDrawable community_out = new GifDrawable(assets, "community_in.gif");
                community_out.stop();
                community_out.setLoopCount(1);
                community_out.setSpeed(1.2f);

                GifDrawable community_in = new GifDrawable(assets, "community_out.gif");
                community_in.stop();
                community_in.setLoopCount(1);
                community_in.setSpeed(1.2f);

                unselectedGifs.put(2,community_out);
                selectedGifs.put(2,community_in);
            }else {
                unselectedGifs.put(2,daily_unSelect);
                selectedGifs.put(2,daily_select);
            }

            unselectedGifs.put(3,me_unSelect);
            selectedGifs.put(3,me_select);

            setupTabViews();
        } catch (Exception e) {
            return;
        }
    }


    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // When the skin has no asset manager, the current GIFs stay in place.
        AssetManager assetManager = SkinHelper.getInstance().loadAssetManager();
        if (assetManager != null) {
            loadGifs(assetManager,communityEnabled);
        }
    }

    @Override
    public void removeSkin() {
        // Reloads the GIFs bundled in the app's own assets.
        loadGifs(getContext().getAssets(),communityEnabled);
    }


}
