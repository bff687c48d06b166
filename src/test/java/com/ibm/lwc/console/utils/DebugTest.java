/*
 * Checks that Debug.println sends a FINE record to the java.util.logging logger com.ibm.lwc only
 * when that logger's level lets FINE through. A handler attached for the test's duration captures
 * the records.
 */
package com.ibm.lwc.console.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class DebugTest {

  private final List records = new ArrayList();

  @Test
  public void tracesToComIbmLwcOnlyWhenThatLoggerIsAtFine() {
    Logger lwc = Logger.getLogger("com.ibm.lwc");
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        records.add(record);
      }
      public void flush() {
      }
      public void close() {
      }
    };
    // The handler accepts every level, so only the logger's own level decides whether a record is
    // captured.
    handler.setLevel(Level.ALL);
    lwc.addHandler(handler);
    try {
      lwc.setLevel(Level.INFO);
      Debug.println("not traced");
      assertEquals(0, records.size());

      lwc.setLevel(Level.FINE);
      Debug.println("traced");
      assertEquals(1, records.size());
      LogRecord record = (LogRecord) records.get(0);
      assertEquals(Level.FINE, record.getLevel());
      assertEquals("traced", record.getMessage());
    } finally {
      // The logger is global, so detaching the handler and setting a null level lets it inherit
      // from its parent again and keeps it from leaking into other tests.
      lwc.removeHandler(handler);
      lwc.setLevel(null);
    }
  }
}
