// Stand-in for the device platform server's API (not available here): a session's connector.
package net.syralia.dp.api;

public interface Connector
{
   /** Called by the host when the session that holds the connector ends. */
   void cleanup();
}
