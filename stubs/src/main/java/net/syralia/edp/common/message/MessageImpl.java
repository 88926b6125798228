// Stand-in for the device platform server's protocol API (not available here): a message of given bytes.
package net.syralia.edp.common.message;

public class MessageImpl implements Message
{
   private final byte[] data;

   public MessageImpl(byte[] data)
   {
      this.data = data;
   }

   public byte[] getData()
   {
      return data;
   }
}
