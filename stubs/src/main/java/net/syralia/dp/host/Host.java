// Stand-in for the device platform server (not available here): loads the plug-in as the server's
// deployment would, registers the GroupManager, serves the web admin through Struts on 127.0.0.1
// (port host.port, 8080 by default) and connects simulated devices.
package net.syralia.dp.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.Context;
import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.ddi.DDI;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.fw.application.VersionHelper;
import net.syralia.fw.main.Plugin;

import org.apache.struts.action.ActionServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Host
{
   public static final String PLUGIN_MBEAN = "net.syralia.fw:type=Plugin";
   private static final String APPLICATION = "firmware-update";
   private static final Map<String, SimulatedDevice> devices = new HashMap<String, SimulatedDevice>();

   public static void main(String[] args) throws Exception
   {
      Server jetty = start(Integer.getInteger("host.port", 8080));
      System.out.println("Host ready on http://127.0.0.1:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + "/");
      jetty.join();
   }

   /** Loads the plug-in and serves the web admin; port 0 takes a free port. */
   public static Server start(int port) throws Exception
   {
      ServerInfo.getInstance().registerExtension("GroupManager", new GroupManager(loadGroups()));
      loadPlugin();

      Server jetty = new Server(new InetSocketAddress("127.0.0.1", port));
      ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
      context.setContextPath("/");
      context.setResourceBase(System.getProperty("host.webapp", "stubs/webapp"));
      context.setAttribute("javax.servlet.context.tempdir", Files.createTempDirectory("host-uploads").toFile());
      ServletHolder action = new ServletHolder("action", ActionServlet.class);
      action.setInitParameter("config", "/WEB-INF/struts-config.xml");
      action.setInitOrder(1);
      context.addServlet(action, "*.do");
      context.addServlet(MessageView.class, "/view/*");
      jetty.setHandler(context);
      jetty.start();
      return jetty;
   }

   private static Properties loadGroups() throws Exception
   {
      Properties groups = new Properties();
      File file = new File(System.getProperty("host.groups", "stubs/groups.properties"));
      if (file.exists())
      {
         InputStream in = new FileInputStream(file);
         groups.load(in);
         in.close();
      }
      return groups;
   }

   /** Creates the plug-in's MBean and runs start and pluginsLoaded; shutdown when the process ends. */
   private static void loadPlugin() throws Exception
   {
      final MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
      final ObjectName name = new ObjectName(PLUGIN_MBEAN);
      new Plugin(PLUGIN_MBEAN);
      mbeans.invoke(name, "start", null, null);
      mbeans.invoke(name, "pluginsLoaded", null, null);
      Runtime.getRuntime().addShutdownHook(new Thread()
      {
         public void run()
         {
            try
            {
               mbeans.invoke(name, "shutdown", null, null);
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * A device connects to the application "firmware-update"; deviceType and targets
    * ("0=1.0.0,1=2.0.0") are needed the first time. Returns the device's transcript.
    */
   public static synchronized List<String> connectDevice(String deviceId, String deviceType, String targets,
                                                         int refuse) throws Exception
   {
      SimulatedDevice device = devices.get(deviceId);
      if (device == null)
      {
         if (deviceType == null || targets == null)
         {
            throw new IllegalArgumentException("deviceType and targets are needed the first time " + deviceId + " connects");
         }
         Map<Integer, Integer> versions = new TreeMap<Integer, Integer>();
         for (String pair : targets.split(","))
         {
            String[] parts = pair.split("=");
            versions.put(Integer.valueOf(parts[0].trim()), VersionHelper.parseVersion(parts[1].trim()));
         }
         device = addDevice(new SimulatedDevice(deviceId, versions), deviceType);
      }
      return connect(device, refuse);
   }

   /** Keeps the device and registers it with the DeviceManager. */
   public static synchronized SimulatedDevice addDevice(SimulatedDevice device, String deviceType)
   {
      devices.put(device.getDeviceId(), device);
      ServerInfo.getInstance().getDeviceManager().addDevice(new DeviceMember(device.getDeviceId()), deviceType, "unknown");
      return device;
   }

   /** Runs one connection of the device and returns its transcript. */
   public static synchronized List<String> connect(SimulatedDevice device, int refuse) throws Exception
   {
      String deviceId = device.getDeviceId();
      List<String> transcript = new ArrayList<String>();
      EDPDeviceConnection connection = new EDPDeviceConnection(deviceId, device);
      device.connect(connection, refuse, transcript);
      while (connection.deliverNext())
      {
      }

      ConnectionSession session = new ConnectionSession(deviceId, connection);
      for (InstallableProtocolExtension extension : ProtocolComponentRegistry.getInstance().getProtocolExtensions())
      {
         session.addConnector(extension.getConnectorName(), (Connector)Class.forName(extension.getConnectorClassName())
            .getConstructor(ConnectionSession.class).newInstance(session));
      }
      session.addConnector("connector_ddi", new DDI(device));
      String serverName = ServerInfo.getInstance().getMappedApplication(APPLICATION);
      ServerInfo.getInstance().getServer(serverName).getNewConnectionStrategy().execute(new Context(session));

      // A device answers later, never inside the server's call.
      while (connection.deliverNext())
      {
      }
      if (session.isDone())
      {
         session.cleanup();
      }
      transcript.add("session: " + (session.isDone() ? "done" : "open"));
      transcript.add("versions: " + device.describeVersions());
      return transcript;
   }
}
