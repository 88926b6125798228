/*
 * Drives a FirmwareFacility by hand in async block mode and records the bytes of each outgoing
 * message, counting them by their first byte. The window test checks how many blocks (first byte
 * 5) are out at each ack (first byte 6), and when the completion request (first byte 8) is sent.
 * The second test checks that an aborted configuration-tool download leaves no outstanding blocks
 * behind to hold up the next one.
 */
package net.syralia.fw.extension;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;

import org.junit.Test;

/** The async block window; FirmwareFacility reads the ack mode at class load, so this runs in its own JVM. */
public class AsyncWindowTest
{
   static
   {
      System.setProperty("firmware.download.ack.block", "async");
   }

   private final List<byte[]> sent = new ArrayList<byte[]>();

   private int count(int opcode)
   {
      int n = 0;
      for (byte[] data : sent)
      {
         // Counts by the first byte only.
         n += data[0] == opcode ? 1 : 0;
      }
      return n;
   }

   private FirmwareFacility facility()
   {
      FirmwareFacility facility = new FirmwareFacility(new OutgoingMessageReceiver()
      {
         public void receiveOutgoingMessage(Message message)
         {
            sent.add(message.getData());
         }
      });
      facility.setDeviceID(new DeviceIdentifier("async"));
      return facility;
   }

   @Test
   public void blocksAreSentUpToTheHighWaterMarkAndRefilledBelowTheLow()
   {
      FirmwareFacility facility = facility();
      // 50 * 1024 - 100 = 51100 bytes: 49 full blocks of 1024 and a last one of 924.
      facility.load(0, 0x01000000, new byte[50 * 1024 - 100]);
      facility.processIncomingMessage(new MessageImpl(new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {4, 0, 0}));
      // With 40 blocks in flight the window is full.
      assertEquals(40, count(5));
      assertEquals(1, sent.get(1)[2]);

      byte[] ack = {6, 0, 0, 0, 0, 0, 0};
      for (int i = 0; i < 30; i++)
      {
         facility.processIncomingMessage(new MessageImpl(ack));
      }
      // 30 acks leave 10 outstanding, which is not yet below the low mark, so nothing more goes
      // out.
      assertEquals(40, count(5));
      // Below the low water mark, each ack sends one more block.
      facility.processIncomingMessage(new MessageImpl(ack));
      // The 31st ack brings the count outstanding to 9, so one block is sent and 10 are
      // outstanding again.
      assertEquals(41, count(5));
      for (int i = 0; i < 9; i++)
      {
         facility.processIncomingMessage(new MessageImpl(ack));
      }
      // After 40 acks all 50 blocks are out.
      assertEquals(50, count(5));
      // The payload of the last block after its 7-byte header: 51100 - 49 * 1024 = 924.
      assertEquals(924, sent.get(sent.size() - 1).length - 7);

      // The completion request waits for the last ack.
      for (int i = 0; i < 9; i++)
      {
         facility.processIncomingMessage(new MessageImpl(ack));
      }
      assertEquals(0, count(8));
      facility.processIncomingMessage(new MessageImpl(ack));
      // Only the 50th ack, for the last block, sends the completion request.
      assertEquals(1, count(8));
   }

   @Test
   public void aConfigurationToolDownloadAfterAnAbortedOneCompletes()
   {
      FirmwareFacility facility = facility();
      facility.loadViaDCT(0, 0x01000000, new byte[50 * 1024]);
      facility.processIncomingMessage(new MessageImpl(new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {4, 0, 0}));
      // With the abort flag set, the next ack is answered with an abort (first byte 7) instead of
      // a block.
      facility.DCTsetAbortDownload(true);
      facility.processIncomingMessage(new MessageImpl(new byte[] {6, 0, 0, 0, 0, 0, 0}));
      assertEquals(7, sent.get(sent.size() - 1)[0]);

      // The aborted download's blocks are never acked; the next one is not held back by them.
      facility.loadViaDCT(0, 0x01000000, new byte[1024]);
      facility.processIncomingMessage(new MessageImpl(new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
      // The new image is a single 1024-byte block.
      facility.processIncomingMessage(new MessageImpl(new byte[] {4, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {6, 0, 0, 0, 0, 0, 0}));
      // A single ack completes it; if the aborted download's unacked blocks still counted as
      // outstanding, the completion request would wait.
      assertEquals(1, count(8));
   }
}
