// Stand-in for a device (not available here): answers the firmware protocol as FirmwareFacility reads
// it and keeps a transcript of what it displayed and received.
package net.syralia.dp.host;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.syralia.dp.ddi.DDICapabilities;
import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.fw.application.VersionHelper;
import net.syralia.util.lang.ByteUtil;

public class SimulatedDevice implements DeviceDI, EDPDeviceConnection.DeviceEnd
{
   private static final String FACILITY = "facility_firmware";

   private final String deviceId;
   /** Target -> version it runs, and target -> size of its code. */
   private final Map<Integer, Integer> versions;
   private final Map<Integer, Integer> codeSizes = new TreeMap<Integer, Integer>();
   private EDPDeviceConnection connection;
   private List<String> transcript;
   private int refuse;
   private int downloadVersion;
   private byte[] download;
   private int received;
   private boolean downloadComplete;

   public SimulatedDevice(String deviceId, Map<Integer, Integer> versions)
   {
      this.deviceId = deviceId;
      this.versions = new TreeMap<Integer, Integer>(versions);
   }

   public String getDeviceId()
   {
      return deviceId;
   }

   /** Opens a connection: the device sends its target list. */
   public void connect(EDPDeviceConnection connection, int refuse, List<String> transcript)
   {
      this.connection = connection;
      this.refuse = refuse;
      this.transcript = transcript;
      download = null;
      downloadComplete = false;
      byte[] list = new byte[1 + 5 * versions.size()];
      int i = 1;
      for (Map.Entry<Integer, Integer> entry : versions.entrySet())
      {
         list[i] = (byte)entry.getKey().intValue();
         ByteUtil.setMultiByte(list, i + 1, 4, entry.getValue());
         i += 5;
      }
      connection.sendFromDevice(FACILITY, list);
   }

   public void receive(String facilityName, byte[] data)
   {
      int target = data[1];
      switch (data[0])
      {
         case 1:
            transcript.add("received: info request, target " + target);
            byte[] fwId = ("fw-" + deviceId).getBytes(StandardCharsets.US_ASCII);
            byte[] info = header(2, target, 10 + fwId.length);
            ByteUtil.setMultiByte(info, 2, 4, versions.containsKey(target) ? versions.get(target) : 0);
            ByteUtil.setMultiByte(info, 6, 4, codeSizes.containsKey(target) ? codeSizes.get(target) : 0);
            System.arraycopy(fwId, 0, info, 10, fwId.length);
            send(info);
            break;
         case 3:
            downloadVersion = ByteUtil.getMultiByte(data, 2, 4);
            download = refuse == 0 ? new byte[ByteUtil.getMultiByte(data, 6, 4)] : null;
            received = 0;
            transcript.add("received: download request, target " + target + ", version " +
                           VersionHelper.formatVersion(downloadVersion) + ", " + ByteUtil.getMultiByte(data, 6, 4) +
                           " bytes, description \"" + new String(data, 10, data.length - 10, StandardCharsets.UTF_8) +
                           "\"; answered " + refuse);
            byte[] answer = header(4, target, 3);
            answer[2] = (byte)refuse;
            send(answer);
            break;
         case 5:
            int offset = ByteUtil.getMultiByte(data, 3, 4);
            transcript.add("received: block, offset " + offset + ", " + (data.length - 7) + " bytes");
            if (download != null && offset + data.length - 7 <= download.length)
            {
               System.arraycopy(data, 7, download, offset, data.length - 7);
               received += data.length - 7;
            }
            if (data[2] == 1)
            {
               byte[] ack = header(6, target, 7);
               ByteUtil.setMultiByte(ack, 2, 4, offset);
               send(ack);
            }
            break;
         case 7:
            transcript.add("received: abort");
            download = null;
            break;
         case 8:
            downloadComplete = download != null && received == download.length;
            transcript.add("received: completion request, " + ByteUtil.getMultiByte(data, 2, 4) + " bytes; " +
                           received + " bytes arrived");
            byte[] completion = header(9, target, 11);
            ByteUtil.setMultiByte(completion, 2, 4, received);
            ByteUtil.setMultiByte(completion, 6, 4, ByteUtil.getMultiByte(data, 6, 4));
            completion[10] = (byte)(downloadComplete ? 0 : 2);
            send(completion);
            break;
         case 10:
            transcript.add("received: reset, target " + target);
            if (downloadComplete)
            {
               versions.put(target, downloadVersion);
               codeSizes.put(target, download.length);
               transcript.add("running: target " + target + " version " + VersionHelper.formatVersion(downloadVersion));
            }
            download = null;
            downloadComplete = false;
            break;
         default:
            transcript.add("received: unknown opcode " + data[0]);
            byte[] error = header(12, target, 3);
            error[2] = 1;
            send(error);
      }
   }

   /** The versions it runs, as "target=version" pairs. */
   public String describeVersions()
   {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<Integer, Integer> entry : versions.entrySet())
      {
         sb.append(sb.length() == 0 ? "" : ", ").append(entry.getKey()).append('=')
           .append(VersionHelper.formatVersion(entry.getValue()));
      }
      return sb.toString();
   }

   public DDICapabilities getCapabilities()
   {
      return new DDICapabilities(true, false);
   }

   public void displayMessage(String message)
   {
      transcript.add("displayed: " + message);
   }

   public DDIMenu createMenu()
   {
      return new DDIMenu();
   }

   private byte[] header(int opcode, int target, int length)
   {
      byte[] data = new byte[length];
      data[0] = (byte)opcode;
      data[1] = (byte)target;
      return data;
   }

   protected void send(byte[] data)
   {
      connection.sendFromDevice(FACILITY, data);
   }
}
