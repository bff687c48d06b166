/*
 * Starts an embedded OSGi framework and runs LwcBundleActivator's start and stop against the
 * system bundle's context. Between the two calls it checks that an ILogService is registered and
 * yields a logger, and after stop it checks that the service is gone.
 */
package com.ibm.lwc.console.utils.activator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.lwc.console.utils.logger.Ilogservice.ILogService;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class LwcBundleActivatorTest {

  @Test
  public void registersTheLogServiceUntilStopped() throws Exception {
    Map config = new HashMap();
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
    // The cache directory is wiped when the framework first initialises, so state left by an
    // earlier run doesn't carry into this one.
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    Framework framework = new FrameworkFactory().newFramework(config);
    framework.start();
    try {
      BundleContext context = framework.getBundleContext();
      LwcBundleActivator activator = new LwcBundleActivator();

      activator.start(context);
      ServiceReference ref = context.getServiceReference(ILogService.class.getName());
      assertNotNull(ref);
      ILogService logService = (ILogService) context.getService(ref);
      assertNotNull(logService.getLogger("com.ibm.lwc"));

      activator.stop(context);
      // A null reference shows that stop itself unregistered the service, since the framework is
      // still running at this point.
      assertNull(context.getServiceReference(ILogService.class.getName()));
    } finally {
      framework.stop();
      // Stopping is asynchronous, so the test waits up to ten seconds for the framework to shut
      // down fully.
      framework.waitForStop(10000);
    }
  }
}
