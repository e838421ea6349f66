/*
 * Serves a ViewPager its pages from the banner list it is given. instantiateItem takes each
 * banner's own ImageView, wires its tap, attaches it and starts its image load, and destroyItem
 * detaches it again. The tap handler and the static NPBannerFragment.clickable flag act as a latch
 * shared with the fragment. setPreEventListener has to be called before the first tap, because the
 * handler calls the listener without a check.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/**
 * The banner carousel's pages: each page is the banner's own ImageView, loaded through the tool
 * list's bitmap cache. A tap reports the banner's link to the listener, once until the fragment
 * sets NPBannerFragment.clickable again (the pager twin of NPImgListAdapter).
 */
public class NPPagerAdapter extends PagerAdapter {
    private Context context;
    private List<NPBannerData> npBannerDataList = null;
    private OnPreEventListener preEventListener;

    public NPPagerAdapter(Context context, List<NPBannerData> npBannerDataList) {
        this.context = context;
        this.npBannerDataList = npBannerDataList;
    }

    public void setPreEventListener(OnPreEventListener preEventListener) {
        this.preEventListener = preEventListener;
    }

    @Override
    public int getCount() {
        return npBannerDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final NPBannerData npBannerData = npBannerDataList.get(position);
        // The same ImageView comes back each time the page is recreated, so destroyItem must have
        // removed it first; addView refuses a view that already has a parent.
        ImageView imageView = npBannerData.getImageView();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NPBannerFragment.clickable) {
                    // The flag is cleared before reporting, so a second tap finds it false and
                    // does nothing.
                    NPBannerFragment.clickable = false;
                    Log.d("NPPagerAdapter", "page = " + position + " , linkType = " + npBannerData.getLinkType());
                    preEventListener.onProcessDoneEvent(position, "ok", npBannerData.getLinkType(), npBannerData.getPreAppID(), npBannerData.getWebViewUrl(), 123456789);
                }
            }
        });
        container.addView(imageView);
        NPToolListActivity.npBitmapUtils.disPlay(imageView, npBannerData.getBannerUrl());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnPreEventListener {
        void onProcessDoneEvent(int pictureIndex, String responseCode, int linkType, String preAppID, String webViewUrl, long toolListDelay);
    }
}
