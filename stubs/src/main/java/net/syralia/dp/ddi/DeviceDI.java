// Stand-in for the device platform server's API (not available here): a device's display interface.
package net.syralia.dp.ddi;

public interface DeviceDI
{
   DDICapabilities getCapabilities();

   void displayMessage(String message);

   DDIMenu createMenu();
}
