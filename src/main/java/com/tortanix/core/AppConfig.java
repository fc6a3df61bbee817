/*
 * Icon resource ids AlarmHelper sends with alarms; 0 until set elsewhere.
 */
package com.tortanix.core;

public class AppConfig {
	public static int notifyIconRes = 0; 
	public static int appIconRes = 0;
}
