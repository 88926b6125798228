// Stand-in for the device platform server's sign-in (not available here): a request is signed in when
// it carries HTTP Basic credentials equal to the host's admin user (host.admin.user and
// host.admin.password, both "admin" by default).
package net.syralia.dp.apisrvint;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public class SessionManager
{
   private static final SessionManager instance = new SessionManager();

   public static SessionManager getInstance()
   {
      return instance;
   }

   public boolean isLoggedOnUser(HttpServletRequest request)
   {
      String authorization = request.getHeader("Authorization");
      if (authorization == null || !authorization.startsWith("Basic "))
      {
         return false;
      }
      String expected = System.getProperty("host.admin.user", "admin") + ":" +
                        System.getProperty("host.admin.password", "admin");
      try
      {
         byte[] given = Base64.getDecoder().decode(authorization.substring(6).trim());
         return expected.equals(new String(given, StandardCharsets.UTF_8));
      }
      catch (IllegalArgumentException e)
      {
         return false;
      }
   }
}
