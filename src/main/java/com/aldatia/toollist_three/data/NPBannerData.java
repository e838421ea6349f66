/*
 * Holds one banner entry: its position, whether it shows a picture or a web page, its image and
 * web URLs, a link type, an app id, and the ImageView and dot View bound to it. Setters store
 * values unchecked and getters return them. Both URLs start empty, the type starts as TYPE_PIC,
 * and the app id and views stay null until set.
 */
package com.aldatia.toollist_three.data;

import android.view.View;
import android.widget.ImageView;

public class NPBannerData {
	public static final int TYPE_PIC = 0;
	public static final int TYPE_WEBVIEW = 1;
	
	private int index;
	private int bannerType = TYPE_PIC;
	private int linkType = 2;
	private View dotView;
	private ImageView imageView;
	private String bannerUrl = "";
	private String webViewUrl = "";
	private String preAppID;

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setBannerUrl(String url) {
		this.bannerUrl = url;
	}
	
	/**
	 * Any int is accepted; only TYPE_PIC and TYPE_WEBVIEW are named here.
	 */
	public void setType(int type) {
		this.bannerType = type;
	}

	public void setLinkType(int type) {
		this.linkType = type;
	}
	
	public void setWebViewUrl(String url) {
		this.webViewUrl = url;
	}
	
	public void setImageView(ImageView imageView){
		this.imageView = imageView;
	}
	
	public void setDotView(View dotView){
		this.dotView = dotView;
	}
	
	public void setPreAppID(String appID) {
		this.preAppID = appID;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public int getType() {
		return this.bannerType;
	}
	
	public String getBannerUrl() {
		return this.bannerUrl;
	}
	
	public String getWebViewUrl() {
		return this.webViewUrl;
	}
	
	public String getPreAppID() {
		return this.preAppID;
	}

	public int getLinkType() {
		return this.linkType;
	}

	public ImageView getImageView(){
		return this.imageView;
	}
	
	public View getDotView(){
		return this.dotView;
	}

}
