// Stand-in for the device platform server's API (not available here): what runs when a device connects.
package net.syralia.dp.api;

public interface Strategy
{
   void execute(Context context);
}
