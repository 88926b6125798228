/*
 * Hooks the firmware-update plugin into the server on start and detaches parts of it on shutdown.
 * start loads the properties file and runs the installer. It then registers a FirmwareManager
 * extension and maps the application path under the manager's name. It sets OperationStrategy as
 * that server's new-connection strategy and attaches one FirmwarePluginAction to the device-type
 * edit and save actions. shutdown unregisters that same action and removes the extension and path
 * mapping, so it expects start to have run first.
 */
package net.syralia.fw.main;

import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.extension.Installer;
import net.syralia.fw.operation.OperationStrategy;
import net.syralia.fw.webadmin.FirmwarePluginAction;
import net.syralia.util.log.Log;

public class Startup implements PluginModule
{
   private static final String PATH = "firmware-update";
   private static final String PROPERTIES_FILE = "firmware.properties";
   private FirmwarePluginAction firmwarePluginAction;

   public Startup()
   {
   }
   
   public void start()
   {
      // A failure to load the properties is only logged, so startup carries on without them.
      loadProperties();
      
      Installer installer = new Installer();
      installer.install();
      
      ServerInfo serverInfo = getServerInfo();
      serverInfo.registerExtension(getName(), new FirmwareManager());
      serverInfo.addMappedApplication(PATH, getName());
      // Connections to this server are then handled by OperationStrategy, which runs a per-session
      // firmware state machine.
      getServer(getName()).setNewConnectionStrategy(new OperationStrategy());

      // The instance is kept in a field because shutdown unregisters this same object from both
      // actions.
      firmwarePluginAction = new FirmwarePluginAction();
      EditDeviceTypeAction.registerPluginAction(firmwarePluginAction);
      SaveDeviceTypeAction.registerPluginAction(firmwarePluginAction);
      
      Log.log(this, "Started " + getName() + ".", 2, 66);
   }

   public void pluginsLoaded()
   {
   }
   

   public void shutdown()
   {
      EditDeviceTypeAction.unregisterPluginAction(firmwarePluginAction);
      SaveDeviceTypeAction.unregisterPluginAction(firmwarePluginAction);
      firmwarePluginAction = null;
      
      ServerInfo serverInfo = getServerInfo();
      serverInfo.unRegisterExtension(getName());
      serverInfo.removeMappedApplication(PATH);
   }

   private void loadProperties()
   {
      try
      {
         getServerInfo().loadProperties(PROPERTIES_FILE);
      }
      catch(ServerInfo.LoadPropertiesException e)
      {
         String message = "Exception loading "+getName()+" properties: "+e.toString();
         Log.log(this, message, 4, 64);
      }
   }
   
   private String getName()
   {
      // The extension name, the mapped application name and the server lookup name all come from
      // this one constant.
      return FirmwareManager.NAME;
   }

   private Server getServer(String serverName)
   {
      return ServerInfo.getInstance().getServer(serverName);
   }

   private ServerInfo getServerInfo()
   {
      return ServerInfo.getInstance();
   }
}
