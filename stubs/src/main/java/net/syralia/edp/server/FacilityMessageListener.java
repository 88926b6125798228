// Stand-in for the device platform server's protocol API (not available here): told of a facility's changes.
package net.syralia.edp.server;

public interface FacilityMessageListener
{
   void messageReceived(Facility facility);
}
