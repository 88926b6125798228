// Stand-in for the device platform server's session (not available here): the session of one device
// connection, with its properties, its connectors by name and its log.
package net.syralia.dp.apiint;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.LogKind;
import net.syralia.util.log.Log;

public class ConnectionSession implements Session
{
   private final String deviceIdentifier;
   private final SessionConnection connection;
   private final Map<String, Object> properties = new HashMap<String, Object>();
   private final Map<String, Connector> connectors = new LinkedHashMap<String, Connector>();
   private boolean done;

   public ConnectionSession(String deviceIdentifier, Object deviceConnection)
   {
      this.deviceIdentifier = deviceIdentifier;
      this.connection = new SessionConnection(deviceConnection);
   }

   public SessionConnection getConnection()
   {
      return connection;
   }

   public String getDeviceIdentifier()
   {
      return deviceIdentifier;
   }

   /** Called by the host while it sets up the session. */
   public void addConnector(String name, Connector connector)
   {
      connectors.put(name, connector);
   }

   public Connector getConnector(String name)
   {
      return connectors.get(name);
   }

   public Object getProperty(String name)
   {
      return properties.get(name);
   }

   public void setProperty(String name, Object value)
   {
      properties.put(name, value);
   }

   public void log(String message, LogKind kind)
   {
      Log.log(kind.getSource(), "[" + deviceIdentifier + "] " + message, kind.getLevel(), 0);
   }

   public void log(Loggable loggable, LogKind kind)
   {
      log(String.valueOf(loggable), kind);
   }

   public void done()
   {
      done = true;
   }

   public boolean isDone()
   {
      return done;
   }

   /** Called by the host when the session is done. */
   public void cleanup()
   {
      for (Connector connector : connectors.values())
      {
         connector.cleanup();
      }
   }
}
