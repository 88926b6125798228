package net.syralia.fw.application;

/** There is one FirmwareTarget instance for each target on any
 * given device or 'node'.
 * <p>Note, implicit in this object is a version of a target, and an update flag Boolean.
 * The update flag, when set, indicates that firmware needs to be installed.
 *
 * <P>For a given device, there can be multiple targets, each managed as a separate
 * FirmwareTarget instance. If any one target requires a firmware update,
 * it is noted via the setNeedsUpdate member function; a reset is only
 * required for targets that need an update.
 */
public class FirmwareTarget {

   private String deviceID;
   private String deviceType;
   /**
    * Stays "unknown" until set; addImage and the upgrade rules store whatever value is here.
    */
   private String deviceArchitecture = "unknown";
   private byte[] image;             // The firmware image
   private int target;
   private int version;
   /**
    * Compared against version by addImage; -1 there means no upgrade rule is written.
    */
   private int oldversion;
   private boolean needsUpdate;      // Set true if this target requires a firmware update
   private boolean completed;        // Set true if update process performed
   private boolean aborted;          // Set true if update aborted

   /** Field for firmware descriptive text */
   private String description;
   private String groupQualifier;

   /** Create a new FirmwareTarget instance with no device ID. */
   public FirmwareTarget() {
      // Delegates so both constructors start with all three flags false.
      this(null);
   }

   /** Create a new FirmwareTarget instance and set its ID.
     @param deviceId The key to set for the device
     */
   public FirmwareTarget(String deviceId) {
      deviceID = deviceId;
      needsUpdate = false;
      completed = false;
      aborted = false;
   }

   /**
    * A reset is wanted exactly when an update is wanted; the two never differ.
    */
   public boolean needsReset()
   {
      return needsUpdate;
   }

   /**
    * Only target 0 reports a disconnect, so a freshly built instance (target 0) does too until
    * setTarget is called.
    */
   public boolean willDisconnect()
   {
      return (target == 0);
   }

   public void setCompleted(boolean done)
   {
      completed = done;
   }

   public void setAborted(boolean toabort)
   {
      aborted = toabort;
   }

   public boolean completed()
   {
      return completed;
   }

   public boolean aborted()
   {
      return aborted;
   }

   /**
    * Sets target before version; both are plain stores, so the order has no effect.
    */
   public void setFirmwareInfo(int target, int ver)
   {
      setTarget(target);
      setVersion(ver);
   }

   /** Set the firmware image bytes for this 'target'. */
   public void setImage(byte[] i)
   {
      // Keeps the caller's array as given; later changes to it show here.
      image = i;
   }

   /** Return the image cached for this 'target' */
   public byte[] getImage()
   {
      return image;
   }

   public void setNeedsUpdate(boolean b)
   {
      needsUpdate = b;
   }

   public boolean needsUpdate()
   {
      return needsUpdate;
   }


   public String getDeviceID()
   {
      return deviceID;
   }

   public void setDeviceID(String k)
   {
      deviceID = k;
   }


   public String getDeviceType()
   {
      return deviceType;
   }

   public void setDeviceType(String type)
   {
      deviceType = type;
   }

   public String getDeviceArchitecture()
   {
      return deviceArchitecture;
   }

   public void setDeviceArchitecture(String architecture)
   {
      deviceArchitecture = architecture;
   }

   public int getVersion()
   {
      return version;
   }

   public void setVersion(int v)
   {
      version = v;
   }

   public int getTarget()
   {
      return target;
   }

   public void setTarget(int t)
   {
      target =  t;
   }

   /** Get the descriptive text set for this firmware image
     @return Descriptive text
     */
   public String getDescription() {
      return description;
   }

   /** Set the descriptive text for this firmware image
     @param desc Descriptive text
     */
   public void setDescription( String desc) {
      description = desc;
   }

   /** Get the 'old' or current firmware version on the device.
    *  This provides no information on what version will be uploaded to it
    *  but gives info on its previous version.
     */
   public int getOldVersion() {
      return oldversion;
   }

   /** Set the 'old' version of the firmware on the device.
    */

   public void setOldVersion( int oldvers) {
      oldversion = oldvers;
   }

   /**
    * Get the group qualifier value set for the firmware upgrade.
    * @return the group to which the firmware upgrade will be qualified.
    */
   public String getGroupQualifier()
   {
      return groupQualifier;
   }

   /**
    * Set the group the firmware upgrade will be qualified by.
    * @param theGroupQualifier the name of the group.
    */
   public void setGroupQualifier(String theGroupQualifier)
   {
      groupQualifier = theGroupQualifier;
   }

   /**
    * Dumps the firmware info.
    */
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("deviceID:           ");
      sb.append(deviceID);
      sb.append("\ndeviceType:         ");
      sb.append(deviceType);
      sb.append("\ndescription:        ");
      sb.append(description);
      sb.append("\ndeviceArchitecture: ");
      sb.append(deviceArchitecture);
      sb.append("\nimage:              ");
      // Only presence is shown, so a large image never floods the log.
      if (image == null)
      {
         sb.append("null");
      }
      else
      {
         sb.append("set");
      }
      sb.append("\ntarget:             ");
      sb.append(target);
      sb.append("\nversion:            ");
      sb.append(version);
      sb.append("\noldversion:         ");
      sb.append(oldversion);
      sb.append("\nneedsUpdate:        ");
      // completed, aborted and groupQualifier are left out of the dump.
      sb.append(needsUpdate);

      return sb.toString();
   }
}
