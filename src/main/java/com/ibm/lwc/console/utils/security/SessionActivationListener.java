package com.ibm.lwc.console.utils.security;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * <p/>
 * Marks the session as active whenever one of its attributes, other than
 * "active" or "addr", is replaced.
 * </p>
 *
 */
public class SessionActivationListener
        extends LWCGenericFilter
        implements HttpSessionAttributeListener {

    /**
     * Only replacements count as activity; adding or removing attributes never marks the session.
     */
    public void attributeAdded(HttpSessionBindingEvent se) {
        // nothing to do
    }

    public void attributeRemoved(HttpSessionBindingEvent se) {
        // nothing to do

    }

    /**
     * Marks the session active unless the replaced attribute is "active" or "addr".
     *
     * @param  event  the event.
     */
    public void attributeReplaced(HttpSessionBindingEvent event) {
        LWCGenericFilter.entering("SessionActivationListener", "attributeReplaced");

        // Replacing "active" or "addr" returns before active() and before the exiting trace; any
        // other replaced name marks the session active.
        if (event.getName().equals("active")) {
            return;
        }
        if (event.getName().equals("addr")) {
            return;
        }
        active(event.getSession());

        LWCGenericFilter.exiting("SessionActivationListener", "attributeReplaced");

    }

}
