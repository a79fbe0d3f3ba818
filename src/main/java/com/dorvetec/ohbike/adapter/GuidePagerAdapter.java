/*
 * Feeds a ViewPager from a list of ready-made page views, adding a view when its page is created
 * and removing it when destroyed, with each view also serving as its own page key.
 */
package com.dorvetec.ohbike.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    private Context mContext;

    public GuidePagerAdapter(Context context, List<View> pageViews) {
        this.mContext = context;
        this.pageViews = pageViews;

    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if(pageViews != null){
            return pageViews.size();
        }else{
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Holds because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

}
