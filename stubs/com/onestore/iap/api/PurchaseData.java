/*
 * Stand-in for ONE store's com.onestore.iap.api.PurchaseData (see PurchaseClient): one paid purchase.
 */
package com.onestore.iap.api;

import org.json.JSONObject;

public class PurchaseData {
	private final String orderId, packageName, productId, developerPayload, purchaseToken;
	private final long purchaseTime;

	public PurchaseData(String orderId, String packageName, String productId, long purchaseTime, String developerPayload,
			String purchaseToken) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.purchaseToken = purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/** The purchase as the store's JSON text, which the game's server checks. */
	public String getPurchaseData() {
		try {
			return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", productId)
					.put("purchaseTime", purchaseTime).put("developerPayload", developerPayload)
					.put("purchaseToken", purchaseToken).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
