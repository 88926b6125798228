// Stand-in for a device connecting to the server (not available here): /connectDevice.do answers with
// the device's transcript.
package net.syralia.dp.host;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ConnectDeviceAction extends Action
{
   public ActionForward execute(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      String refuse = request.getParameter("refuse");
      response.setContentType("text/plain");
      PrintWriter out = response.getWriter();
      try
      {
         for (String line : Host.connectDevice(request.getParameter("deviceId"), request.getParameter("deviceType"),
                                               request.getParameter("targets"), refuse == null ? 0 : Integer.parseInt(refuse)))
         {
            out.println(line);
         }
      }
      catch (IllegalArgumentException e)
      {
         response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
         out.println(e.getMessage());
      }
      return null;
   }
}
