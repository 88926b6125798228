// Stand-in for the device platform server's API (not available here): what a strategy runs on.
package net.syralia.dp.api;

public class Context
{
   private final Session session;

   public Context(Session session)
   {
      this.session = session;
   }

   public Session getSession()
   {
      return session;
   }
}
