package com.aldatia.news_three;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatia.vip_three.NPVIPDownLoadImageTask;

import java.util.List;

/**
 * Pages of the news popup. Each page is the ImageView kept on its banner data; its picture is
 * downloaded from the banner Url when the page is first built. Clicks go through the activity's
 * "go" button, not through the pages.
 */
public class NPNewsPagerAdapter extends PagerAdapter {

    private Context context;
    private List<NPNewsBannerData> npNewsBannerDataList = null;

    public NPNewsPagerAdapter(Context context, List<NPNewsBannerData> npNewsBannerDataList) {
        this.context = context;
        this.npNewsBannerDataList = npNewsBannerDataList;
    }

    @Override
    public int getCount() {
        // The list is held by reference. After changing it, call notifyDataSetChanged before the
        // pager reads it again.
        return npNewsBannerDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view lives on the banner data and outlives its page. destroyItem has to remove it
        // before the page is built again, because adding a view that still has a parent throws.
        ImageView imageView = npNewsBannerDataList.get(position).getImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The picture is fetched only once; a page built again keeps the bitmap it already has.
        if (imageView.getDrawable() == null) {
            new NPVIPDownLoadImageTask(imageView).execute(npNewsBannerDataList.get(position).getBannerUrl());
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
