/*
 * Adapter that lists every banner except the first, so row p shows element p+1 of the banner list.
 * getView returns the ImageView stored on that banner and loads its image through
 * NPToolListActivity.npBitmapUtils. It also attaches a click handler that works while
 * NPBannerFragment.clickable is true: it clears that flag, sets imglistclick, and reports the
 * banner's index, link type, app id and web URL to the listener.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

public class NPImgListAdapter extends BaseAdapter {
    /**
     * Shared flag that this class only ever sets to true, on an accepted banner click.
     */
    public static Boolean imglistclick = false;
    public OnPreEventListListener ListPreEventListener;
    private Context context;
    private int currentItem;
    private LayoutInflater inflater = null;
    private List<NPBannerData> npBannerDataList = null;

    public NPImgListAdapter(Context context, List<NPBannerData> npBannerDataList) {
        this.context = context;
        this.npBannerDataList = npBannerDataList;
    }

    public void setPreEventListListener(
            OnPreEventListListener preEventListener) {
        ListPreEventListener = preEventListener;
    }


    @Override
    public int getCount() {

        // One fewer than the list size because element 0 is skipped; a list of 4 banners gives 3
        // rows.
        return npBannerDataList.size() - 1;
    }

    @Override
    public Object getItem(int i) {

        return npBannerDataList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    //覆寫getView() ，更改每個元件的格式

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Row 0 maps to banner 1 and row 2 to banner 3, matching the first element that getCount
        // skips.
        final int page = position + 1;
        Log.d("page", "page = " + page);
        ImageView recycledView = (ImageView) convertView;
        // The recycled view is not reused; each row returns the ImageView held by its banner data.
        convertView = npBannerDataList.get(page).getImageView();

        final int Bantype = npBannerDataList.get(page).getLinkType();
        final String PreAppID = npBannerDataList.get(page).getPreAppID();
        final String Weburl = npBannerDataList.get(page).getWebViewUrl();
        Log.d("Testplay", "page = " + page);
        Log.d("Testplay", "Bantype = " + Bantype);
        Log.d("Testplay", "Weburl = " + Weburl);

        // A new holder is created and tagged on each call, so the tag read below is this same
        // holder.
        ViewHolder holder = new ViewHolder();
        holder.iv = (ImageView) convertView;
        convertView.setTag(holder);

        if (convertView != null) {
            //直接取得convertView中設置的ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View getView) {

                // The shared clickable flag lets only one click through until other code sets it
                // back to true.
                if (NPBannerFragment.clickable == true) {
                    NPBannerFragment.clickable = false;
                    imglistclick = true;

                    // ListPreEventListener must be set before a click arrives; the last argument,
                    // 123456789, is passed as toolListDelay.
                    ListPreEventListener.onProcessListDoneEvent(page, "ok", npBannerDataList.get(page).getLinkType(), PreAppID, npBannerDataList.get(page).getWebViewUrl(), 123456789);

                }
                if (NPBannerFragment.clickable == true) {
                    Log.d("clickable", "true");
                }
                if (NPBannerFragment.clickable == false) {
                    Log.d("clickable", "false");
                }
            }
        });
        // disPlay uses a memory-cached bitmap if there is one, and otherwise fetches the image by
        // the banner URL.
        NPToolListActivity.npBitmapUtils.disPlay(holder.iv, npBannerDataList.get(page).getBannerUrl());

        Log.d("Testplay2", "page = " + page);
        Log.d("Testplay2", "Bantype = " + Bantype);
        Log.d("Testplay2", "Weburl = " + Weburl);
        Log.d("Testplay3", "page = " + page);
        Log.d("Testplay3", "Bantype = " + Bantype);
        Log.d("Testplay3", "Weburl = " + Weburl);

        return convertView;
    }

    //自定義一個ImageView , 這是從adapter抽出來的部份
    private static class ViewHolder {

        ImageView iv;
    }

    public interface OnPreEventListListener {
        void onProcessListDoneEvent(int pictureIndex, String responseCode, int linkType, String appId, String webViewUrl, long toolListDelay);
    }
}
