// Stand-in for the device platform server's protocol API (not available here): an end of a link that
// processes incoming messages and sends outgoing ones to its receiver.
package net.syralia.edp.common.message;

public abstract class AbstractIncomingMessageEnd
{
   private final OutgoingMessageReceiver receiver;

   public AbstractIncomingMessageEnd(OutgoingMessageReceiver receiver)
   {
      this.receiver = receiver;
   }

   public void sendOutgoingMessage(Message message)
   {
      receiver.receiveOutgoingMessage(message);
   }

   public abstract void processIncomingMessage(Message message);
}
