/*
 * Collects chat bar settings into an Android Bundle. The constructor stores the server, role,
 * title, info flag and message count, and up to three optional channels can then be added with
 * icons, a name and branch details. getChatBundle attaches each configured channel as a
 * Serializable entry and returns the bundle. A branch setter needs its channel to be set first.
 */
package com.aldatia.authclient_three;

import android.os.Bundle;
import android.util.Log;

public class NPChatBuilder {
	private static final String TAG = "NPGameLog";
	/**
	 * Created in the constructor and never null afterwards; each getChatBundle call writes into it
	 * again.
	 */
	private Bundle bundle = null;
	private NPChatChannelData firstData = null;
	private NPChatChannelData secondData = null;
	private NPChatChannelData thirdData = null;

	/**
	 * msgSize is stored under DisplayMessageCount without any range check.
	 */
	public NPChatBuilder(String ServerID, String roleName, String chatTitle, boolean showInfo, int msgSize){
		bundle = new Bundle();
		bundle.putString("RoleName", roleName);
		bundle.putString("ServerID", ServerID);
		bundle.putString("ChatBarTitle", chatTitle);
		bundle.putBoolean("ShowChatBarInfo", showInfo);
		bundle.putInt("DisplayMessageCount", msgSize);
	}


	/**
	 * Calling this again replaces the channel and drops any branch set on the earlier one.
	 */
	public NPChatBuilder setFirstChannel(String iconFileName, String iconPressFileName, String channelName){
		firstData = new NPChatChannelData();
		firstData.setChannelName(channelName);
		firstData.setIconFileName(iconFileName);
		firstData.setIconPressFileName(iconPressFileName);
		return this;
	}

	public NPChatBuilder setSecondChannel(String iconFileName, String iconPressFileName, String channelName){
		secondData = new NPChatChannelData();
		secondData.setChannelName(channelName);
		secondData.setIconFileName(iconFileName);
		secondData.setIconPressFileName(iconPressFileName);
		return this;
	}

	public NPChatBuilder setThirdChannel(String iconFileName, String iconPressFileName, String channelName){
		thirdData = new NPChatChannelData();
		thirdData.setChannelName(channelName);
		thirdData.setIconFileName(iconFileName);
		thirdData.setIconPressFileName(iconPressFileName);
		return this;
	}

	/**
	 * Fills the branch fields only after setFirstChannel has run; otherwise it logs an error,
	 * leaves the builder unchanged, and still returns this so chaining continues.
	 */
	public NPChatBuilder setFirstChannelBranch(String branchName, String branchTag){
		if(firstData != null){
			firstData.setBranchName(branchName);
			firstData.setBranchTag(branchTag);
		}
		else{
			Log.e(TAG, "Not init FirstChannel");
		}
		return this;
	}

	public NPChatBuilder setSecondChannelBranch(String branchName, String branchTag){
		if(secondData != null){
			secondData.setBranchName(branchName);
			secondData.setBranchTag(branchTag);
		}
		else{
			Log.e(TAG, "Not init SecondChannel");
		}
		return this;
	}
	public NPChatBuilder setThirdChannelBranch(String branchName, String branchTag){
		if(thirdData != null){
			thirdData.setBranchName(branchName);
			thirdData.setBranchTag(branchTag);
		}
		else{
			Log.e(TAG, "Not init ThirdChannel");
		}
		return this;
	}

	/**
	 * A channel that was never set adds no key, so readers find a missing entry rather than null.
	 * Every call returns the same Bundle, so changes the caller makes to it show up in later
	 * calls.
	 */
	protected Bundle getChatBundle(){
		if(bundle != null){
			if(firstData != null){
				bundle.putSerializable("FirstChannelData", firstData);
			}
			if(secondData != null){
				bundle.putSerializable("SecondChannelData", secondData);
			}
			if(thirdData != null){
				bundle.putSerializable("ThirdChannelData", thirdData);
			}
		}
		return bundle;
	}
}
