/*
 * Packs a dotted version into one int, one byte per part with major highest; formatVersion unpacks
 * it and parseVersion builds it.
 */
package net.syralia.fw.application;

import java.util.StringTokenizer;

/**
 * Utility methods for transforming between the internal integer notation
 * and external string notation of firmware version numbers.
 */
public class VersionHelper
{

   public static String formatVersion(Integer version)
   {
      return formatVersion(version.intValue());
   }

   public static String formatVersion(int version)
   {
      int major = version >> 24;
      int minor = (version >> 16) & 0xff;
      int revision = (version >> 8) & 0xff;
      int build = version & 0xff;

      String version_4dot = major + "." + minor + "." + revision;
      // A zero build is left out, so 0x01020300 prints as 1.2.3.
      if (build != 0)
      {
         version_4dot = version_4dot + "." + build;
      }

      return version_4dot;
   }

   public static int parseVersion(String version_4dot)
   {
      int version = 0;

      StringTokenizer st = new StringTokenizer(version_4dot, ".");
      int n = 0;


      while (st.hasMoreTokens() && n < 4)
      {
         // Part n goes to bits 24-8n and keeps only its low byte, and tokens after the fourth are
         // ignored, so 1.2.3 gives 0x01020300.
         int i = (Integer.parseInt(st.nextToken()) & 0xff) << (24 - n * 8);
         version |= i;
         n++;
      }

      return version;
   }

   private VersionHelper()
   {
   }

}
