package com.aldatia.toollist_three.data;

/**
 * One row of the announcement board (and of the Account tab's list): index, title, type
 * ("Browser", "Webview", "Nextpage", ...), the NEW flag, its url and its sort order.
 */
public class NPBoardData {
	private int boardIndex;
	/**
	 * Strings start as "", so getters only return null if a setter was given null.
	 */
	private String boardTitle = "";
	private String boardType = "";
	private int boardNewPost;
	private String boardUrl = "";
	/**
	 * NPMemberFragment shows rows in ascending order of this value.
	 */
	private int boardSort;

	public void setBoardIndex(int index) {
		this.boardIndex = index;
	}

	public void setBoardTitle(String title) {
		this.boardTitle = title;
	}

	public void setBoardType(String type) {
		this.boardType = type;
	}

	public void setBoardNewPost(int newPost) {
		this.boardNewPost = newPost;
	}

	public void setBoardUrl(String url) {
		this.boardUrl = url;
	}

	public void setBoardSort(int sort) {
		this.boardSort = sort;
	}

	public int getBoardIndex() {
		return boardIndex;
	}

	public String getBoardTitle() {
		return boardTitle;
	}

	public String getBoardType() {
		return boardType;
	}

	public int getBoardNewPost() {
		return boardNewPost;
	}

	public String getBoardUrl() {
		return boardUrl;
	}

	public int getBoardSort() {
		return boardSort;
	}
}
