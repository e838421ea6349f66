package com.aldatia.toollist_three.data;

/**
 * A picture attached to a customer-service upload: the absolute path of a local file.
 */
public class NPImageData {
	private String path = "";

	/**
	 * NPSuggestFragment passes its cache copy here, such as ".../cs_picture_0.jpg".
	 */
	public NPImageData(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
