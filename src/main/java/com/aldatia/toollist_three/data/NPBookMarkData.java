/*
 * Holds one tab's fields behind plain setters and getters that do no checks or conversion. The two
 * Bitmap fields start null and have their own setters apart from the picture urls, so a reader
 * must allow for a tab whose images are not yet set.
 */
package com.aldatia.toollist_three.data;

import android.graphics.Bitmap;

/**
 * One tab (bookmark) of the tool list, as the bookmark query returns it, with its two tab images
 * (released and pressed).
 */
public class NPBookMarkData {
	private int bookmarkID;
	private int bookmarkStatus;
	/**
	 * Shown as the tab's label; null until set, since unlike other data classes here the strings
	 * have no "" default.
	 */
	private String bookmarkTitle;
	private String bookmarkMemo;
	private String bookmarkLogdate;
	/**
	 * Decides which page the tab opens; compared as a string.
	 */
	private String bookmarkType;
	private String bookmarkWebViewUrl;
	/**
	 * Url of the released-state picture; the matching Bitmap is stored separately below.
	 */
	private String bookmarkPicUrlRelease;
	private String bookmarkPicUrlPressed;
	/**
	 * Decoded pictures for the released and pressed states; both stay null until their setters are
	 * called.
	 */
	private Bitmap bookmarkBitmapRelease;
	private Bitmap bookmarkBitmapPressed;

	public void setBookmarkID(int bookmarkID) {
		this.bookmarkID = bookmarkID;
	}

	public void setBookmarkStatus(int bookmarkStatus) {
		this.bookmarkStatus = bookmarkStatus;
	}

	public String getBookmarkTitle() {
		return bookmarkTitle;
	}

	public void setBookmarkTitle(String bookmarkTitle) {
		this.bookmarkTitle = bookmarkTitle;
	}

	public void setBookmarkMemo(String bookmarkMemo) {
		this.bookmarkMemo = bookmarkMemo;
	}

	public void setBookmarkLogdate(String bookmarkLogdate) {
		this.bookmarkLogdate = bookmarkLogdate;
	}

	/**
	 * "Banner", "9sGroup", "Account", "9sCs" or "VIP".
	 */
	public String getBookmarkType() {
		return bookmarkType;
	}

	public void setBookmarkType(String bookmarkType) {
		this.bookmarkType = bookmarkType;
	}

	public void setBookmarkWebViewUrl(String bookmarkWebViewUrl) {
		this.bookmarkWebViewUrl = bookmarkWebViewUrl;
	}

	public String getBookmarkPicUrlRelease() {
		return bookmarkPicUrlRelease;
	}

	public void setBookmarkPicUrlRelease(String bookmarkPicUrlRelease) {
		this.bookmarkPicUrlRelease = bookmarkPicUrlRelease;
	}

	public String getBookmarkPicUrlPressed() {
		return bookmarkPicUrlPressed;
	}

	public void setBookmarkPicUrlPressed(String bookmarkPicUrlPressed) {
		this.bookmarkPicUrlPressed = bookmarkPicUrlPressed;
	}

	public Bitmap getBookmarkBitmapRelease() {
		return bookmarkBitmapRelease;
	}

	public void setBookmarkBitmapRelease(Bitmap bookmarkBitmapRelease) {
		this.bookmarkBitmapRelease = bookmarkBitmapRelease;
	}

	public Bitmap getBookmarkBitmapPressed() {
		return bookmarkBitmapPressed;
	}

	public void setBookmarkBitmapPressed(Bitmap bookmarkBitmapPressed) {
		this.bookmarkBitmapPressed = bookmarkBitmapPressed;
	}
}
