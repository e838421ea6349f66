/*
 * Stand-in for ONE store's com.onestore.iap.api.IapResult (see PurchaseClient): the result codes its listeners give.
 */
package com.onestore.iap.api;

public enum IapResult {
	RESULT_OK(0, "Success"),
	RESULT_USER_CANCELED(1, "Payment was not completed"),
	RESULT_SERVICE_UNAVAILABLE(2, "Service unavailable"),
	RESULT_ITEM_UNAVAILABLE(4, "Item unavailable"),
	RESULT_ERROR(6, "Error");

	private final int code;
	private final String description;

	IapResult(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
