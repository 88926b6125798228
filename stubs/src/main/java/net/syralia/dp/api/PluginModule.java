// Stand-in for the device platform server's API (not available here): a plug-in's module.
package net.syralia.dp.api;

public interface PluginModule
{
   void start();

   void pluginsLoaded();
}
