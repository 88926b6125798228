// Stand-in for the device platform server's API (not available here): a menu on a device's display.
package net.syralia.dp.ddi;

public class DDIMenu
{
}
