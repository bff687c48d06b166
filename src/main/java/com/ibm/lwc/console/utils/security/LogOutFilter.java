package com.ibm.lwc.console.utils.security;

import com.ibm.lwc.console.utils.Debug;
import com.ibm.security.jaas2pam.Jaas2PamUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * <code> LogOutFilter</code> is a servlet filter used to control log out requests from the
 * user.  Redirects user to the timed out page, or passes the request on down the chain.
 * </p>
 * 
 *
 */
public class LogOutFilter extends LWCGenericFilter {

	/**
	 * Logs the log out or time out, removes the credentials from the session,
	 * clears the authentication and invalidates the session.
	 *
	 * @param request  servlet request
	 * @param response  servlet response
	 * @param chain  filter chain
	 */
	public void doFilter( final ServletRequest request, 
						  final ServletResponse response, 
						  final FilterChain chain )
			throws IOException , ServletException {

		LWCGenericFilter.entering( "LogOutFilter", "doFilter" );
		initLogger();
			
		Debug.println( "In LogoutFilter.doFilter" ); 
		
		final String remoteaddr = request.getRemoteAddr(); 		
		final HttpServletRequest  req = ( HttpServletRequest )  request; 
		final HttpServletResponse res = ( HttpServletResponse ) response;
 
		// getSession() creates a session when none exists. So the session is never null, and a
		// fresh session has no "username" and is logged as a time-out.
		final HttpSession session = req.getSession();
		//get session value "username" if equal to null, timed out. else ok
		MessageFormat form;
		// A "username" attribute marks an explicit log out; its absence is treated as a timed-out
		// session.
		if ( session.getAttribute( "username" ) != null ) { 

			form = new MessageFormat( msgs.getString( "ALR0502I_LOGGED_OUT" ) );
			final Object obj[] = { session.getAttribute( "username" ), remoteaddr };		
			
			JLogger.log ( Level.INFO, form.format( obj ) );
		} else {			
			form = new MessageFormat( msgs.getString( "ALR0503I_TIMED_OUT" ) );			 
			final Object obj[] = { session.getAttribute( "username" ), remoteaddr };						
			JLogger.log ( Level.INFO, form.format( obj ) );			 			
		}

		//avoid browser caching
		res.setHeader( "Cache-Control", "no-cache" );
		res.setHeader( "Cache-Control", "no-store" );
		res.setDateHeader( "Expires", 0 );
		res.setHeader( "Pragma", "no-cache" );
		

		//a logout request
		session.removeAttribute( "j_username" );
		session.removeAttribute( "j_password" );

		final String url = ( String )session.getAttribute( "url" ); 
		// The result picks the route: false redirects to the timed-out page, true passes the
		// request down the chain.
		if( !Jaas2PamUtils.unsetAuthenticated( remoteaddr + "_" + session.getId() + "_" + url ))
		{
			// Both routes invalidate the session first, so nothing after this point may touch
			// session attributes.
			session.invalidate();
			res.sendRedirect( res.encodeRedirectURL("/Console/TimedOut.faces") );
		
		
		}else
		{
			session.invalidate(); 
			chain.doFilter( request, response );
			LWCGenericFilter.exiting( "LogOutFilter", "doFilter" );
			
		}
		
	}
}
