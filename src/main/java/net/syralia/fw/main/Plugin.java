/*
 * MBean-backed plugin that passes its MBean name to the JmxPlugin base constructor.
 */
package net.syralia.fw.main;

import net.syralia.dp.apicomp.JmxPlugin;

public class Plugin extends JmxPlugin implements PluginMBean
{
   public Plugin(String mbeanName)
   {
      super(mbeanName);
   }
}
