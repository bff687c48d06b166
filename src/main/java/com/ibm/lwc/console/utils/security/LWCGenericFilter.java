/*
 * Base servlet filter and session binding listener shared by the console filters. Its doFilter
 * simply passes requests on, and static helpers log method entry and exit through a
 * java.util.logging logger created on first use. When an instance is put into a session,
 * valueBound records that session in a static table keyed by its "url" attribute plus session id.
 * When the instance is removed or the session ends, valueUnbound runs the configured logout
 * callback, drops cached JAAS credentials and invalidates other table entries of the same session.
 * active stamps the current time on matching entries.
 */
package com.ibm.lwc.console.utils.security;

import com.ibm.lwc.console.utils.Debug;
import com.ibm.security.jaas2pam.Jaas2PamUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * LWCGenericFilter
 * <p>LWCGenericFilter is a servlet filter for the LWC Console.</p>
 * This class handles bindings of HTTP attributes, and also captures status from the HTTP user interactions.
 */
public class LWCGenericFilter implements Filter, HttpSessionBindingListener {

   /**
    * Set by init and cleared by destroy; valueUnbound reads the AuthCallback init parameter from
    * it only while it is non-null.
    */
   public FilterConfig filterConfig;
   private String url;
   public static HttpSession session;
   public static Locale currentLocale = Locale.getDefault();
   public static ResourceBundle msgs =
       ResourceBundle.getBundle("com.ibm.lwc.console.utils.security.consoleUtils",
           LWCGenericFilter.currentLocale);

   /**
    * Shared by all subclasses and created on first use by init or any entering/exiting helper; it
    * stays null if creation fails.
    */
   public static Logger JLogger = null;

   /**
    * Set true on each bind and false on each unbind that gets past the url lookup, across all
    * sessions.
    */
   private static boolean bound = false;
   // bound sessions, keyed by url + session id
   private static Hashtable boundSessions = new Hashtable();

   // lock Object used to synchronize 2 or more sessions being unbound concurrently.
   private static Object _lockObject = new Object();

   /**
    * Plain pass-through; subclasses override this to act before or after the chain.
    */
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
       throws IOException, ServletException {
      chain.doFilter(request,response);
   }

   public void destroy() {
      filterConfig = null;
   }

   /**
    * The logger is created only once, however many filters are initialized.
    */
   public void init(FilterConfig filterConfig) {
      this.filterConfig = filterConfig;
      if (JLogger == null) {
         initLogger();
      }
   }

   /**
    * Marks the session active and files it under the "url" attribute joined to the session id with
    * no separator. For example, url /Console/j_security_check with id ABC gives the key
    * /Console/j_security_checkABC, and a missing url gives a key starting with "null".
    */
   public void valueBound(HttpSessionBindingEvent e) {
      entering("LWCGenericFilter", "valueBound");
      HttpSession session = e.getSession();
      session.setAttribute("active", "true");
      boundSessions.put(session.getAttribute("url") + session.getId(), session);
      bound = true;
      exiting("LWCGenericFilter", "valueBound");
   }

   public void valueUnbound(HttpSessionBindingEvent e) {
      boolean consoleSession = false;
      // One lock serves all sessions, so two unbinds never walk or change the table at once;
      // active does not take this lock.
      synchronized (_lockObject) {
         entering("LWCGenericFilter", "valueUnbound");
         Debug.println("====== valueUNBOUND =============");

         HttpSession invalidSession = e.getSession();

         String logOutCallback = (String) invalidSession.getAttribute("AuthCallback");
         // the container may unbind "AuthCallback" first: AuthFilter set it from this init-param
         if (logOutCallback == null && filterConfig != null) {
            logOutCallback = filterConfig.getInitParameter("AuthCallback");
         }
         // call preLogout method on the caller-defined
         // listener.
         if (logOutCallback != null) {
            try {
               Debug.println("calling logOutCallbackClass: " + logOutCallback);
               // The named class is loaded by reflection, so it needs an accessible no-argument
               // constructor and must extend AuthCallback. Any failure is printed and the unbind
               // carries on.
               Class logOutCallbackClass = Class.forName(logOutCallback);
               Object callback = logOutCallbackClass.newInstance();
               ((AuthCallback) callback).preLogOut();
            }
            catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         String url;
         String remoteaddr;
         // If the url attribute is missing, url.equals throws and the catch returns early. No
         // table entry is then removed or invalidated, and no exit record is logged.
         try {
            url = (String) invalidSession.getAttribute("url");
            remoteaddr = (String) invalidSession.getAttribute("addr");
            // remove the jaas credentials when the session times out or logs out
            Jaas2PamUtils.unsetAuthenticated(remoteaddr + "_" + invalidSession.getId());

            if (url.equals("/Console/j_security_check")) {
               consoleSession = true;
            }
            Debug.println("url getting unbound = " + url);
         }
         catch (Exception ex) {
            Debug.println("WARNING: cannot get url, session was probabably already invalidated.");
            return;
         }

         bound = false;
         // Removes the entry under the same url-plus-id key that valueBound built.
         boundSessions.remove(url + invalidSession.getId());

         // invalidate the other bound entries of this session
         Enumeration enumeration = boundSessions.elements();
         // Only entries that share this session id, have a different url and have a timeout of
         // zero or less are invalidated. An example is the -1 timeout that AuthFilter sets after
         // an already logged-on request.
         while (enumeration.hasMoreElements()) {

            HttpSession tmpSess = (HttpSession) enumeration.nextElement();

            if (tmpSess.getAttribute("url").equals(url)) {
               continue;
            }
            if (!tmpSess.getId().equals(invalidSession.getId())) {
               continue;
            }

            // only sessions without a positive timeout are invalidated.
            if (tmpSess.getMaxInactiveInterval() > 0) {
               continue;
            }

            remoteaddr = (String) tmpSess.getAttribute("addr");
            // remove the jaas credentials of this entry
            Jaas2PamUtils.unsetAuthenticated(remoteaddr + "_" + tmpSess.getId() + "_" + tmpSess
                .getAttribute("url"));

            tmpSess.invalidate();
         }
      }

      exiting("LWCGenericFilter", "valueUnbound");
   }

   /**
    * Refreshes the "active" attribute with the current time on each table entry that has this
    * session id and a positive timeout. These are exactly the entries that valueUnbound skips.
    */
   public static void active(HttpSession session) {
      entering("LWCGenericFilter", "active");
      Enumeration enumeration = boundSessions.elements();
      while (enumeration.hasMoreElements()) {
         HttpSession tmpSess = (HttpSession) enumeration.nextElement();
         if (!tmpSess.getId().equals(session.getId())) {
            continue;
         }
         if (tmpSess.getMaxInactiveInterval() <= 0) {
            continue;
         }
         // session valid, update the attribute
         tmpSess.setAttribute("active", new Date().toString());
      }
      exiting("LWCGenericFilter", "active");
   }

   /**
    * If creation fails, JLogger stays null and the next helper call tries again.
    */
   public static void initLogger() {
      try {

         JLogger = Logger.getLogger("com.ibm.lwc");

      }
      catch (Exception e) {
         System.err.println("Logger com.ibm.lwc cannot be created.");
      }
   }

   /**
    * java.util.logging writes entry records at FINER, so they appear only when the com.ibm.lwc
    * logger is set that fine.
    */
   public static void entering(String classname, String methodname) {
      if (JLogger == null) {
         initLogger();
      }
      JLogger.entering(classname, methodname);
   }

   /**
    * Adds one parameter to the entry record; LogInFilter passes the url or the session id.
    */
   public static void entering(String classname, String methodname, Object param1) {
      if (JLogger == null) {
         initLogger();
      }
      JLogger.entering(classname, methodname, param1);
   }

   public static void exiting(String classname, String methodname) {

      if (JLogger == null) {
         initLogger();
      }
      JLogger.exiting(classname, methodname);
   }

   /**
    * Records the returned value, as getNextApp does with its table lookup.
    */
   public static void exiting(String classname, String methodname, Object rc) {
      if (JLogger == null) {
         initLogger();
      }
      JLogger.exiting(classname, methodname, rc);
   }
}
