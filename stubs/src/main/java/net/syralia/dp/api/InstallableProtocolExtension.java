// Stand-in for the device platform server's API (not available here): a protocol extension.
package net.syralia.dp.api;

public interface InstallableProtocolExtension
{
   String getName();

   String getFacilityClassName();

   String getFacilityName();

   int getFacilitySubchannel();

   String getConnectorClassName();

   String getConnectorName();
}
