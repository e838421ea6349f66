package com.aldatia.niceplayonestorebilling;

/**
* ErrorCode 定義
*/
public enum NPOneStoreErrorCode {
	LoginSuccess(10), //分銷登入成功
	Success(1), // 成功
	NotInitialized(-4), //沒初始化
	ServiceDisconnected(-5), //service 連線錯誤
	VerifyReceiptFailed(-7), //掉單註冊單後，SDK驗證失敗
	ValueWrong(-10), //參數錯誤
	NotBind(-11), //service 未綁定
	NeedUpdate(-15), //ONE Store 版本需要更新
	TradeIDCreateFailed(-20), // 大平台TradeID取得失敗
	UserCanceled(-30), //使用者取消
	Error(-99);

	/**
	 * Positive values are success codes and negative ones errors; getIntValue exposes the raw
	 * number.
	 */
	private final int OneStoreTypevalue;

	private NPOneStoreErrorCode(final int newValue) {
		OneStoreTypevalue = newValue;
	}

	public int getIntValue() {
		return OneStoreTypevalue;
	}
}
