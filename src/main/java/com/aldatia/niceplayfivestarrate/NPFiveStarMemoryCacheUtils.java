/*
 * Keeps decoded bitmaps in an LRU map keyed by string, with each entry weighted by its byte count.
 */
package com.aldatia.niceplayfivestarrate;

import android.graphics.Bitmap;
import android.util.LruCache;

public class NPFiveStarMemoryCacheUtils {

    private LruCache<String, Bitmap> mMemoryCache;

    public NPFiveStarMemoryCacheUtils() {

            // One eighth of the maximum heap, in bytes, to match sizeOf; a 256 MB maximum heap
            // gives a 32 MB budget.
            long valueSize = Runtime.getRuntime().maxMemory() / 8;
        // 设置图片缓存大小为程序最大可用内存的1/8
        mMemoryCache = new LruCache<String, Bitmap>((int) valueSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * 从内存中获取图片
     */
    public Bitmap getBitmapFromMemory(String key){

        return mMemoryCache.get(key);
    }

    /**
     * 往内存中增加图片
     */
    public void setBitmapToMemory(String key, Bitmap bitmap){

        mMemoryCache.put(key, bitmap);
    }
}
