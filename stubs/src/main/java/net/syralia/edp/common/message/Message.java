// Stand-in for the device platform server's protocol API (not available here): one protocol message.
package net.syralia.edp.common.message;

public interface Message
{
   byte[] getData();
}
