// Stand-in for the device platform server's protocol API (not available here): a device's identifier.
package net.syralia.protocol.common;

public class DeviceIdentifier
{
   private final String id;

   public DeviceIdentifier(String id)
   {
      this.id = id;
   }

   public String toString()
   {
      return id;
   }
}
