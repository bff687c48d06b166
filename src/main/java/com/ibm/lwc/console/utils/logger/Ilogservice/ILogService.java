/*
 * Contract for a service that initialises logging and returns loggers by name.
 */
package com.ibm.lwc.console.utils.logger.Ilogservice;

import com.ibm.logging.icl.Logger;

public interface ILogService {

    public Logger getLogger(String name);

    public void initLogService();
}
