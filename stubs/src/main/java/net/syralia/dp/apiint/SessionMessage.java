// Stand-in for the device platform server's API (not available here): a message a connector sends
// within a session.
package net.syralia.dp.apiint;

import net.syralia.dp.api.Message;
import net.syralia.dp.api.Session;
import net.syralia.dp.edpapi.AbstractConnector;

public class SessionMessage implements Message
{
   private final Session session;
   private final AbstractConnector connector;

   public SessionMessage(Session session, AbstractConnector connector)
   {
      this.session = session;
      this.connector = connector;
   }
}
