// Stand-in for the device platform server's API (not available here): base of a protocol
// extension's connector, made by the host for each session.
package net.syralia.dp.edpapi;

import net.syralia.dp.api.Connector;
import net.syralia.dp.apiint.ConnectionSession;

public abstract class AbstractConnector implements Connector
{
   protected ConnectionSession session;

   public AbstractConnector(ConnectionSession session)
   {
      this.session = session;
   }
}
