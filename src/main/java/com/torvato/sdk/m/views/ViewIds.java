/*
 * Holds the int constant updateNotificationId for other code to share.
 */
package com.torvato.sdk.m.views;

public class ViewIds {
	public static final int updateNotificationId = 1001;
}
