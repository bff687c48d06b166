/*
 * Stand-in for IBM's logging toolkit (com.ibm.logging.icl), which no registry serves.
 * Written from its callers in this project: the kind of a trace entry.
 */
package com.ibm.logging.icl;

public class TraceType {

  public static final TraceType NOTE = new TraceType();

  private TraceType() {
  }
}
