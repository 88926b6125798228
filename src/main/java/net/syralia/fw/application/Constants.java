package net.syralia.fw.application;

/**
 *
 * This interface defines the constants used throughout the application.
 */

public interface Constants
   {

   /**
    * Entries whose names end with this suffix are parsed as the XML information file; the match is
    * case-sensitive.
    */
   public final static String FW_INFO_FILE_SUFFIX = ".xml";

   // supported firmware image file suffixes
   public final static String[] FW_IMAGE_FILE_SUFFIXES =
      {
      ".img",
      ".bin"
      };

   /**
    * Not referenced by the parsing code shown here.
    */
   public final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

   // firmware xml tagnames
   public final static String XML_FIRMWARE = "firmware";
   /**
    * Each tag is looked up by name anywhere in the document; a missing device type, target or new
    * version makes the info file invalid.
    */
   public final static String XML_DEVICE_TYPE = "devicetype";
   public final static String XML_DEVICE_ARCH = "devicearch";
   public final static String XML_TARGET = "target";
   /**
    * Optional; when absent the target's old version is stored as -1.
    */
   public final static String XML_OLD_VERSION = "oldversion";
   public final static String XML_NEW_VERSION = "newversion";
   /**
    * Optional; an absent description becomes an empty string, and more than 64 characters is
    * rejected.
    */
   public final static String XML_DESCRIPTION = "description";

   }
