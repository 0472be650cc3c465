/*
 * Gives a ViewPager one inflated banner page per position. instantiateItem builds each page and
 * destroyItem removes it, and the page view itself is the key object. Pages come from getBanner,
 * which a subclass may override to map positions onto the list differently.
 */
package com.zalvotec.who.recycler;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.model.Banner;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.rollpager.RollPagerView;

import java.util.List;

/**
 * The banner pages of the play tab, one after the other: each its picture, and its text when it
 * has one.
 */
public class WinDynamicAdapter extends PagerAdapter {
    /**
     * Protected so a subclass can size its page count from the list. The reference is stored as
     * given, so later changes to the list appear only after the pager is notified.
     */
    protected final List<Banner> banners;

    public WinDynamicAdapter(RollPagerView pager, List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // One page per banner; an empty list gives no pages.
        return banners.size();
    }

    /**
     * The banner shown at a page position.
     */
    protected Banner getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Banner banner = getBanner(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_banner, container, false);
        Glide.with(container.getContext()).load(banner.getImgUrl()).into((ImageView) view.findViewById(R.id.banner_image));
        TextView descView = (TextView) view.findViewById(R.id.banner_desc);
        descView.setText(banner.getDesc());
        // A null or empty description hides the text view, so the image fills the page alone.
        descView.setVisibility(TextUtils.isEmpty(banner.getDesc()) ? View.GONE : View.VISIBLE);
        container.addView(view);
        // The returned view is the key that isViewFromObject compares by identity and that
        // destroyItem removes.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
