package com.aldatia.toollist_three.tool;

import com.aldatia.niceplayfivestarrate.NPFiveStarMemoryCacheUtils;

/**
 * NPBitmapUtils' memory tier: the five-star LRU bitmap cache.
 */
public class NPMemoryCacheUtils extends NPFiveStarMemoryCacheUtils {
}
