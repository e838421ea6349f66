package com.aldatia.news_three;

import com.aldatia.toollist_three.data.NPBannerData;

/**
 * One page of the news popup: the same data as a tool-list banner.
 */
public class NPNewsBannerData extends NPBannerData {
}
