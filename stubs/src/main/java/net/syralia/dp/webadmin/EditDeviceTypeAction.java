// Stand-in for the device platform server's device-type edit page (not available here): writes the
// bean of each registered plug-in for the request's deviceType as JSON.
package net.syralia.dp.webadmin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.SessionManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.fasterxml.jackson.databind.ObjectMapper;

public class EditDeviceTypeAction extends Action
{
   private static final List<PluginAction> pluginActions = new CopyOnWriteArrayList<PluginAction>();

   public static void registerPluginAction(PluginAction pluginAction)
   {
      pluginActions.add(pluginAction);
   }

   public static void unregisterPluginAction(PluginAction pluginAction)
   {
      pluginActions.remove(pluginAction);
   }

   public static List<PluginAction> getPluginActions()
   {
      return pluginActions;
   }

   public ActionForward execute(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      if (!SessionManager.getInstance().isLoggedOnUser(request))
      {
         return mapping.findForward("logon");
      }
      String deviceType = request.getParameter("deviceType");
      Map<String, PluginBean> beans = new LinkedHashMap<String, PluginBean>();
      for (PluginAction pluginAction : getPluginActions())
      {
         beans.put(pluginAction.getPlugin(), pluginAction.load(deviceType));
      }
      response.setContentType("application/json");
      new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), beans);
      return null;
   }
}
