/*
 * Maps VIP tool pages to fixed int codes 0–4 and back.
 */
package com.aldatia.toollist_three.tool;

public enum NPToolListVIPType {
	VIP_MAIN_PAGE(0),VIP_BINDING(1),VIP_NEWS(2),VIP_SERIAL_NUMBER(3),VIP_STORE(4);
	
	private int value;
	
	private NPToolListVIPType(int value){
		this.value = value;
	}
	
	public int getValue() {
        return this.value;
    }

	/**
	 * Returns null for any int outside 0–4 rather than throwing.
	 */
	public static NPToolListVIPType valueOf(int value){
		switch(value){
		case 0:
			return VIP_MAIN_PAGE;
		case 1:
			return VIP_BINDING;
		case 2:
			return VIP_NEWS;
		case 3:
			return VIP_SERIAL_NUMBER;
		case 4:
			return VIP_STORE;
		}
		return null;
    }
}
