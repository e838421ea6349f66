/*
 * Forwards image display requests to a local cache helper. That helper is built around a memory
 * cache helper created here, and both display methods pass the target view and URI to its
 * getBitmapFromNet.
 */
package com.aldatia.niceplayfivestarrate;

import android.content.Context;
import android.widget.ImageView;

public class NPFiveStarBitmapUtils {
    private Context context;


    //内存缓存类
    private NPFiveStarMemoryCacheUtils mMemoryCacheUtils;
    //本地缓存
    private NPFiveStarLocalCacheUtils mLocalCacheUtils;
    public NPFiveStarBitmapUtils(Context context){
        this.context  = context;
        //初始化二级缓存对象，在这里值传递，利于复用
        mMemoryCacheUtils = new NPFiveStarMemoryCacheUtils();
        mLocalCacheUtils = new NPFiveStarLocalCacheUtils(context,mMemoryCacheUtils);
    }
    public void disPlay(ImageView ima,String uri){
        //显示网络图片并缓存
        mLocalCacheUtils.getBitmapFromNet(ima,uri);
    }
    /**
     * Makes the same call as disPlay; the two methods differ only in name.
     */
    public void disPlayBookMark(ImageView ima,String uri){
        //显示网络图片并缓存
        mLocalCacheUtils.getBitmapFromNet(ima,uri);
    }


}
