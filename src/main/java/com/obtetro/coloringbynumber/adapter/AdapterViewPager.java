/*
 * Serves ViewPager pages straight from a list of fragments. getItem returns the entry at the
 * position and getCount returns the list's size, so the list's order is the page order.
 */
package com.obtetro.coloringbynumber.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments; the adapter keeps the caller's list, not a copy.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    public List<? extends Fragment> fragments;

    public AdapterViewPager(@NonNull FragmentManager fm, int behavior, List<? extends Fragment> fragments) {
        super(fm, behavior);
        // The pager only learns of later changes to this list after notifyDataSetChanged.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
