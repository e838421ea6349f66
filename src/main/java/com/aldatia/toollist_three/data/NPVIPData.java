/*
 * Holds one VIP row behind plain setters and getters. Every String field starts as "", so a getter
 * returns null only if a setter was given null, and the int fields start at 0.
 */
package com.aldatia.toollist_three.data;

/**
 * One row of a VIP list: title, type ("VIPDataBind", "VIPNEWMessage", "VIPGiftCodeCenter",
 * "VIPMarket"), sort order, sub titles, NEW flag, url, message text and start time.
 */
public class NPVIPData {
	private String vipTitle = "";
	private String vipType = "";
	/**
	 * Sort order as an int; any ordering of rows is left to the code that reads it.
	 */
	private int vipSort;
	private String vipSubTitle1 = "";
	private String vipSubTitle2 = "";
	private int vipNewPost;
	private String vipUrl = "";
	private String vipMessage = "";
	/**
	 * Start time is kept as the text received; nothing here parses it.
	 */
	private String vipStartTime = "";

	public void setVIPTitle(String title) {
		this.vipTitle = title;
	}

	public void setVIPType(String type) {
		this.vipType = type;
	}

	public void setVIPSort(int sort) {
		this.vipSort = sort;
	}

	public void setVIPSubTitle1(String subTitle) {
		this.vipSubTitle1 = subTitle;
	}

	public void setVIPSubTitle2(String subTitle) {
		this.vipSubTitle2 = subTitle;
	}

	public void setVIPNewPost(int newPost) {
		this.vipNewPost = newPost;
	}

	public void setVIPUrl(String url) {
		this.vipUrl = url;
	}

	public void setVIPMessage(String message) {
		this.vipMessage = message;
	}

	public void setVIPStartTime(String startTime) {
		this.vipStartTime = startTime;
	}

	public String getVIPTitle() {
		return vipTitle;
	}

	public String getVIPType() {
		return vipType;
	}

	public int getVIPSort() {
		return vipSort;
	}

	public String getVIPSubTitle1() {
		return vipSubTitle1;
	}

	public String getVIPSubTitle2() {
		return vipSubTitle2;
	}

	public String getVIPUrl() {
		return vipUrl;
	}

	public String getVIPMessage() {
		return vipMessage;
	}

	public String getVIPStartTime() {
		return vipStartTime;
	}
}
