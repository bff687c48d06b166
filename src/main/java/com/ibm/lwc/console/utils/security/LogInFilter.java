package com.ibm.lwc.console.utils.security;

import com.ibm.security.jaas2pam.Jaas2PamUtils;
import com.ibm.security.jaas2pam.Jaas2UserObj;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LogInFilter
 * <p>LogInFilter is a servlet filter for the LWC Console.</p>
 * When a next application is registered for the session, this class logs the user into it
 * through j_security_check with the credentials cached at the console login.
 */

public class LogInFilter extends LWCGenericFilter {
   /**
    * Maps session id to next-application URL. An entry stays until removeNextApp, which AuthFilter
    * calls once it uses one.
    */
   private static Hashtable _nextApp = new Hashtable();

   /**
    * Overrides the base init, so JLogger is created lazily by entering instead.
    */
   public void init(FilterConfig filterConfig) {
      this.filterConfig = filterConfig;
   }

   //Call occuring for every request.
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
       throws IOException, ServletException {
      entering("LogInFilter", "doFilter");

      String remoteaddr = request.getRemoteAddr();

      // getSession() creates a session when the request has none.
      HttpSession session = ((HttpServletRequest) request).getSession();
      //----------------------------------------------- --
      // Have to cast "request" to HttpServletRequest
      //-------------------------------------------------
      HttpServletRequest req = (HttpServletRequest) request;
      HttpServletResponse res = (HttpServletResponse) response;

      /* Following required to handle page cache in browser*/
      res.setHeader("Cache-Control", "no-cache");
      // Replaces the no-cache value above, so one Cache-Control header is sent.
      res.setHeader("Cache-Control", "no-store");
      res.setDateHeader("Expires", 0);
      res.setHeader("Pragma", "no-cache");

      String uri = req.getRequestURI();

      String sessionId = session.getId();

      String nextApp = (String) _nextApp.get(sessionId);

      Jaas2UserObj userObj = null;

      // Acts only when a next app is registered and the URI lies under this context path, e.g.
      // "/App/x" under "/App". The registered URL itself is not used here.
      if ((nextApp != null) && (uri.startsWith(req.getContextPath() + "/"))) {
         // look up the credentials cached at the console login
         userObj = Jaas2PamUtils
             .isAuthenticated(remoteaddr + "_" + session.getId() + "_/Console/j_security_check");

         // The credentials come from the entry AuthFilter stored at the console login; without one
         // the request passes through.
         if (userObj != null) {
            String j_username = userObj.getUser();
            String j_password = userObj.getPW();
            session.setAttribute("username", j_username);

            // escape '&' and '"' so each value stays one form field
            j_username = j_username.replaceAll("&", "&amp;").replaceAll("\"", "&quot;");
            // '&' is replaced first so the '&' of each new "&quot;" is not escaped again; a"b
            // becomes a&quot;b, not a&amp;quot;b.
            j_password = j_password.replaceAll("&", "&amp;").replaceAll("\"", "&quot;");

            // post the credentials, so that they stay out of the URL
            res.setContentType("text/html; charset=UTF-8");
            // The page submits itself on load, and the noscript button covers browsers without
            // scripts. The relative action resolves against the current URI's directory.
            res.getWriter().print("<html><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + res.encodeURL("j_security_check") + "\">"
                + "<input type=\"hidden\" name=\"j_username\" value=\"" + j_username + "\"/>"
                + "<input type=\"hidden\" name=\"j_password\" value=\"" + j_password + "\"/>"
                + "<noscript><input type=\"submit\"/></noscript></form></body></html>");
            // Returns without calling the chain; this form is the whole response.
            return;
         }
      }

      chain.doFilter(request, response);
      exiting("LogInFilter", "doFilter");
   }

   /**
    * Replaces any URL already set for the session.
    */
   public static void setNextApp(final String sessionID, final String url) {
      entering("LogInFilter", "setNextApp", url);
      _nextApp.put(sessionID, url);
      exiting("LogInFilter", "setNextApp");
   }

   /**
    * Returns null when nothing is registered for the session.
    */
   public static String getNextApp(final String sessionID) {
      entering("LogInFilter", "getNextApp", sessionID);
      exiting("LogInFilter", "getNextApp", _nextApp.get(sessionID));
      return (String) _nextApp.get(sessionID);
   }

   public static void removeNextApp(final String sessionID) {
      entering("LogInFilter", "removeNextApp", sessionID);
      _nextApp.remove(sessionID);
      exiting("LogInFilter", "removeNextApp");
   }
}
