package net.syralia.fw.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.util.log.Log;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

//==============================================
/**
 *
 * This class is responsible for adding new firmware-images to the database.
 * It takes as a parameter either an InputStream or File containing the firmware-image file;
 * the file is a zipped file containing two entries, an image-file identified by the suffix
 * declared in {@link Constants.FW_IMAGE_FILE_SUFFIXES}, and an information file identified by the suffix
 * declared in {@link Constants.FW_INFO_FILE_SUFFIX}.
 * The zipped file is parsed for these 2 entries, and if present and valid,  <code>saveFile(File zipFile)</code>
 * and <code>saveFile(InputStream stream)</code> add the image and version information to the database.
 */

public class FirmwareFileManager implements Constants
   {
   // singleton
   private static FirmwareFileManager instance = new FirmwareFileManager();

   /**
    * Private so that getInstance is the only way to obtain the shared instance.
    */
   private FirmwareFileManager()
      {
      super();
      }

   public static FirmwareFileManager getInstance()
      {
      return instance;
      }
   //-----------------------------------------------
   /**
    *
    * Reads the supplied <code>InputStream</code> containing firmware image and version information
    * and adds the image and version information to the database, if the file is a valid firmware-file.
    * Otherwise, an exception is thrown; valid firmware-files contain two entries, an image-file identified by the
    * suffix declared in {@link Constants.FW_IMAGE_FILE_SUFFIXES}, and an information file identified by the suffix
    * declared in {@link Constants.FW_INFO_FILE_SUFFIX}.
    *
    * @param stream the <code>InputStream</code> containing the firmware-image
    * @exception InvalidFileFormatException if the firmware-file is invalid
    * @exception java.io.IOException if a read error occurs during parsing
    */

   public void saveFile(InputStream stream)
      throws InvalidFileFormatException, java.io.IOException
      {
      // Entries are consumed in stream order; the info and image files may appear in either order.
      ZipInputStream zipIn = new ZipInputStream(stream);

      ZipEntry entry = null;
      FirmwareTarget target = null;
      int imageSize = 0;
      ByteArrayInputStream imageStream = null;
      while ((entry = zipIn.getNextEntry()) != null)
         {
         String name = entry.getName();
         if (name != null && name.endsWith(FW_INFO_FILE_SUFFIX))
            {
            // information file
            try
               {
               // processFirmwareInfo reads the zip stream only up to the end of the current entry,
               // so getNextEntry can continue afterwards.
               target = processFirmwareInfo(zipIn);
               }
            catch (Exception e)
               {
               // Any parse or validation failure, including runtime exceptions, is reported as an
               // invalid file format.
               throw new InvalidFileFormatException(e.getMessage());
               }
            }
         else if (name != null && endsWithImageSuffix(name))
            {
            // 'bin/img' suffix
            // The whole image is buffered in memory because the zip stream moves on to the next
            // entry.
            imageStream = new ByteArrayInputStream(readBytes(zipIn));
            // Taken after the read: an entry whose sizes follow its data reports -1 until then.
            imageSize = (int)entry.getSize();
            }
         else
            {
            // Any entry with another suffix, including a directory entry, rejects the whole file;
            // a repeated info or image entry instead overwrites the earlier one.
            StringBuilder buf = new StringBuilder();
            for (String suffix : FW_IMAGE_FILE_SUFFIXES)
               {
               buf.append("\"" + suffix + "\",");
               }
            throw new InvalidFileFormatException("File " + name + " is unexpected. Hint: expecting " +
               "file extensions " + buf.toString() + " or \"" + FW_INFO_FILE_SUFFIX + "\".");
            }
         }

      // Checked before the size so that a zip with no info file reports the info error first.
      if (target == null)
         {
         throw new InvalidFileFormatException("Invalid firmware information file.");
         }

      if (imageSize == 0)
         {
         throw new InvalidFileFormatException("Image file size is zero.");
         }

      try
         {
         FirmwareToDatabase firmwareDB = new FirmwareToDatabase();
         firmwareDB.addImage(target, imageSize, imageStream);
         }
      catch (Exception e)
         {
         // Database failures are rethrown unchecked and lose the original exception type and stack
         // trace.
         throw new RuntimeException(e.getMessage());
         }
      finally
         {
         try
            {
            // Closing the zip stream also closes the caller's stream; close errors are ignored.
            zipIn.close();
            }
         catch (java.io.IOException ioe)
            {
            }
         }
      }
   //-----------------------------------------------
   /**
    *
    * Reads the contents of the supplied file and adds the image and version information
    * to the database, if the file is a valid firmware-file.
    * Otherwise, an exception is thrown; valid firmware-files contain two entries, an image-file identified by the
    * suffix declared in {@link Constants.FW_IMAGE_FILE_SUFFIXES}, and an information file identified by the suffix
    * declared in {@link Constants.FW_INFO_FILE_SUFFIX}.
    *
    * @param zipFile the <code>File</code> containing image and version information
    * @exception InvalidFileFormatException if the firmware-file is invalid
    */

   public void saveFile(File zipFile) throws InvalidFileFormatException
      {
      ZipFile zipIn = null;
      InputStream fwInFile = null;
      int imageSize = 0;
      FirmwareTarget target = null;
      try
         {
         zipIn = new ZipFile(zipFile);
         // Only the entry count is capped; two image entries or two info entries pass this check,
         // and the last one wins.
         if (zipIn.size() > 2) throw new InvalidFileFormatException("More than 2 entires in zip file");

         for (Enumeration<? extends ZipEntry> entries = zipIn.entries(); entries.hasMoreElements();)
            {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();

            // Unlike the stream variant, names are assumed non-null here.
            if (name.endsWith(FW_INFO_FILE_SUFFIX))
               {
               // information file
               target = processFirmwareInfo(zipIn.getInputStream(entry));
               }
            else
               {
               // 'bin/img' suffix
               if (endsWithImageSuffix(name))
                  {
                  // The image stream stays open on the zip file, so addImage must run before the
                  // finally block closes it.
                  fwInFile = zipIn.getInputStream(entry);
                  imageSize = (int)entry.getSize();
                  }
               else throw new InvalidFileFormatException("Unknown entry in zip file");
               }
            }

         // check for status variables resulting from parsing file
         if (imageSize == 0) throw new InvalidFileFormatException("Image file size is zero");
         // Here the size is checked before the info, the reverse of the stream variant.
         if (target == null) throw new InvalidFileFormatException("Invalid firmware information");

         FirmwareToDatabase firmwareDB = new FirmwareToDatabase();
         firmwareDB.addImage(target, imageSize, fwInFile);
         }
      catch (Exception e)
         {
         // Every failure, including database errors, is wrapped as an invalid format, unlike the
         // stream variant.
         throw new InvalidFileFormatException(e.getMessage());
         }
      finally
         {
         if (zipIn != null)
            {
            try
               {
               zipIn.close();
               }
            catch (java.io.IOException ioe)
               {
               }
            }
         }
      }
   //-----------------------------------------------
   /**
    *
    * Return an array of <code>byte</code>s read from supplied <code>InputStream</code>.
    *
    * @param in the <code>InputStream</code> from which to read <code>byte</code>s
    * @return an array of <code>byte</code>s read from supplied <code>InputStream</code>
    * @exception java.io.IOException if and IOException occurs during the read
    */

   private byte[] readBytes(InputStream in) throws java.io.IOException
      {
      // Read buffer size only; the output grows to fit the whole input.
      final int SB_SIZE = 1024;
      byte[] buf = new byte[SB_SIZE];

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int bytes = 0;
      // Reads until end of stream, which for a ZipInputStream means the end of the current entry.
      while ((bytes = in.read(buf)) != -1)
         {
         out.write(buf, 0, bytes);
         }
      return out.toByteArray();
      }
   //-----------------------------------------------
   /**
    *
    * Parses the supplied <code>InputStream</code> and processes the firmware-information read.
    *
    * @param stream the <code>InputStream</code> containing firmware information
    * @return the <code>FirmwareTarget</code> object built from parsed data
    */

   private FirmwareTarget processFirmwareInfo(InputStream stream)
      {
      FirmwareTarget target = null;
      String xml = null;
      try
         {
         // Decoded as UTF-8, the XML default, whatever the platform's default charset.
         xml = new String(readBytes(stream), java.nio.charset.StandardCharsets.UTF_8);
         }
      catch (java.io.IOException e)
         {
         String msg = "IO error reading the input stream.";
         Log.log(this, msg, 4, 160);
         throw new RuntimeException(msg);
         }

      Parser parser = new Parser();
      Document doc = null;
      try
         {
         // Log arguments 4 and 160 are used unchanged at every log call in this class.
         doc = parser.parse(xml);
         }
      catch (Parser.ParserException e)
         {
         String msg = "Error parsing firmware information in XML file.";
         Log.log(this, msg, 4, 160);
         throw new RuntimeException(msg);
         }

      if (doc != null)
         {
         // The firmware tag must exist and have text; its value is not used otherwise.
         if (AttributeHelper.getText(doc, XML_FIRMWARE) != null)
            {
            String type = AttributeHelper.getText(doc, XML_DEVICE_TYPE);
            // Architecture is fixed and never read from the XML, so the devicearch tag is ignored.
            String arch = "unknown";
            String targetId = AttributeHelper.getText(doc, XML_TARGET);
            String oldVersion = AttributeHelper.getText(doc, XML_OLD_VERSION);
            String newVersion = AttributeHelper.getText(doc, XML_NEW_VERSION);
            String description = AttributeHelper.getText(doc, XML_DESCRIPTION);

            // arch can never be null here; only type, targetId and newVersion can fail this check.
            if (type == null || arch == null || targetId == null || newVersion == null)
               {
               String msg = "A required tag is missing in firmware information XML file.";
               Log.log(this, msg, 4, 160);
               throw new RuntimeException(msg);
               }

            if (description == null)
               {
               description = "";
               }
            else if (description.length() > 64)
               {
               String msg = "Firmware description in XML file exceeds 64 characters.";
               Log.log(this, msg, 4, 160);
               throw new RuntimeException(msg);
               }

            // build firmware target
            target = new FirmwareTarget();
            // A non-numeric target id throws NumberFormatException, which callers turn into an
            // invalid format error.
            target.setFirmwareInfo(new Integer(targetId), VersionHelper.parseVersion(newVersion));
            target.setOldVersion((oldVersion == null)? -1 : VersionHelper.parseVersion(oldVersion));
            target.setDeviceType(type);
            target.setDeviceArchitecture(arch);
            target.setDescription(description);
            }
         else
            {
            String msg = "Can't find tag " + XML_FIRMWARE + " in XML file.";
            Log.log(this, msg, 4, 160);
            throw new RuntimeException(msg);
            }
         }
      // Returns null only if the parser yields no document; callers treat null as an invalid info
      // file.
      return target;
      }
   //-----------------------------------------------
   /**
    *
    * Returns a <code>boolean</code> denoting whether the supplied file name ends with a suffix
    * declared in {@link Constants.FW_IMAGE_FILE_SUFFIXES}.
    *
    * @param name the name of the file
    */

   private boolean endsWithImageSuffix(String name)
      {
      boolean isImage = false;
      if (name != null)
         {
         // Matching is case-sensitive, so ".BIN" is not recognized as an image.
         for (String suffix : FW_IMAGE_FILE_SUFFIXES)
            {
            if (name.endsWith(suffix))
               {
               isImage = true;
               break;
               }
            }
         }
      return isImage;
      }
   }
//==============================================
