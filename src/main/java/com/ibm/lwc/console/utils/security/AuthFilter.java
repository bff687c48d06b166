package com.ibm.lwc.console.utils.security;

import com.ibm.lwc.console.activator.ExtensionServicesBundleActivator;
import com.ibm.lwc.console.utils.Debug;
import com.ibm.security.jaas2pam.Jaas2PamUtils;
import com.ibm.security.jaas2pam.Jaas2UserObj;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AuthFilter
 * <p>AuthFilter is a servlet filter for the LWC Console.</p>
 * It passes each request on to the next link in the servlet filter chain, records the login
 * in the user's session and caches the credentials through Jaas2PamUtils.
 * <p> Example of setting as urlPattern filter</p> <br>
 * <code>
 * &lt;filter-mapping&gt; <br>
 * 		&lt;filter-name&gt;AuthFilter&lt;/filter-name&gt; <br>
 * 		&lt;url-pattern&gt;/faces/*&lt;/url-pattern&gt; <br>
 * &lt;/filter-mapping&gt; <br>
 * </code><br>
 * <p>If the init parameter "AuthCallback" names an AuthCallback class, its postLogIn method
 * is called after login.</p>
 * A reference to this filter is also stored in the user's session.
 * <p> User and password params must be named j_username and j_password.</p>
 */
public class AuthFilter extends LWCGenericFilter
{
  String AuthCallbackParam = null; //Holds the AuthCallback init parameter of this filter

  /* For NLS */
  private static Locale currentLocale = Locale.getDefault();
  private static ResourceBundle msgs = 
        ResourceBundle.getBundle("com.ibm.lwc.console.utils.security.consoleUtils",AuthFilter.currentLocale);

  /* Called by the servlet container to start the lifecycle of this filter */
  public void init(FilterConfig filterConfig){
	  this.filterConfig = filterConfig;		
  }

  /* Called for every request on the URIs mapped to this filter in the web.xml */
  public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain)
    throws IOException, ServletException
  {
    entering("AuthFilter","doFilter");
    JLogger.log(Level.FINE,msgs.getString("IN_AUTHFILTER"));
    String remoteaddr = request.getRemoteAddr();
    HttpSession session = ((HttpServletRequest)request).getSession();
    //-------------------------------------------------
    // Have to cast "request" to HttpServletRequest
    //-------------------------------------------------
    HttpServletRequest req = (HttpServletRequest) request;
    HttpServletResponse res = (HttpServletResponse) response;
   
	/* Following required to handle page cache in browser*/
	res.setHeader("Cache-Control", "no-cache");
	res.setHeader("Cache-Control", "no-store");
	res.setDateHeader("Expires", 0);
	res.setHeader("Pragma","no-cache");
    //-------------------------------------------------
    // Get j_username and j_password from the Request
    //  using getParameter()
    //-------------------------------------------------
   
    String user   = req.getParameter("j_username");
    String passwd =req.getParameter("j_password");
    Debug.println(msgs.getString("SETTING_CURRENT_USER")+ user);
    ExtensionServicesBundleActivator.setCurrentUser(user);
    
    String url = req.getRequestURI();

    Debug.println(msgs.getString("URL_IS") + url);
    session.setAttribute("url",url);
    session.setAttribute("AuthFilter",this);
     
    //-----------------------------------------------------------
    //If "AuthCallback" parameter is present for the filter,
    // capture reference to it for calling later in doPostLogin()
    //-----------------------------------------------------------
    AuthCallbackParam = filterConfig.getInitParameter("AuthCallback");
    if ( AuthCallbackParam != null ) {
      session.setAttribute("AuthCallback",AuthCallbackParam);		
      Debug.println(msgs.getString("AUTHCALLBACK_IS")+AuthCallbackParam);
    }
    
    // use jaas2pam to manage user authentication
    Jaas2UserObj userObj = Jaas2PamUtils.isAuthenticated(remoteaddr + "_" + 
    		session.getId() + "_" + url);    
    // set session timeout
    int timeout = Jaas2PamUtils.getTimeOut();
    session.setMaxInactiveInterval(timeout);
    
    String nextApp = LogInFilter.getNextApp(session.getId());
    if ((nextApp != null) && (url.startsWith(req.getContextPath() + "/"))) {  
      // need to remove next app from hashtable.
      LogInFilter.removeNextApp(session.getId());
      userObj = Jaas2PamUtils.isAuthenticated(remoteaddr + "_" + 
    		  session.getId() + "_/Console/j_security_check");
    } else {
      userObj = null;
    }

    if (userObj != null) {

	  // logged on already
      session.setAttribute("j_username",user);
      if (!url.equals("/Console/j_security_check")) {
		session.setMaxInactiveInterval(-1);
      }

     JLogger.log(Level.INFO,
                  msgs.getString("ALR0501I_LOGGED_INTO_WEBAPP")
                  +req.getContextPath());

      chain.doFilter(request,response);

      //-----------------------------------------------------------
      //If "AuthCallback" parameter is present for the filter,
      // call postLogIn method on the caller-defined callback
      //-----------------------------------------------------------
      doPostLogin();
      return;
    } else {
		// just call doFilter and continue
		chain.doFilter(request,response);
		// cache the credentials for this address, session and url
		userObj = new Jaas2UserObj(user, passwd);
		Jaas2PamUtils.setAuthenticated(remoteaddr + "_" + 
				session.getId() + "_" + url, userObj);
		
	    // user logged in successfully
		session.setAttribute("addr", remoteaddr);
		session.setAttribute("username", user);
	    MessageFormat form = new MessageFormat(msgs.getString("ALR0500I_LOGGED_IN"));
	    Object[] args = { user, remoteaddr };
	    JLogger.log(Level.INFO, form.format(args));
	    
    	Debug.println("LWC: logged in as " + user + " from " + remoteaddr);

		//-----------------------------------------------------------
		//If "AuthCallback" parameter is present for the filter,
		// call postLogIn method on the caller-defined callback
		//-----------------------------------------------------------
		doPostLogin();
		exiting("authFilter","doFilter");
    } 
  }
  //end doFilter

  private void doPostLogin() {
    if (AuthCallbackParam != null) {
		try {
		  Debug.println(msgs.getString("CALLING_POST_LOGIN") + AuthCallbackParam);
		  Class logInCallbackClass = Class.forName(AuthCallbackParam);
		  Object callback = logInCallbackClass.newInstance();
		  ((AuthCallback)callback).postLogIn();
	    } catch(Exception e) {
		  e.printStackTrace();
	    }
    }
  }

  private void displayErrorPage(ServletRequest req, ServletResponse resp, String errString)
  		throws ServletException, IOException {
  	
    req.setAttribute("error", errString);
    req.getRequestDispatcher("/faces/errorPage.jsp")
  	        .forward(req, resp);
  }

}
