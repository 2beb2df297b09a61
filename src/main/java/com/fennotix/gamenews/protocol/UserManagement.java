/*
 * Holds only a log tag; the private constructor blocks instantiation.
 */
package com.fennotix.gamenews.protocol;

public class UserManagement {

	public static final String TAG = UserManagement.class.getSimpleName();
	
	private UserManagement() {}
}
