/*
 * Contract for objects that expose a manager and a session handle.
 */
package com.ibm.lwc.console.utils.connect;

public interface IConnectionObject {
	Object getManager() throws Exception;
	Object getSession();
}
