/*
 * Handles failed logins: a GET reads the exception recorded by Jaas2PamUtils, logs its message as
 * the reason, clears the authentication for this client and session, invalidates the session and
 * forwards to the login error page. A POST does nothing. doGet calls initLogger before logging, so
 * the logger field is looked up again on each GET.
 */
package com.ibm.lwc.console.utils.security;

import com.ibm.logging.icl.Level;
import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;
import com.ibm.security.jaas2pam.Jaas2PamUtils;

import java.io.IOException;

import javax.security.auth.login.CredentialExpiredException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginErrorControler
extends HttpServlet
implements Servlet, ServletConfig
{

	private static String defaultErrorPage = "/LoginError.faces";
	Logger logger = null;

/**
 * GET logs the failed log in and forwards to the login error page
 */
    protected void  doGet(HttpServletRequest req,
        HttpServletResponse resp) throws ServletException,IOException {
        // The "LoginError" init parameter overrides the target page; when it is absent,
        // defaultErrorPage is used instead.
        String errorPage = getInitParameter("LoginError");
        String remoteaddr = req.getRemoteAddr();
        HttpSession session = req.getSession();

        initLogger();
        Exception e =Jaas2PamUtils.getException();
        String msg = null;
        if( e!=null ) {
        	msg = e.getMessage();
        	// A "PASSED" message is replaced by a not-authorized text, and the stored exception is
        	// swapped too, so later reads of Jaas2PamUtils.getException see the new message.
        	if( "PASSED".equals(msg) )
        	{
        		msg = "You are not authorized to view this page.";
        		Jaas2PamUtils.setException(new Exception(msg));
        	}
        } else {
        	msg = "Unknown reason.";
        }
        this.logger.log(Level.ERROR, this.getClass(), "LoginErrorController", null,
                "LWC: failed log in: " + msg);
        Jaas2PamUtils.unsetAuthenticated( remoteaddr + "_" + session.getId());

        RequestDispatcher dispatcher = null;

        session.invalidate();

        if (errorPage == null) {
            errorPage = defaultErrorPage;
        }

        if (Jaas2PamUtils.getException() instanceof CredentialExpiredException) {
            dispatcher = req.getRequestDispatcher(errorPage);

        }
        else {
            dispatcher = req.getRequestDispatcher(errorPage);

        }
        dispatcher.forward(req,resp);
    }
/**
     * POST is ignored
     */
    protected void doPost(HttpServletRequest req,
        HttpServletResponse resp) {
    }
    /**
     * Looks up the "com.ibm.lwc" logger; if that throws, it prints a notice to standard error and
     * leaves the logger field as it was.
     */
    public void initLogger() {
        try {
        	this.logger = LoggerFactory.getLogger("com.ibm.lwc");
        }
        catch(Exception e) {
            // report the failure and carry on without a logger
            System.err.println( "Logger com.ibm.lwc could not be created " +
                "because of exception" );
        }
    }
}
