/*
 * Pager adapter that shows one thumbnail page per ImgInfo. Each page is inflated from item_hot_img
 * and its image is loaded through Glide with a request from RequestFactory. The page is added to
 * the container and reports its position to the listener when tapped. getItemPosition returns
 * POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.ImgInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util.RequestFactory;

import java.util.List;

public class HorizontalPagerAdapter extends PagerAdapter {

    public List<ImgInfo> data;
    public Context mContext;
    public LayoutInflater mLayoutInflater;

    public OnPageClickListener listener;

    public HorizontalPagerAdapter(Context context, List<ImgInfo> data) {
        this.mContext = context;
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return data != null ? data.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.item_hot_img, container, false);
        ImageView imageView = view.findViewById(R.id.img_item);
        // 加载网络图片
        ((RequestBuilder) Glide.with(mContext).load(RequestFactory.buildRequest(data.get(position).getThumbnailUrl())).dontAnimate()).into(imageView);

        // The page view itself is returned as the key object, which isViewFromObject matches by
        // equality.
        container.addView(view);
        // The listener is read at click time, so one set later still reaches existing pages; the
        // position is fixed when the page is created.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPageClick(position);
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so changes to the list appear.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }

    public void setOnClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
