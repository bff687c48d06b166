/*
 * Registers a new LogServiceImpl as an OSGi service under the ILogService interface name when the
 * bundle starts, and withdraws it when the bundle stops.
 */
package com.ibm.lwc.console.utils.activator;

import com.ibm.lwc.console.utils.logger.Ilogservice.ILogService;
import com.ibm.lwc.console.utils.logger.logservice.LogServiceImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class LwcBundleActivator implements BundleActivator {
	   /**
	    * Kept from start so that stop can unregister the same service; stop relies on start having
	    * run first.
	    */
	   private ServiceRegistration registration;

	   public void start(BundleContext context) throws Exception {
		   registration = context.registerService(ILogService.class.getName(), new LogServiceImpl(), null);
	   }

	   public void stop(BundleContext context) throws Exception {
		   registration.unregister();
	   }

}
