// Stand-in for the web admin's pages (not available here): one plain view that writes the session's
// successMessage or errorMessage as text.
package net.syralia.dp.host;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MessageView extends HttpServlet
{
   protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
   {
      response.setContentType("text/plain");
      PrintWriter out = response.getWriter();
      out.println("page: " + request.getPathInfo().substring(1));
      HttpSession session = request.getSession(false);
      if (session != null)
      {
         for (String name : new String[] {"successMessage", "errorMessage"})
         {
            if (session.getAttribute(name) != null)
            {
               out.println(name + ": " + session.getAttribute(name));
               session.removeAttribute(name);
            }
         }
      }
   }
}
