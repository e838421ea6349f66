package com.aldatia.auth.util;

import android.app.Activity;
import android.os.Bundle;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;

/**
 * Records member-tracking events through AldaTiaEvent.
 */
public class NPEventTool {

	// 五星綁定需要記錄可以透過五星的 EventTool 來記錄

	public static void eventTrackMember(Activity mAct, String Item, String Type) {

		// 實體化 AldaTiaEvent
		AldaTiaEvent eventTool = new AldaTiaEvent(mAct);

		// 聲明 Bundle
		Bundle bd = new Bundle();

		// 設定基本參數
		bd.putString("gameuid", LocalData.getNPGameUid(mAct, true));
		bd.putString("NPAPPID", AuthHttpClient.AppID);
		bd.putString("Item", Item);
		bd.putString("Type", Type);

		// 呼叫五星綁定的 EventTool
		eventTool.logEvent("EventFiveStarTrackMember", bd);

	}

}
