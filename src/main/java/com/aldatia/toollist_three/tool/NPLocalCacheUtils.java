package com.aldatia.toollist_three.tool;

import android.content.Context;

import com.aldatia.niceplayfivestarrate.NPFiveStarLocalCacheUtils;

/**
 * NPBitmapUtils' disk and network tier: the five-star loader, which downloads, disk-caches and
 * fills the given memory cache.
 */
public class NPLocalCacheUtils extends NPFiveStarLocalCacheUtils {

	/**
	 * The loader fills memoryCacheUtils, so pass the same instance that the memory tier is read
	 * from.
	 */
	public NPLocalCacheUtils(Context context, NPMemoryCacheUtils memoryCacheUtils) {
		super(context, memoryCacheUtils);
	}
}
