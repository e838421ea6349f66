/*
 * Shows a bitmap for a URL in an ImageView. It checks the memory cache first and otherwise hands
 * off to NPLocalCacheUtils.getBitmapFromNet. The memory cache is built first because the local
 * cache receives it in its constructor.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class NPBitmapUtils {
    private Context context;
    private NPLocalCacheUtils mLocalCacheUtils;
    private NPMemoryCacheUtils mMemoryCacheUtils;

    public NPBitmapUtils(Context context) {
        this.context = context;
        mMemoryCacheUtils = new NPMemoryCacheUtils();
        mLocalCacheUtils = new NPLocalCacheUtils(context, mMemoryCacheUtils);
    }

    public void disPlay(ImageView iv, String url) {
        Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            Log.d("abc", "從內存獲取圖片");
        } else {
            mLocalCacheUtils.getBitmapFromNet(iv, url);
        }
    }

    /**
     * Skips the memory-cache check and always goes through getBitmapFromNet.
     */
    public void disPlayBookMark(ImageView iv, String url) {
        mLocalCacheUtils.getBitmapFromNet(iv, url);
    }
}
