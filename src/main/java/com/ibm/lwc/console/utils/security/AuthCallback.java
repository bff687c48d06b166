/*
 * Base callback whose preLogOut and postLogIn hooks do nothing; subclasses override them.
 */
package com.ibm.lwc.console.utils.security;

public class AuthCallback {

	public void preLogOut(){}
	public void postLogIn(){}
}
