// Stand-in for the device platform server's device-type save page (not available here): hands the
// request to each registered plug-in, then shows the edit page.
package net.syralia.dp.webadmin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.SessionManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveDeviceTypeAction extends Action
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
      for (PluginAction pluginAction : getPluginActions())
      {
         pluginAction.save(request.getParameter("deviceType"), request);
      }
      return mapping.findForward("edit");
   }
}
