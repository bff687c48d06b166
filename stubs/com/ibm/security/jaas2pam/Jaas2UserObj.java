/*
 * Stand-in for IBM's JAAS-to-PAM sign-in service (com.ibm.security.jaas2pam), which no
 * registry serves. Written from its callers in this project: a user's cached credentials.
 */
package com.ibm.security.jaas2pam;

public class Jaas2UserObj {

  private String user;
  private String pw;

  public Jaas2UserObj(String user, String pw) {
    this.user = user;
    this.pw = pw;
  }

  public String getUser() {
    return user;
  }

  public String getPW() {
    return pw;
  }
}
