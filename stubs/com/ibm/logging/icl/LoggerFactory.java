/*
 * Stand-in for IBM's logging toolkit (com.ibm.logging.icl), which no registry serves.
 * Written from its callers in this project.
 */
package com.ibm.logging.icl;

public class LoggerFactory {

  public static Logger getLogger(String name) {
    return new Logger(java.util.logging.Logger.getLogger(name));
  }
}
