/*
 * Plain holder for one stored order: its fields as JSON, the URL it is verified against, and its
 * trade ID. The setters and getters store and return the same references, with no copying or
 * checks.
 */
package com.aldatia.niceplayonestorebilling;

import org.json.JSONObject;

/**
* 
* OneStore Verify Order 物件
*/
public class NPOneStoreOrder {
	private JSONObject orderInfo;
	private String verifyUrl;
	private String tradeID;

	public void setVerifyUrl(String verifyUrl) {
		this.verifyUrl = verifyUrl;
	}

	public String getVerifyUrl() {
		return this.verifyUrl;
	}

	public void setOrderInfo(JSONObject orderInfo) {
		this.orderInfo = orderInfo;
	}

	public JSONObject getOrderInfo() {
		return this.orderInfo;
	}
	public void setTradeID(String tradeID) {
		this.tradeID = tradeID;
	}

	public String getTradeID() {
		return this.tradeID;
	}	
}
