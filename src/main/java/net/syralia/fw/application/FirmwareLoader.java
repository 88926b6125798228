/*
 * Ties a device session to its FW connector, which it registers with on construction. The target
 * list is built lazily from the connector's target/version pairs plus the device type and
 * architecture from the server's device manager. updateFirmware loads the first target flagged for
 * update and makes it the current target. Each connector message copies its completed and aborted
 * flags onto that target, then every registered DownloadListener is told. Status queries read the
 * current target, so they give their defaults until a load has started.
 */
package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Session;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.fw.extension.ConnectorMessageListener;
import net.syralia.fw.extension.FW;
import net.syralia.fw.extension.FWMessage;
import net.syralia.fw.extension.FWSessionMessage;
import net.syralia.fw.extension.TargetVersion;

/**
 *
 * This class is responsible for coordinating the fetch of a firmware-update
 * from the firmware-source to a document device.
 */

public class FirmwareLoader implements ConnectorMessageListener
   {
   public final static String FWL_NAME = "firmware_loader";

   /**
    * Read once at class load; only the exact value "true" of the system property turns debug
    * logging on.
    */
   private static boolean DEBUG = "true".equals(System.getProperty("firmware.loader.debug"));

   private Session session;
   private FW connector;
   private List targets;
   /**
    * The target being loaded; stays null until updateFirmware(FirmwareTarget) runs, and is
    * separate from the loop variables of the same name.
    */
   private FirmwareTarget target;
   private List listeners;

   public FirmwareLoader(Session session)
      {
      this.session = session;
      listeners = new ArrayList();
      connector = (FW)session.getConnector(FW.NAME);
      // Since registration happens here, a message can arrive before any load; process then sets
      // no flags and listeners receive neither callback.
      connector.addListener(this);
      }

   public boolean hasTargets()
      {
      return (getTargets().size() > 0);
      }

   public FirmwareTarget getTarget(int i)
      {
      // getTargets builds the list if needed, so targets is non-null below; an index past the end
      // returns null, while a negative one makes ArrayList.get throw.
      if (getTargets().size() > i)
         {
         return (FirmwareTarget)targets.get(i);
         }
      else
         {
         return null;
         }
      }

   public void createTargetList()
      {
      // Each call replaces the whole list, dropping needsUpdate flags, images and descriptions set
      // on earlier targets.
      targets = new ArrayList();
      String identifier = session.getDeviceIdentifier();
      String type = getDeviceType(identifier);
      String arch = getDeviceArch(identifier);
      List list = getFirmwareTargets();
      for (Iterator iter = list.iterator(); iter.hasNext(); )
         {
         TargetVersion tv = (TargetVersion)iter.next();
         FirmwareTarget target = new FirmwareTarget(identifier);
         target.setDeviceType(type);
         target.setDeviceArchitecture(arch);
         target.setTarget(tv.target);
         target.setOldVersion(tv.version);
         targets.add(target);
         }
      }

   public synchronized void addListener(DownloadListener listener)
      {
      listeners.add(listener);
      }

   public boolean updateComplete()
      {
      return (target != null)? target.completed() : false;
      }

   public boolean updateAborted()
      {
      return (target != null)? target.aborted() : false;
      }

   public void resetDevice()
      {
      connector.resetDevice();
      }

   public void updateFirmware()
      {
      // get the first target that needs an update and stop
      for (Iterator iter = getTargets().iterator(); iter.hasNext(); )
         {
         FirmwareTarget target = (FirmwareTarget)iter.next();
         // The flag is set by FirmwareManager.needsUpdate, so that check must come first or
         // nothing is loaded.
         if (target.needsUpdate())
            {
            // update first available target only, and exit
            debug("Start firmware download of target: " + target);
            updateFirmware(target);
            break;
            }
         }
      }

   public boolean willDisconnect()
      {
      // With no load started this reports true, unlike the other status queries, which report
      // false.
      return (target != null)? target.willDisconnect() : true;
      }

   public boolean needsReset()
      {
      return (target != null)? target.needsReset() : false;
      }

   public void updateFirmware(FirmwareTarget target)
      {
      this.target = target;
      connector.setDescription(target.getDescription());
      // The image is filled in by FirmwareManager.needsUpdate for flagged targets; the description
      // is sent before the load starts.
      connector.load(target.getTarget(), target.getVersion(), target.getImage());
      }

   public List getTargets()
      {
      if (targets == null)
         {
         createTargetList();
         }
      return targets;
      }

   private void debug(String msg)
      {
      if (DEBUG)
         {
         debugMessage(session, msg);
         }
      }

   private void debugMessage(Session session, String msg)
      {
      session.log(msg, new DebugApp(this));
      }

   private String getDeviceType(String devId)
      {
      return getDM().getType(new DeviceMember(devId));
      }

   private String getDeviceArch(String devId)
      {
      return getDM().getArchitecture(new DeviceMember(devId));
      }

   private DeviceManager getDM()
      {
      return getServerInfo().getDeviceManager();
      }

   private ServerInfo getServerInfo()
      {
      return ServerInfo.getInstance();
      }

   private List getFirmwareTargets()
      {
      return connector.getTargets();
      }

   private void process(FWMessage msg)
      {
      if (target != null)
         {
         // Every message overwrites both flags, so a later message can clear an earlier state.
         target.setCompleted(msg.completed());
         target.setAborted(msg.aborted());
         }
      notifyListeners();
      }

   /**
    * Synchronized like addListener, so a listener added meanwhile cannot disturb this iteration.
    */
   private synchronized void notifyListeners()
      {
      for (Iterator iter = listeners.iterator(); iter.hasNext(); )
         {
         DownloadListener listener = (DownloadListener)iter.next();
         // Both checks run for each listener: if both flags are set, a listener gets aborted and
         // then complete.
         if (updateAborted())
            {
            listener.aborted(session);
            }
         if (updateComplete())
            {
            listener.complete(session);
            }
         }
      }

   // implement ConnectorMessageListener
   public void messageReceived(FWSessionMessage msg)
      {
      process(msg);
      }

   }
