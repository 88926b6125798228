// Stand-in for the device platform server's web admin API (not available here): what a plug-in shows
// on a page.
package net.syralia.dp.webadmin;

public interface PluginBean
{
   String getPlugin();
}
