// Stand-in for the device platform server's API (not available here): the transport of a session,
// holding the device's protocol connection.
package net.syralia.dp.apiint;

public class SessionConnection
{
   private final Object connection;

   public SessionConnection(Object connection)
   {
      this.connection = connection;
   }

   public Object getConnection()
   {
      return connection;
   }
}
