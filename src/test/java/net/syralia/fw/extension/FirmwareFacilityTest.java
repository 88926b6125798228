/*
 * Tests FirmwareFacility's message handling, both against a recorded outgoing stream and in
 * SimulatedDevice sessions run by the host. facilityAwaitingCompletion drives a ten-byte download
 * by hand until the completion request goes out, so that each test can feed a completion or error
 * message and read the resulting status. The abort test runs whole device sessions with devices
 * that answer blocks in a chosen way. The configuration-tool test delivers queued messages one at
 * a time over an EDPDeviceConnection and reads the DCT status and info values between steps.
 */
package net.syralia.fw.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.syralia.dp.host.Host;
import net.syralia.dp.host.SimulatedDevice;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.fw.HostClient;
import net.syralia.fw.application.FirmwareFileManager;
import net.syralia.fw.application.VersionHelper;
import net.syralia.protocol.common.DeviceIdentifier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration tool's info request and download, and the firmware protocol's completion,
 * abort and error paths.
 */
public class FirmwareFacilityTest
{
   /**
    * Shared by every facility the instance builds; JUnit makes a new instance for each test
    * method, so each test starts with an empty list.
    */
   private final List<byte[]> sent = new ArrayList<byte[]>();

   @BeforeClass
   public static void startHost() throws Exception
   {
      // Started once for the class; the abort test saves packs and connects devices through it.
      new HostClient();
   }

   /** A facility whose download of a one-block image waits for the completion response. */
   private FirmwareFacility facilityAwaitingCompletion()
   {
      FirmwareFacility facility = new FirmwareFacility(new OutgoingMessageReceiver()
      {
         public void receiveOutgoingMessage(Message message)
         {
            sent.add(message.getData());
         }
      });
      facility.setDeviceID(new DeviceIdentifier("unit"));
      // A 10-byte image fits in one block, so one ack finishes the blocks.
      facility.load(0, 0x01000000, new byte[10]);
      facility.processIncomingMessage(new MessageImpl(new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {4, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {6, 0, 0, 0, 0, 0, 0}));
      // First byte 8 is the completion request, which now waits for its response.
      assertEquals(8, sent.get(sent.size() - 1)[0]);
      return facility;
   }

   @Test
   public void completionCodesGiveTheirStatus()
   {
      FirmwareFacility facility = facilityAwaitingCompletion();
      // A completion response with 0 in its last byte gives download OK and DCT complete.
      facility.processIncomingMessage(new MessageImpl(new byte[] {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
      assertEquals(FirmwareFacility.STATUS_DOWNLOAD_OK, facility.getStatus());
      assertEquals(FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE, facility.getDCTstatus());

      facility = facilityAwaitingCompletion();
      // A last byte of 1 gives the checksum status in both status values.
      facility.processIncomingMessage(new MessageImpl(new byte[] {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}));
      assertEquals(FirmwareFacility.STATUS_DOWNLOAD_CHECKSUM, facility.getStatus());
      assertEquals(FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM, facility.getDCTstatus());

      facility = facilityAwaitingCompletion();
      // A last byte of 4 gives the general failure status; the DCT status is not checked here.
      facility.processIncomingMessage(new MessageImpl(new byte[] {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4}));
      assertEquals(FirmwareFacility.STATUS_DOWNLOAD_FAILED, facility.getStatus());
   }

   @Test
   public void malformedMessagesAreIgnoredAndErrorsSetTheirStatus()
   {
      FirmwareFacility facility = facilityAwaitingCompletion();
      // An empty message, a too-short completion response and a two-byte opcode-12 message are all
      // ignored, which leaves the download in progress.
      facility.processIncomingMessage(new MessageImpl(new byte[0]));
      facility.processIncomingMessage(new MessageImpl(new byte[] {9, 0, 0}));
      facility.processIncomingMessage(new MessageImpl(new byte[] {12, 0}));
      assertEquals(FirmwareFacility.STATUS_IN_PROGRESS, facility.getStatus());
      facility.processIncomingMessage(new MessageImpl(new byte[] {12, 0, 0}));
      // A full opcode-12 message sets the status from its third byte: 0 gives invalid target and 2
      // gives malformed message.
      assertEquals(FirmwareFacility.STATUS_INVALID_TARGET, facility.getStatus());
      facility.processIncomingMessage(new MessageImpl(new byte[] {12, 0, 2}));
      assertEquals(FirmwareFacility.STATUS_MALFORMED_MSG, facility.getStatus());
   }

   /** A device that answers each block with the given message instead of an ack. */
   private static class BlockAnswerDevice extends SimulatedDevice
   {
      /**
       * Sent back in place of the ack for every block.
       */
      private final byte[] answer;

      BlockAnswerDevice(String deviceId, byte[] answer)
      {
         super(deviceId, Collections.singletonMap(0, VersionHelper.parseVersion("1.0.0")));
         this.answer = answer;
      }

      public void receive(String facilityName, byte[] data)
      {
         // Only blocks (first byte 5) get the fixed answer; other messages go to the normal
         // simulated handling.
         if (data[0] == 5)
         {
            send(answer);
         }
         else
         {
            super.receive(facilityName, data);
         }
      }
   }

   @Test
   public void abortByTheDeviceOrByAFailedAckResetsTheDevice() throws Exception
   {
      // Version 1.0.0 with a 10-byte image, then 1.0.0 to 1.1.0 with 3000 bytes, so a device on
      // 1.0.0 is offered 1.1.0.
      FirmwareFileManager.getInstance().saveFile(new ByteArrayInputStream(HostClient.pack("abort", 0, null, "1.0.0", 10)));
      FirmwareFileManager.getInstance().saveFile(new ByteArrayInputStream(HostClient.pack("abort", 0, "1.0.0", "1.1.0", 3000)));

      // The device answers the first block with an abort (first byte 7).
      String byDevice = String.join("\n", Host.connect(Host.addDevice(new BlockAnswerDevice("abort-1", new byte[] {7, 0}), "abort"), 0));
      // The server resets the device, the session ends and target 0 stays on 1.0.0; no completion
      // request is ever sent.
      assertTrue(byDevice, byDevice.endsWith("received: reset, target 0\nsession: done\nversions: 0=1.0.0"));
      assertFalse(byDevice.contains("completion"));

      String byAck = String.join("\n", Host.connect(Host.addDevice(
         new BlockAnswerDevice("abort-2", new byte[] {6, 0, 0, 0, 0, 0, 1}), "abort"), 0));
      // Here the reset is followed by an abort sent from the server.
      assertTrue(byAck, byAck.endsWith("received: reset, target 0\nreceived: abort\nsession: done\nversions: 0=1.0.0"));
   }

   @Test
   public void configurationToolReadsTheDeviceInfoLoadsAndAborts() throws Exception
   {
      SimulatedDevice device = new SimulatedDevice("dct-1", Collections.singletonMap(0, VersionHelper.parseVersion("1.2.0")));
      // Messages wait on the connection and are delivered only by deliverNext, so the test can
      // read state between steps.
      EDPDeviceConnection connection = new EDPDeviceConnection("dct-1", device);
      List<String> transcript = new ArrayList<String>();
      device.connect(connection, 0, transcript);
      FirmwareFacility facility = (FirmwareFacility)connection.getFacility(FirmwareConnector.FAC_FW);

      facility.sendInfoRequestOnly(0);
      // The status stays in progress until the device's answer is delivered.
      assertEquals(FirmwareFacility.DCTSTATUS_INFO_REQUEST_IN_PROGRESS, facility.getDCTstatus());
      // deliverNext returns false once nothing is queued, so the empty loop drains the exchange.
      while (connection.deliverNext())
      {
      }
      assertEquals(FirmwareFacility.DCTSTATUS_INFO_REQUEST_COMPLETE, facility.getDCTstatus());
      assertEquals("1.2.0", VersionHelper.formatVersion(facility.getDCTInfoVersion()));
      // The firmware id that the simulated device reports for the device dct-1.
      assertArrayEquals("fw-dct-1".getBytes(StandardCharsets.US_ASCII), facility.getDCTInfoFwId());

      facility.loadViaDCT(0, VersionHelper.parseVersion("1.3.0"), new byte[3000]);
      while (connection.deliverNext())
      {
      }
      assertEquals(FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE, facility.getDCTstatus());
      // After the reset, a fresh info request reads the loaded version and image size back.
      facility.sendReset();
      facility.sendInfoRequestOnly(0);
      while (connection.deliverNext())
      {
      }
      assertEquals("1.3.0", VersionHelper.formatVersion(facility.getDCTInfoVersion()));
      assertEquals(3000, facility.getDCTInfoCodeSize());

      // Aborted by the tool during the download: the next block ack sends the abort.
      facility.loadViaDCT(0, VersionHelper.parseVersion("1.4.0"), new byte[3000]);
      // Delivers until the device has taken at least one block, so the abort lands in the middle
      // of the download.
      while (!transcript.get(transcript.size() - 1).startsWith("received: block"))
      {
         connection.deliverNext();
      }
      // The flag is acted on at the next block ack, which sends the abort instead of a block.
      facility.DCTsetAbortDownload(true);
      while (connection.deliverNext())
      {
      }
      assertEquals(FirmwareFacility.STATUS_ABORTED_BY_SERVER, facility.getStatus());
      assertEquals("received: abort", transcript.get(transcript.size() - 1));
      // The flag is cleared once the abort has been sent.
      assertFalse(facility.DCTgetAbortDownload());
   }
}
