/*
 * Stand-in for ONE store's com.onestore.iap.api.IapResult (see PurchaseClient): the results its listeners give.
 */
package com.onestore.iap.api;

public enum IapResult {
	RESULT_OK("Success"),
	RESULT_USER_CANCELED("Payment was not completed");

	private final String description;

	IapResult(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
