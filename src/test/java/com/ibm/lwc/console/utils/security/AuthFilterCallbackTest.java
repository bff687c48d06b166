/*
 * Checks that AuthFilterCallback, built from a user name and password, fills a JAAS NameCallback
 * and PasswordCallback in a single handle call. It also checks that a ConfirmationCallback is
 * refused with an UnsupportedCallbackException.
 */
package com.ibm.lwc.console.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.Test;

public class AuthFilterCallbackTest {

  @Test
  public void answersNameAndPasswordAndRefusesOtherCallbacks() throws Exception {
    AuthFilterCallback handler = new AuthFilterCallback("admin", "secret");
    NameCallback name = new NameCallback("user: ");
    PasswordCallback password = new PasswordCallback("password: ", false);
    // Both callbacks arrive in one array, so the handler must tell them apart by type.
    handler.handle(new Callback[] { name, password });
    assertEquals("admin", name.getName());
    assertArrayEquals("secret".toCharArray(), password.getPassword());

    Callback other = new ConfirmationCallback(ConfirmationCallback.INFORMATION,
        ConfirmationCallback.OK_CANCEL_OPTION, ConfirmationCallback.OK);
    try {
      handler.handle(new Callback[] { other });
      fail("expected UnsupportedCallbackException");
    } catch (UnsupportedCallbackException e) {
      // The exception must carry the refused callback so that a caller can see which one failed.
      assertEquals(other, e.getCallback());
    }
  }
}
