package com.aldatia.niceplaytoollist;

/**
 * One button of the floating tool list's menu, as GetWidgetData lists it (ID, Name, IconUrl, ActionType, ActionUrl),
 * with the app id, account, password and api key that fill its URL. ActionType: 1 web view, 2 browser, 3 none,
 * 4 browser (wide icon), 5 browser.
 */
public class NPButtonAction {
	private int id;
	private String name;
	private String iconurl;
	/**
	 * The stored values follow the class comment: 1 web view, 2, 4 and 5 browser, 3 none. Other
	 * values are kept as given.
	 */
	private int actionType;
	private String actionUrl;
	/**
	 * appId, useraccount, userpwd and apikey are the values that fill the action URL.
	 */
	private String appId;
	private String useraccount;
	private String userpwd;
	private String apikey;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
}
