/*
 * Checks that the firmware Plugin, driven through the platform MBean server, registers its parts
 * on start and pluginsLoaded and takes them back on shutdown. The MBean name passed to the
 * constructor is the one invoked, so the constructor registers the plugin under that name; after
 * shutdown the name is no longer registered. The registry lists are read at index 0, so the test
 * expects the firmware plugin to be the first to contribute to each.
 */
package net.syralia.fw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.operation.OperationStrategy;
import net.syralia.fw.webadmin.FirmwarePluginAction;

import org.junit.Test;

public class PluginLifecycleTest
{
   @Test
   public void startRegistersThePluginAndShutdownTakesTheRegistrationsBack() throws Exception
   {
      MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
      ObjectName name = new ObjectName("net.syralia.fw:type=Plugin");
      new Plugin(name.toString());
      // start comes before pluginsLoaded; both are invoked with no arguments.
      mbeans.invoke(name, "start", null, null);
      mbeans.invoke(name, "pluginsLoaded", null, null);

      ServerInfo serverInfo = ServerInfo.getInstance();
      // start sets the download chunk size property to 1024.
      assertEquals("1024", System.getProperty("firmware.download.chunksize"));
      InstallableProtocolExtension extension = ProtocolComponentRegistry.getInstance().getProtocolExtensions().get(0);
      assertEquals("facility_firmware", extension.getFacilityName());
      assertEquals("connector_fw", extension.getConnectorName());
      assertEquals(0x70, extension.getFacilitySubchannel());
      assertTrue(serverInfo.getExtension("FirmwareManager") instanceof FirmwareManager);
      assertEquals("FirmwareManager", serverInfo.getMappedApplication("firmware-update"));
      // New connections to the FirmwareManager server go through OperationStrategy.
      assertTrue(serverInfo.getServer("FirmwareManager").getNewConnectionStrategy() instanceof OperationStrategy);
      assertTrue(EditDeviceTypeAction.getPluginActions().get(0) instanceof FirmwarePluginAction);
      assertTrue(SaveDeviceTypeAction.getPluginActions().get(0) instanceof FirmwarePluginAction);

      // shutdown removes the extension, the application mapping, both plugin actions and the MBean
      // itself.
      mbeans.invoke(name, "shutdown", null, null);
      assertNull(serverInfo.getExtension("FirmwareManager"));
      assertNull(serverInfo.getMappedApplication("firmware-update"));
      assertTrue(EditDeviceTypeAction.getPluginActions().isEmpty());
      assertTrue(SaveDeviceTypeAction.getPluginActions().isEmpty());
      assertFalse(mbeans.isRegistered(name));
   }
}
