package com.aldatia.authclient_three;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * One chat channel as NPChatBuilder sets it up for NPChatActivity: its name, its tab icon
 * (drawable names, normal and pressed) and its branch. It travels in the chat Bundle, so it is
 * Serializable; the tab's ImageView is attached by the activity and does not travel.
 */
public class NPChatChannelData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a channel written into a Bundle readable on the way back out,
	 * as long as the fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;

	private String channelName;
	private String iconFileName;
	private String iconPressFileName;
	/**
	 * Branch name and tag start as "" rather than null, so a channel set up without a branch still
	 * gives callers a string.
	 */
	private String branchName = "";
	private String branchTag = "";
	/**
	 * A View cannot be serialized, so this field is transient. After the channel comes back out of
	 * the Bundle it is null until the activity sets it again.
	 */
	private transient ImageView iconImg;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public String getIconPressFileName() {
		return iconPressFileName;
	}

	public void setIconPressFileName(String iconPressFileName) {
		this.iconPressFileName = iconPressFileName;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getBranchTag() {
		return branchTag;
	}

	public void setBranchTag(String branchTag) {
		this.branchTag = branchTag;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}
}
