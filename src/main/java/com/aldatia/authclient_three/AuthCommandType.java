package com.aldatia.authclient_three;

/**
 * The requests AuthHttpClient sends. The int is handed back to the listeners as CommandType; the
 * values of OpenIDLogin, GuestLogin, BindingOpenID, QALogin, SwitchOpenID, AccountMigrateLogin,
 * FBBinding, FBSwitch and FBLogin are fixed by the switches of NPPlayGameSDK.
 */
public enum AuthCommandType {
	// Google Play 登入
	OpenIDLogin(0),
	// 訪客登入
	GuestLogin(1),
	// 查詢 openID 是否已綁定
	QueryOpenID(2),
	// 綁定 openID
	BindingOpenID(3),
	// 切換前查詢 openID
	QuerySwitchOpenID(4),
	// 取得帳號轉移碼
	GetAccTransferToken(5),
	// 查詢轉移碼
	TransferTokenQuery(6),
	// 使用轉移碼
	UseAccountMigrate(7),
	// QA 測試登入
	QALogin(8),
	// 切換 openID
	SwitchOpenID(9),
	// 轉移後登入
	AccountMigrateLogin(10),
	// 停用帳號
	DeactiveAccount(11),
	// 工具列狀態
	GetToolListState(12),
	// 工具列書籤
	GetToolListBookmark(13),
	// 查詢 FB 是否已連結
	QueryFBConnection(14),
	// FB 綁定
	FBBinding(15),
	// FB 切換
	FBSwitch(16),
	// FB 登入
	FBLogin(17),
	// VIP 狀態
	QueryVIP(18),
	// 網頁帳號密碼
	WebAccountLogin(19);

	/**
	 * This int, not the ordinal, is what listeners receive and what processResult matches on. A
	 * new constant needs its own unused number.
	 */
	private final int AuthTypevalue;

	private AuthCommandType(int value) {
		this.AuthTypevalue = value;
	}

	public int getIntValue() {
		return this.AuthTypevalue;
	}
}
