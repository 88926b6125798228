// Stand-in for the device platform server's byte helpers (not available here): big-endian numbers in byte arrays.
package net.syralia.util.lang;

public class ByteUtil
{
   public static int getMultiByte(byte[] data, int offset, int length)
   {
      int value = 0;
      for (int i = 0; i < length; i++)
      {
         value = (value << 8) | (data[offset + i] & 0xff);
      }
      return value;
   }

   public static void setMultiByte(byte[] data, int offset, int length, int value)
   {
      for (int i = length - 1; i >= 0; i--)
      {
         data[offset + i] = (byte)value;
         value >>= 8;
      }
   }
}
