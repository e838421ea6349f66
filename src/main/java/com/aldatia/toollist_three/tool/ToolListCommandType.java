package com.aldatia.toollist_three.tool;

/**
 * Each int is an explicit protocol value and matches the ordinal today. Reordering the constants
 * leaves getIntValue unchanged, but new entries need their own unique number.
 */
public enum ToolListCommandType {
	GetToollistBanner(0),
	GetAnnouncementListMainPage(1),
	GetAnnouncementListSecondPage(2),
	// 取得會員登入
	GetWebAccountLogin(3),
	// 取得客服頁面
	GetCustomerServicePage(4),
	// 取得會員資訊
	GetMemberListItemTitle(5),
	// QR 登入
	QRCodeLogin(6),
	// 取得VIP主頁標題資訊
	GameToolsVVIPMainTitle(7),
	// 取得VIP會員的資格
	GetVIPMemberQualifications(8),
	// 取得VIP折扣資訊
	GameToolsVVIPNewDiscountInfo(9),
	// 取得VIP禮物清單資訊
	GetVIPGiftListInfo(10),
	// VIP商店連結
	VIPStoreLink(11),
	// 得到客服單類別
	CSQuestionType(12),
	// 得到客服單查詢基本資料
	GetCustomerServicesInfo(13),
	// 上傳照片
	CSUploadPicture(14),
	// Check IF Binded Phone Number Before----
	CheckBinded(15),
	// Do Fast Login and get token
	FastLogin(16),
	// check modal---- check if need to show modal
	PreLoginModal(17),
	// Verify SMScode and get token
	CheckVerifyCode(18),
	// bind phone account
	BindPhoneAccount(19),
	// 取得會員中心項目 (ToolList/GetToolListAccount)
	GetToolListAccount(20);

	private final int ToolTypevalue;

	private ToolListCommandType(int ToolTypevalue) {
		this.ToolTypevalue = ToolTypevalue;
	}

	public int getIntValue() {
		return this.ToolTypevalue;
	}
}
