/*
 * Stand-in for IBM's logging toolkit (com.ibm.logging.icl), which no registry serves.
 * Written from its callers in this project: the ICL logger named N hands its entries
 * on to java.util.logging's logger N.
 */
package com.ibm.logging.icl;

public class Logger {

  private java.util.logging.Logger julLogger;

  Logger(java.util.logging.Logger julLogger) {
    this.julLogger = julLogger;
  }

  public boolean isEnabled(Level level) {
    return julLogger.isLoggable(level.julLevel);
  }

  public void trace(TraceType type, Level level, Class source, String method, String msg) {
    julLogger.logp(level.julLevel, source.getName(), method, msg);
  }

  public void log(Level level, Class source, String method, Throwable thrown, String msg) {
    julLogger.logp(level.julLevel, source.getName(), method, msg, thrown);
  }
}
