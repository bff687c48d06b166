/*
 * Starts Jetty on a free local port with the example web app's own web.xml, then adds a counting
 * callback and two extra filters. Each test instance acts as one browser: send keeps its session
 * cookie and the last status, Location and body. Tests check results on the server side by reading
 * the Jetty session directly and the Jaas2PamUtils credential cache, whose keys are made of
 * address, session id and path. Server, statistics and callback counters are static and shared by
 * all tests, so counters are read before an action and compared after it.
 */
package com.ibm.lwc.console.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.lwc.console.utils.connect.ConnectionObject;
import com.ibm.security.jaas2pam.Jaas2PamUtils;
import com.ibm.security.jaas2pam.Jaas2UserObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the example web app's own web.xml in Jetty and drives the filters, servlet and
 * listener over HTTP, as a browser would.
 */
public class ExampleWebAppTest {

  /**
   * Form login action; "_" + LOGIN is also the suffix of the cache key for a console login.
   */
  private static final String LOGIN = "/Console/j_security_check";

  private static Server server;
  private static StatisticsHandler stats;
  private static WebAppContext context;
  private static String base;
  // requests of the server's own that stay active while a test waits
  private static volatile int busy;

  // one browser per test: its session cookie and the last response
  private String cookie;
  private int status;
  private String location;
  private String body;

  /**
   * Installed by class name as AuthFilter's init parameter. The static counters are never reset,
   * so tests compare before and after values rather than expect zero.
   */
  public static class CountingCallback extends AuthCallback {
    static int postLogIns;
    static int preLogOuts;

    public void postLogIn() {
      postLogIns++;
    }

    public void preLogOut() {
      preLogOuts++;
    }
  }

  // mapped after AuthFilter: while alice's login is in the chain, bob logs in
  public static class OtherLogin implements Filter {
    /**
     * Second browser, created inside alice's request, so a test can later inspect bob's session
     * and cache entry.
     */
    static ExampleWebAppTest bob;

    public void init(FilterConfig config) {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
      // Only alice's login starts the nested login. While bob's send waits, alice's request is
      // still active, so busy is set to 1. Without it, bob would wait the full five seconds. The
      // finally block restores 0 even if bob's login fails.
      if ("alice".equals(request.getParameter("j_username"))) {
        bob = new ExampleWebAppTest();
        busy = 1;
        try {
          bob.login("bob", "pw");
        } catch (Exception e) {
          throw new ServletException(e);
        } finally {
          busy = 0;
        }
      }
      // Alice's login goes on only after bob's has finished, so the two logins overlap inside the
      // filters.
      chain.doFilter(request, response);
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the OS choose a free port, which is read back after start.
    connector.setPort(0);
    server.addConnector(connector);
    context = new WebAppContext("example", "/Console");
    // The web app loads classes from the test's class path, so Jaas2PamUtils, LogInFilter and
    // CountingCallback statics are the same ones the server uses.
    context.setParentLoaderPriority(true);
    // Wraps the context so send can poll how many requests are still active.
    stats = new StatisticsHandler();
    stats.setHandler(context);
    server.setHandler(stats);
    server.start();
    // the example names the no-op AuthCallback; count the calls here instead
    context.getServletHandler().getFilter("AuthFilter")
        .setInitParameter("AuthCallback", CountingCallback.class.getName());
    EnumSet request = EnumSet.of(DispatcherType.REQUEST);
    // Mapped only for plain requests to the login action, not for forwards or includes.
    context.getServletHandler().addFilterWithMapping(OtherLogin.class, "/j_security_check", request);
    // Runs ConnectionObject as a filter in front of index.html.
    context.getServletHandler().addFilterWithMapping(
        new FilterHolder(new ConnectionObject("")), "/index.html", request);
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  /**
   * A path starting with "http" is used as is, otherwise it is relative to base. A non-null form
   * turns the request into a POST. Redirects are not followed, so a 302 and its Location stay
   * visible.
   */
  private void send(String path, String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path)
        .openConnection();
    c.setInstanceFollowRedirects(false);
    if (cookie != null) {
      c.setRequestProperty("Cookie", cookie);
    }
    if (form != null) {
      c.setDoOutput(true);
      c.getOutputStream().write(form.getBytes("UTF-8"));
    }
    status = c.getResponseCode();
    location = c.getHeaderField("Location");
    String setCookie = c.getHeaderField("Set-Cookie");
    if (setCookie != null) {
      // Keeps only "name=value" before the first ';'. The cookie changes only when the server
      // sends a new one.
      cookie = setCookie.substring(0, setCookie.indexOf(';'));
    }
    // For error codes getInputStream throws, so the error stream is read instead. It can be null,
    // which the loop guards.
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    for (int n; in != null && (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    body = out.toString("UTF-8");
    // the filters record a login after the page has gone out: wait for the server to finish
    long end = System.currentTimeMillis() + 5000;
    // Waits until active requests drop to busy, normally 0, giving up after five seconds.
    while (stats.getRequestsActive() > busy && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
  }

  private void login(String user, String password) throws Exception {
    // Only the password is URL-encoded. A 200 means the login page was served rather than a
    // redirect.
    send(LOGIN, "j_username=" + user + "&j_password=" + URLEncoder.encode(password, "UTF-8"));
    assertEquals(200, status);
  }

  private String sessionId() {
    // For a cookie "JSESSIONID=abc.n" this gives "abc". It needs a cookie containing '=' and '.',
    // otherwise substring throws.
    return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf('.'));
  }

  private HttpSession session() {
    return context.getSessionHandler().getSession(sessionId());
  }

  private String key(String url) {
    return "127.0.0.1_" + sessionId() + url;
  }

  @Test
  public void loginCachesCredentialsAndCallsPostLogIn() throws Exception {
    int postLogIns = CountingCallback.postLogIns;
    login("admin", "secret");
    Jaas2UserObj cached = Jaas2PamUtils.isAuthenticated(key("_" + LOGIN));
    assertEquals("admin", cached.getUser());
    assertEquals("secret", cached.getPW());
    HttpSession session = session();
    assertEquals("admin", session.getAttribute("username"));
    assertEquals("127.0.0.1", session.getAttribute("addr"));
    // The session timeout is taken from Jaas2PamUtils.
    assertEquals(Jaas2PamUtils.getTimeOut(), session.getMaxInactiveInterval());
    assertEquals(postLogIns + 1, CountingCallback.postLogIns);
  }

  @Test
  public void twoLoginsAtOnceKeepToTheirOwnSessions() throws Exception {
    login("alice", "secret");
    assertEquals("alice", session().getAttribute("username"));
    // By now bob's login has completed inside this request, so each user must still see only their
    // own session and cache entry.
    assertEquals("alice", Jaas2PamUtils.isAuthenticated(key("_" + LOGIN)).getUser());
    assertEquals("bob", OtherLogin.bob.session().getAttribute("username"));
    assertEquals("bob", Jaas2PamUtils.isAuthenticated(OtherLogin.bob.key("_" + LOGIN)).getUser());
  }

  @Test
  public void nextAppIsLoggedInWithTheConsoleCredentials() throws Exception {
    // Contains &, space, #, +, % and a quote, which test URL encoding on login and HTML escaping
    // in the form.
    String password = "a&b #+%\"c";
    login("admin", password);
    // Marks index.html as the next app for this session, so the request gets an auto-posting login
    // form instead of a redirect.
    LogInFilter.setNextApp(sessionId(), "/Console/index.html");
    send("/Console/index.html", null);
    assertEquals(200, status);
    assertNull(location);
    // the browser posts the form: the credentials stay out of the URL
    assertTrue(body, body.contains("<form method=\"post\" action=\"j_security_check\">"
        + "<input type=\"hidden\" name=\"j_username\" value=\"admin\"/>"
        + "<input type=\"hidden\" name=\"j_password\" value=\"a&amp;b #+%&quot;c\"/>"));

    // A second login with the same session cookie.
    login("admin", password);
    // only the "logged on already" branch sets j_username
    assertEquals("admin", session().getAttribute("j_username"));
    // The next-app entry is used once and then removed.
    assertNull(LogInFilter.getNextApp(sessionId()));
  }

  @Test
  public void logoutRemovesCredentialsOrRedirectsWhenTimedOut() throws Exception {
    login("admin", "secret");
    String cachedKey = key("_" + LOGIN);
    send("/Console/logout.html", null);
    assertEquals(200, status);
    assertTrue(body, body.contains("Logged out."));
    assertNull(Jaas2PamUtils.isAuthenticated(cachedKey));

    // Without a cookie there is no session, so logout redirects instead of answering.
    cookie = null;
    send("/Console/logout.html", null);
    assertEquals(302, status);
    assertTrue(location, location.endsWith("/Console/TimedOut.faces"));
  }

  @Test
  public void sessionEndRemovesItsCredentialsAndCallsPreLogOut() throws Exception {
    // An entry of a different session, which must survive.
    Jaas2PamUtils.setAuthenticated("127.0.0.1_other_" + LOGIN, new Jaas2UserObj("bob", "pw"));
    int preLogOuts = CountingCallback.preLogOuts;
    login("admin", "secret");
    // An entry of the same session under another path, which must be removed too.
    Jaas2PamUtils.setAuthenticated(key("_/Other/j_security_check"), new Jaas2UserObj("admin", "x"));

    // Ending the session runs the listener's cleanup and the callback's preLogOut.
    session().invalidate();
    assertNull(Jaas2PamUtils.isAuthenticated(key("_" + LOGIN)));
    assertNull(Jaas2PamUtils.isAuthenticated(key("_/Other/j_security_check")));
    assertNotNull(Jaas2PamUtils.isAuthenticated("127.0.0.1_other_" + LOGIN));
    assertEquals(preLogOuts + 1, CountingCallback.preLogOuts);
  }

  @Test
  public void replacingAnAttributeMarksTheSessionActive() throws Exception {
    login("admin", "secret");
    assertEquals("true", session().getAttribute("active"));
    // Truncated to whole seconds, since the date format has no milliseconds. For example,
    // 1700000000123 becomes 1700000000000.
    long before = System.currentTimeMillis() / 1000 * 1000;
    // Logging in again on the same session replaces the username attribute, which turns active
    // into a timestamp.
    login("operator", "secret");
    String active = (String) session().getAttribute("active");
    // Parsed in the format of Date.toString.
    Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(active);
    assertFalse(date.getTime() < before);
  }

  @Test
  public void connectionObjectPassesTheRequestOn() throws Exception {
    send("/Console/index.html", null);
    assertTrue(body, body.contains("LWC console example."));
  }

  @Test
  public void loginErrorEndsTheSessionAndForwardsToTheErrorPage() throws Exception {
    login("admin", "secret");
    String id = sessionId();
    // The servlet is expected to replace this stored exception with its own message, as checked at
    // the end.
    Jaas2PamUtils.setException(new Exception("PASSED"));
    send("/Console/loginError", null);
    assertEquals(200, status);
    assertTrue(body, body.contains("Log in failed."));
    assertNull(context.getSessionHandler().getSession(id));
    // The key is built from the saved id because the cookie's session no longer exists.
    assertNull(Jaas2PamUtils.isAuthenticated("127.0.0.1_" + id + "_" + LOGIN));
    assertEquals("You are not authorized to view this page.", Jaas2PamUtils.getException().getMessage());
  }
}
