// Stand-in for the device platform server's firmware row (not available here): one stored firmware
// image, its image kept as bytes.
package net.syralia.dp.apisrvint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;

public class Firmware
{
   private final int version;
   private final int target;
   private final String deviceType;
   private final String deviceArchitecture;
   private final String description;
   private final Date dateInstalled;
   private final int imageSize;
   private final byte[] image;

   public Firmware(int version, int target, String deviceType, String deviceArchitecture,
                   String description, Date dateInstalled, int imageSize, InputStream imageFile)
   {
      this.version = version;
      this.target = target;
      this.deviceType = deviceType;
      this.deviceArchitecture = deviceArchitecture;
      this.description = description;
      this.dateInstalled = dateInstalled;
      this.imageSize = imageSize;
      this.image = readAll(imageFile);
   }

   private static byte[] readAll(InputStream in)
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      try
      {
         for (int n; (n = in.read(buf)) != -1; )
         {
            out.write(buf, 0, n);
         }
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
      return out.toByteArray();
   }

   public int getVersion()
   {
      return version;
   }

   public int getTarget()
   {
      return target;
   }

   public String getDeviceType()
   {
      return deviceType;
   }

   public String getDeviceArchitecture()
   {
      return deviceArchitecture;
   }

   public String getDescription()
   {
      return description;
   }

   public Date getDateInstalled()
   {
      return dateInstalled;
   }

   public int getImageSize()
   {
      return imageSize;
   }

   /** A fresh stream of the stored image. */
   public InputStream getImageFile()
   {
      return new ByteArrayInputStream(image);
   }
}
