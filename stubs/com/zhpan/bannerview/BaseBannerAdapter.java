// Stand-in for the zhpan BannerViewPager library: the adapter that makes and fills banner pages.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected List<T> mList = new ArrayList<>();

    /** Layout of the page for this view type. */
    public abstract int getLayoutId(int viewType);

    /** Makes the holder for an inflated page. */
    public abstract VH createViewHolder(@NonNull ViewGroup parent, View itemView, int viewType);

    /** Fills the page for data, the position-th of pageSize items. */
    protected abstract void onBind(VH holder, T data, int position, int pageSize);

    void setData(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBind(holder, mList.get(position), position, mList.size());
    }

    @Override
    public int getItemCount() {
        // This is the plain item count, unlike the library, which reports a larger count while
        // looping.
        return mList.size();
    }
}
