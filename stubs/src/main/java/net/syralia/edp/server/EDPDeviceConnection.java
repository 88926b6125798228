// Stand-in for the device platform server's device link (not available here): one device's
// connection, with a facility per installed protocol extension. Messages in both directions wait in
// one queue and are delivered one at a time by deliverNext().
package net.syralia.edp.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;

public class EDPDeviceConnection
{
   /** The device end of the link. */
   public interface DeviceEnd
   {
      void receive(String facilityName, byte[] data);
   }

   private final Map<String, Facility> facilities = new LinkedHashMap<String, Facility>();
   private final Deque<Runnable> pending = new ArrayDeque<Runnable>();

   public EDPDeviceConnection(String deviceId, final DeviceEnd device) throws ReflectiveOperationException
   {
      for (InstallableProtocolExtension extension : ProtocolComponentRegistry.getInstance().getProtocolExtensions())
      {
         final String name = extension.getFacilityName();
         OutgoingMessageReceiver toDevice = new OutgoingMessageReceiver()
         {
            public void receiveOutgoingMessage(final Message message)
            {
               pending.add(new Runnable()
               {
                  public void run()
                  {
                     device.receive(name, message.getData());
                  }
               });
            }
         };
         Facility facility = (Facility)Class.forName(extension.getFacilityClassName())
            .getConstructor(OutgoingMessageReceiver.class).newInstance(toDevice);
         facility.setDeviceID(new DeviceIdentifier(deviceId));
         facilities.put(name, facility);
      }
   }

   public Facility getFacility(String name)
   {
      return facilities.get(name);
   }

   /** Queues a message from the device to the named facility. */
   public void sendFromDevice(String facilityName, byte[] data)
   {
      final AbstractIncomingMessageEnd facility = (AbstractIncomingMessageEnd)facilities.get(facilityName);
      final Message message = new MessageImpl(data);
      pending.add(new Runnable()
      {
         public void run()
         {
            facility.processIncomingMessage(message);
         }
      });
   }

   /** Delivers the oldest waiting message; false when none waits. */
   public boolean deliverNext()
   {
      Runnable delivery = pending.poll();
      if (delivery == null)
      {
         return false;
      }
      delivery.run();
      return true;
   }
}
