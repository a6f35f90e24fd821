/*
 * Feeds a fixed list of ready-made page views to a ViewPager: each page's object is the View
 * itself, so instantiateItem attaches the list's view, destroyItem detaches it and
 * isViewFromObject compares by identity. The list is held by reference, so changes to it need
 * notifyDataSetChanged.
 */
package com.welrovan.theme.store;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Shows the given page views in their list order.
 */
public class ThemePagerAdapter extends PagerAdapter {

    private final ArrayList<View> pages;

    public ThemePagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so destroyItem must remove a page before the pager
        // instantiates that position again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
