/*
 * Singleton that measures the screen and derives vertical bounds for a movable icon. getInstance
 * lazily creates the single instance. toolListOnCreate reads width and height, sorts them into
 * short and long side, and sets the default, upper and lower Y limits from them.
 */
package com.aldatia.toollist_three.live;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class NPLiveToolList {
    private static final String TAG = "NPLiveToolList";
    private static NPLiveToolList npLiveToolList = null;
    int iconsize;
    private WindowManager wm;
    private Activity mAct;
    private int DefaultY = 0;
    private int NICECOUNT_Y = 0;
    private int UpY = 0;
    private int DownY = 0;
    private int shortside, longside;
    //總像素
    private int widthpixels;
    private int heightpixels;

    public static NPLiveToolList getInstance() {
        Log.i(TAG, "getInstance()");
        if (npLiveToolList == null) {
            npLiveToolList = new NPLiveToolList();
        }

        return npLiveToolList;
    }

    private void toolListOnCreate(Context context) {

        wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        //畫面尺寸取得
        int[] PhoneMetrics = getPhoneMetrics(wm);
        widthpixels = PhoneMetrics[0];
        heightpixels = PhoneMetrics[1];

        // A square screen takes the else branch, so its width counts as the long side.
        if (widthpixels < heightpixels) {
            Log.d(TAG, "直");
            shortside = widthpixels;
            longside = heightpixels;
        } else {
            Log.d(TAG, "橫");
            longside = widthpixels;
            shortside = heightpixels;
        }


        DefaultY = NICECOUNT_Y = heightpixels / 10;
        //上下可移動Icon最大範圍
        UpY = heightpixels / 10;
        // For a 1080x1920 screen, UpY is 192 and DownY is 192*9 minus (int)(1080*0.12), that is
        // 1728 - 129 = 1599.
        DownY = (heightpixels / 10) * 9 - (int) (shortside * (0.12 * 1));
    }

    /**
     * getPhoneMetrics()
     *
     * @param wm ->WindowManager
     * @return Metrics {metrics.widthPixels, metrics.heightPixels}
     */
    private int[] getPhoneMetrics(WindowManager wm) {
        // Index 0 is width and index 1 is height, both in pixels of the default display.
        int[] Metrics = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Metrics[0] = metrics.widthPixels;
        Metrics[1] = metrics.heightPixels;
        return Metrics;
    }

}
