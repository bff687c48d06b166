/*
 * Stand-in for IBM's logging toolkit (com.ibm.logging.icl), which no registry serves.
 * Written from its callers in this project; the levels map onto java.util.logging's.
 */
package com.ibm.logging.icl;

public class Level {

  public static final Level FINE = new Level(java.util.logging.Level.FINE);
  public static final Level ERROR = new Level(java.util.logging.Level.SEVERE);

  final java.util.logging.Level julLevel;

  private Level(java.util.logging.Level julLevel) {
    this.julLevel = julLevel;
  }
}
