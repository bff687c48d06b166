package com.ibm.lwc.console.activator;

/**
 * Keeps the console's current user, set by AuthFilter at each login.
 */
public class ExtensionServicesBundleActivator {

	/**
	 * Static, so one value is shared by every session and replaced at each call.
	 */
	private static String currentUser = null;

	public static void setCurrentUser(String user) {
		currentUser = user;
	}
}
