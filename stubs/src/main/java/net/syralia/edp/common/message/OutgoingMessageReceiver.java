// Stand-in for the device platform server's protocol API (not available here): takes what a facility sends.
package net.syralia.edp.common.message;

public interface OutgoingMessageReceiver
{
   void receiveOutgoingMessage(Message message);
}
