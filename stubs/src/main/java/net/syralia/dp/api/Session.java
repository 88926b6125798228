// Stand-in for the device platform server's API (not available here): one device's session.
package net.syralia.dp.api;

import net.syralia.dp.apicomp.log.LogKind;

public interface Session
{
   String getDeviceIdentifier();

   Connector getConnector(String name);

   Object getProperty(String name);

   void setProperty(String name, Object value);

   void log(String message, LogKind kind);

   void log(Loggable loggable, LogKind kind);

   /** Ends the session; the host then cleans up its connectors. */
   void done();
}
