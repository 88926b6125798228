/*
 * Management interface that adds a shutdown operation to the plugin module contract.
 */
package net.syralia.fw.main;

import net.syralia.dp.api.PluginModule;

public interface PluginMBean extends PluginModule
{
   public abstract void shutdown();
}
