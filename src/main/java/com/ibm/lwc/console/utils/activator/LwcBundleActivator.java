package com.ibm.lwc.console.utils.activator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class LwcBundleActivator implements BundleActivator {
	   private ServiceRegistration registration;

	   public void start(BundleContext context) throws Exception {
	   }

	   public void stop(BundleContext context) throws Exception {
	   }

}
