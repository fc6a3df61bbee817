/*
 * Message kinds with integer codes; Cast maps 0, 1 and 2 to their constants and every other value,
 * -1 included, to ERROR.
 */
package com.tortanix.core;

public enum ENTMsg {
	ERROR(-1),
	NONE(0),
	NOTIFICATION(1),
	APPLICATION_WAKEUP(2);
	private int value;
	 ENTMsg(int v)  
	{
			value = v;
	    }  
	 
	 public int GetValue() {
		 return value;
	 }
	 
	public static  ENTMsg Cast(int v)  {
		switch(v) {
		 case 1: return NOTIFICATION;
		 case 0: return NONE;
		 case 2: return APPLICATION_WAKEUP;
		 default: return ERROR;
		}
	}
	
	
}
