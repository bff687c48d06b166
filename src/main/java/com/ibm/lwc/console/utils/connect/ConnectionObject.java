/*
 * Servlet filter that copies the submitted j_username and j_password into instance fields, stores
 * what getSession returns in the HTTP session under "ConnectionSession", then passes the request
 * on down the chain. Both getManager and getSession return null here.
 */
package com.ibm.lwc.console.utils.connect;

import com.ibm.lwc.console.utils.security.LWCGenericFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ConnectionObject extends LWCGenericFilter  implements IConnectionObject
{
	private String _managerClassName = null;
	private Object _manager = null;
    private Object _session = null;
    private String _user = null;
	private String _pw = null;
	
	public ConnectionObject(String managerClassName)
	{
		_managerClassName = managerClassName;
	}
		
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException 
	{
		System.out.println("In ConnectionObject.doFilter");
		HttpServletRequest req = (HttpServletRequest) request;
		// The fields belong to the filter instance, so each request overwrites the values left by
		// the previous one.
		_user = req.getParameter("j_username");
		_pw = req.getParameter("j_password");

		// Any exception from the session steps is caught and ignored, so the request still reaches
		// the rest of the chain.
		try{
			getSession();
			saveSession(req.getSession());
		}
		catch(Exception e){
		}
		chain.doFilter(request, response);
	}
	
	public Object getManager() throws Exception
	{
	   return null;
	}
	
	public Object getSession()
	{
	  return null;
	}
	
	private void saveSession(HttpSession session)
    {
       _session = getSession();
	   session.setAttribute("ConnectionSession", _session);
    }
}
