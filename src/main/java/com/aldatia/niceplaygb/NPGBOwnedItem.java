/*
 * Holds one Google Play purchase record that was bought but not yet consumed. Every field,
 * including time and state, is kept as a String with plain getters and setters, and nothing is
 * parsed or checked.
 */
package com.aldatia.niceplaygb;

/**
 * 類說明：已購買但尚未消耗的商品資料（Google Play 的 purchase data）
 */
public class NPGBOwnedItem {
	private String orderId;
	private String packageName;
	private String productId;
	private String purchaseTime;
	private String purchaseState;
	private String developerPayload;
	private String purchaseToken;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getPurchaseState() {
		return purchaseState;
	}

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	/**
	 * In the purchase flow of AldaTiaGBillingV3, the developer payload of a purchase carries the
	 * trade id from MobileCreate; unset fields here stay null.
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
