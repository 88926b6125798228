// Stand-in for the device platform server's registry (not available here): extensions, mapped
// applications, servers, the device manager and the loading of property files.
package net.syralia.dp.apicomp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.syralia.dp.api.Server;
import net.syralia.dp.api.srvint.DeviceManager;

public class ServerInfo
{
   private static final ServerInfo instance = new ServerInfo();

   private final Map<String, Object> extensions = new ConcurrentHashMap<String, Object>();
   private final Map<String, String> mappedApplications = new ConcurrentHashMap<String, String>();
   private final Map<String, Server> servers = new ConcurrentHashMap<String, Server>();
   private final DeviceManager deviceManager = new DeviceManager();

   public static ServerInfo getInstance()
   {
      return instance;
   }

   public void registerExtension(String name, Object extension)
   {
      extensions.put(name, extension);
   }

   public void unRegisterExtension(String name)
   {
      extensions.remove(name);
   }

   public Object getExtension(String name)
   {
      return extensions.get(name);
   }

   public void addMappedApplication(String path, String serverName)
   {
      mappedApplications.put(path, serverName);
   }

   public void removeMappedApplication(String path)
   {
      mappedApplications.remove(path);
   }

   /** The server name an application path is mapped to, or null. */
   public String getMappedApplication(String path)
   {
      return mappedApplications.get(path);
   }

   /** The named server, made on first use. */
   public Server getServer(String name)
   {
      Server server = servers.get(name);
      if (server == null)
      {
         servers.putIfAbsent(name, new Server());
         server = servers.get(name);
      }
      return server;
   }

   public DeviceManager getDeviceManager()
   {
      return deviceManager;
   }

   /**
    * Reads the named file from the class path into the system properties; a key already given
    * with -D keeps its value.
    */
   public void loadProperties(String name) throws LoadPropertiesException
   {
      InputStream in = ServerInfo.class.getClassLoader().getResourceAsStream(name);
      if (in == null)
      {
         throw new LoadPropertiesException(name + " is not on the class path");
      }
      Properties properties = new Properties();
      try
      {
         properties.load(in);
         in.close();
      }
      catch (IOException e)
      {
         throw new LoadPropertiesException(name + ": " + e.getMessage());
      }
      for (String key : properties.stringPropertyNames())
      {
         if (System.getProperty(key) == null)
         {
            System.setProperty(key, properties.getProperty(key));
         }
      }
   }

   public static class LoadPropertiesException extends Exception
   {
      public LoadPropertiesException(String message)
      {
         super(message);
      }
   }
}
