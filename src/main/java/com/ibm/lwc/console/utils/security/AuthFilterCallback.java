/*
 * JAAS callback handler that answers a login module's prompts with the user name and password
 * given to the constructor.
 */
package com.ibm.lwc.console.utils.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class AuthFilterCallback implements CallbackHandler {
	private String _user;
	private String _pw;
	
    /**
     * The values are stored as given and are read only when a matching callback arrives.
     */
    public AuthFilterCallback(String user, String pw) {
		_user = user;
		_pw = pw;
    }
    
    public void handle(Callback[] callbacks)
    	throws IOException, UnsupportedCallbackException {
    	
	// Callbacks are handled in order, and the first unrecognized one throws
	// UnsupportedCallbackException. Any name or password callbacks before it have already been
	// filled by then.
	for(int i=0; i<callbacks.length; i++) {
	    if( callbacks[i] instanceof NameCallback ) {
			NameCallback nc = (NameCallback)callbacks[i];
			nc.setName(_user);
	    } else if( callbacks[i] instanceof PasswordCallback ) {
			PasswordCallback pc = (PasswordCallback)callbacks[i];
			// The login module receives a new char array on each call, so clearing it does not
			// touch the stored string.
			pc.setPassword(_pw.toCharArray());
	    } else if( callbacks[i] instanceof TextOutputCallback ) {
	    	// Informational message only, printed to stderr.
			TextOutputCallback toc = (TextOutputCallback)callbacks[i];
			System.err.println("[OUTPUT CALLBACK] " + toc.getMessage()) ;
			System.err.flush();
	    } else {
			throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
	    }
    	}
    }
}
