/*
 * Two loading image types with codes 0 and 1; valueOf(int) maps a code back to its constant and
 * returns null for any other code.
 */
package com.aldatia.authclient_three;

public enum NPLoadingImageType{
	TOOLLIST_BOOKMARK1(0),
	TOOLLIST_BOOKMARK2(1),
	;
	private int value;
	private NPLoadingImageType(int value){
		this.value = value;
	}
	public int getValue(){
		return this.value;
	}
	
	public static NPLoadingImageType valueOf(int loadingType) {
        switch (loadingType) {
        case 0:
            return TOOLLIST_BOOKMARK1;
        case 1:
            return TOOLLIST_BOOKMARK2;
        default:
            return null;
        }
    }
}
