// Stand-in for the device platform server's web admin API (not available here): a plug-in's part of
// the device-type edit and save pages.
package net.syralia.dp.webadmin;

import javax.servlet.http.HttpServletRequest;

public interface PluginAction
{
   String getPlugin();

   PluginBean load(String deviceType);

   void save(String deviceType, HttpServletRequest request);
}
