// Stand-in for the device platform server's API (not available here): a named server of the host.
package net.syralia.dp.api;

public class Server
{
   private Strategy newConnectionStrategy;

   public void setNewConnectionStrategy(Strategy strategy)
   {
      this.newConnectionStrategy = strategy;
   }

   /** Read by the host when a device connects to an application mapped to this server. */
   public Strategy getNewConnectionStrategy()
   {
      return newConnectionStrategy;
   }
}
