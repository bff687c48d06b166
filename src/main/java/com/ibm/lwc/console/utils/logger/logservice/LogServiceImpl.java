/*
 * Supplies loggers from the logging factory to OSGi callers and can reload the java.util.logging
 * configuration. The static block sets the java.util.logging config file property before the
 * LogManager is first fetched. As a result, readConfiguration in initLogService rereads that file.
 */
package com.ibm.lwc.console.utils.logger.logservice;

import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;
import com.ibm.lwc.console.utils.logger.Ilogservice.ILogService;

import java.io.IOException;
import java.util.logging.LogManager;

public class LogServiceImpl implements ILogService {

    private static LogManager lManager;

    static {
        System
                .setProperty("java.util.logging.config.file",
                        "c:\\lwc\\logging.properties");
        lManager = LogManager.getLogManager();
    }

    /**
     * When the factory throws, this prints the failure and returns null, so callers must check the
     * result.
     */
    public Logger getLogger(String name) {
        Logger logger = null;
        try {
            logger = LoggerFactory.getLogger(name);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Logger: " + name 
                    + " could not be created because of exception");
        }
        
        return logger;
    }

    public void initLogService() {
        try {
            lManager.readConfiguration();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only prints a message, but loading the class for it still runs the static block.
     */
    public static void main(String[] args) {
        System.out.println("LogServiceImpl initing");
    }

}
