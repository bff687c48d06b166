package com.ibm.lwc.console.utils;

import com.ibm.logging.icl.Level;
import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;
import com.ibm.logging.icl.TraceType;

/**
 * Debug Utility class
 * <p>
 * This class allows printing of debug messages, switched on or off through
 * the system property lwc.debug=true or false. Messages are also traced
 * at level FINE to the logger com.ibm.lwc.
 * </p>
 */
public class Debug {

  public static boolean debug = false;
  private static boolean init = false;
  public static Logger logger = null;
  
  /**
   * Reads lwc.debug once. Only the value "true" turns console output on, in any case; a missing or
   * other value leaves debug as it is. The logger is created here as well.
   */
  private static void initValue() {
	// Log debug messages only when debug variable is true.	
	String value = System.getProperty("lwc.debug");
	if (value != null) {
	  if (value.equalsIgnoreCase("true")) {
	    debug = true ;
	    System.out.println("LWC debug is on.");
	  }
	} 
	initLogger();
	init = true;
  }

  /**
	 * This method printout(write to output stream) a message.
	 * @param s
	 */
  public static void println(String s) {
	// lwc.debug is read only on the first call, so later changes to the property are not seen.
	if (!init) {
	  initValue();
	}
	if (debug) {
		System.out.println(s);
	}
	// FINE tracing happens whether or not the debug flag is on.
	if (logger.isEnabled(Level.FINE)) {
		logger.trace(TraceType.NOTE, Level.FINE, Debug.class, null, s);
	}
  }

  /**
   * Initialize the logger com.ibm.lwc.
   */
  public static void initLogger() {
	try {
        logger = LoggerFactory.getLogger("com.ibm.lwc");
	} catch (Exception e) {
	    System.err.println("Logger com.ibm.lwc cannot be created.");
	}
  }
}
