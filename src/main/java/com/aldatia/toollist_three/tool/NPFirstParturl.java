/*
 * Holds a context, a banner list and a pre-event listener set from outside. The stored listener
 * has the type of NPPagerAdapter's OnPreEventListener, not the nested interface of the same name
 * declared below, and setPreEventListener is the only way the listener is set.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;

import com.aldatia.toollist_three.data.NPBannerData;

import java.util.List;

public class NPFirstParturl {
    private Context context;
    private List<NPBannerData> npBannerDataList = null;

    public NPFirstParturl(Context context, List<NPBannerData> npBannerDataList) {
        this.context = context;
        this.npBannerDataList = npBannerDataList;
    }

    public NPPagerAdapter.OnPreEventListener PreEventListener;

    public void setPreEventListener(
            NPPagerAdapter.OnPreEventListener preEventListener) {
        PreEventListener = preEventListener;
    }

    public interface OnPreEventListener {
        void onProcessDoneEvent(int linkType, String responseCode, int pictureIndex, String PreAppID, long toolListDelay);
    }
}
