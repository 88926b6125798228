// Stand-in for the device platform server's API (not available here): what a device's display can show.
package net.syralia.dp.ddi;

public class DDICapabilities
{
   private final boolean messages;
   private final boolean menus;

   public DDICapabilities(boolean messages, boolean menus)
   {
      this.messages = messages;
      this.menus = menus;
   }

   public boolean hasMessages()
   {
      return messages;
   }

   public boolean hasMenus()
   {
      return menus;
   }
}
