// Stand-in for the device platform server's plug-in base (not available here): registers the
// plug-in's MBean and runs its module, the class Startup in the MBean class's own package.
package net.syralia.dp.apicomp;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import net.syralia.dp.api.PluginModule;

public class JmxPlugin
{
   private final ObjectName name;
   private final PluginModule module;

   public JmxPlugin(String mbeanName)
   {
      try
      {
         name = new ObjectName(mbeanName);
         module = (PluginModule)Class.forName(getClass().getPackage().getName() + ".Startup").newInstance();
         ManagementFactory.getPlatformMBeanServer().registerMBean(this, name);
      }
      catch (Exception e)
      {
         throw new IllegalStateException("Cannot load plug-in " + mbeanName, e);
      }
   }

   public void start()
   {
      module.start();
   }

   public void pluginsLoaded()
   {
      module.pluginsLoaded();
   }

   /** Runs the module's shutdown, then takes the MBean back. */
   public void shutdown()
   {
      try
      {
         module.getClass().getMethod("shutdown").invoke(module);
         ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
      }
      catch (Exception e)
      {
         throw new IllegalStateException("Cannot shut down plug-in " + name, e);
      }
   }
}
