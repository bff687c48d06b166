/*
 * Stand-in for IBM's JAAS-to-PAM sign-in service (com.ibm.security.jaas2pam), which no
 * registry serves. Written from its callers in this project: it keeps the credential
 * cache in one static map, the session timeout and the last login failure.
 */
package com.ibm.security.jaas2pam;

import java.util.Hashtable;
import java.util.Iterator;

public class Jaas2PamUtils {

  // cached credentials, keyed by addr_sessionId_url
  private static Hashtable cache = new Hashtable();
  private static Exception exception = null;

  public static Jaas2UserObj isAuthenticated(String key) {
    return (Jaas2UserObj) cache.get(key);
  }

  public static void setAuthenticated(String key, Jaas2UserObj userObj) {
    cache.put(key, userObj);
  }

  /**
   * Removes the entry under key and every entry whose key starts with key + "_".
   * @return whether any entry was removed
   */
  public static boolean unsetAuthenticated(String key) {
    boolean removed = false;
    synchronized (cache) {
      Iterator it = cache.keySet().iterator();
      while (it.hasNext()) {
        String k = (String) it.next();
        if (k.equals(key) || k.startsWith(key + "_")) {
          it.remove();
          removed = true;
        }
      }
    }
    return removed;
  }

  /**
   * @return the session timeout in seconds, from the system property jaas2pam.timeout
   */
  public static int getTimeOut() {
    return Integer.getInteger("jaas2pam.timeout", 1800).intValue();
  }

  public static Exception getException() {
    return exception;
  }

  public static void setException(Exception e) {
    exception = e;
  }
}
