/*
 * Sends messages to a device and creates menus on it, but only when the device's reported
 * capabilities allow it.
 */
package net.syralia.fw.operation;

import net.syralia.dp.ddi.DDICapabilities;
import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;

public class Displayer
{
   private DeviceDI ddi;
   private DDICapabilities caps;
   
   public Displayer(DeviceDI ddi)
   {
      this.ddi = ddi;
      // Capabilities are read once, here; if they are null, both messages and menus are disabled.
      caps = this.ddi.getCapabilities();
   }
   
   public void display(String message) throws Exception
   {
      if(caps == null || !caps.hasMessages()) return;
      
      ddi.displayMessage(message);
   }

   public DDIMenu createMenu()
   {
      // Returns null when the device cannot show menus, so callers must check for null.
      return caps != null && caps.hasMenus() ? ddi.createMenu() : null;
   }
}
