/*
 * Runs whole device sessions against the host through its web admin and checks the transcripts it
 * returns. Each test uploads the same two packs under its own device type. It then posts
 * connectDevice with a device id and, on the first connection, the type, the target versions and
 * an optional refuse code. Later connections with only the id reuse the device's stored record.
 * Tests that change the backoff time set it back to 1440 in finally, since the property is
 * JVM-wide.
 */
package net.syralia.fw.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.HostClient;
import net.syralia.fw.application.FirmwareManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Devices connect to the stand-in host and are checked against the rules. */
public class DeviceUpdateTest
{
   /**
    * Static, so one host serves every test in the class.
    */
   private static HostClient host;

   @BeforeClass
   public static void startHost() throws Exception
   {
      host = new HostClient();
   }

   private static void packs(String deviceType) throws Exception
   {
      // 1.0.0 with a 100-byte image, then 1.0.0 to 1.1.0 with 2500 bytes, both uploaded signed in.
      host.upload(HostClient.pack(deviceType, 0, null, "1.0.0", 100), true);
      host.upload(HostClient.pack(deviceType, 0, "1.0.0", "1.1.0", 2500), true);
   }

   private static String connect(String deviceId, String... more) throws Exception
   {
      // deviceId comes first, followed by the caller's name/value pairs.
      String[] form = new String[more.length + 2];
      form[0] = "deviceId";
      form[1] = deviceId;
      System.arraycopy(more, 0, form, 2, more.length);
      return host.post("/connectDevice.do", form);
   }

   @Test
   public void deviceIsUpdatedResetAndThenNeedsNoUpdate() throws Exception
   {
      packs("upd");
      // Target 0 runs 1.0.0 and gets 1.1.0; target 1 at 2.0.0 has no pack.
      String transcript = connect("upd-1", "deviceType", "upd", "targets", "0=1.0.0,1=2.0.0");
      // The 2500 bytes go as 1024 + 1024 + 452, and after the reset the device runs 1.1.0; only
      // the start of the transcript is matched.
      assertTrue(transcript, transcript.startsWith(
         "displayed: Checking firmware...\ndisplayed: Updating device\nreceived: info request, target 0\n" +
         "received: download request, target 0, version 1.1.0, 2500 bytes, description \"v1.1.0\"; answered 0\n" +
         "received: block, offset 0, 1024 bytes\nreceived: block, offset 1024, 1024 bytes\n" +
         "received: block, offset 2048, 452 bytes\nreceived: completion request, 2500 bytes; 2500 bytes arrived\n" +
         "displayed: Firmware update successful\ndisplayed: Resetting device...\nreceived: reset, target 0\n" +
         "running: target 0 version 1.1.0\nsession: done\nversions: 0=1.1.0, 1=2.0.0"));

      // Reconnected, it needs no update and its versions are written to its firmware records.
      assertEquals("displayed: Checking firmware...\nsession: done\nversions: 0=1.1.0, 1=2.0.0\n", connect("upd-1"));
      // The edit page returns JSON whose firmware.targetList holds the version list of each
      // target.
      JsonNode targets = new ObjectMapper().readTree(host.post("/editDeviceType.do", "deviceType", "upd"))
         .get("firmware").get("targetList");
      assertEquals("1.1.0", targets.get(0).get("versionList").get(0).get("version").asText());
      // The one device now on 1.1.0 is counted against that version.
      assertEquals(1, targets.get(0).get("versionList").get(0).get("devices").asInt());
      assertEquals("2.0.0", targets.get(1).get("versionList").get(0).get("version").asText());
      assertEquals(0, targets.get(2).get("versionList").get(0).get("devices").asInt());
   }

   @Test
   public void refusedDownloadBacksTheDeviceOffButCodeOneDoesNot() throws Exception
   {
      packs("ref");
      // Refuse code 3 backs the device off, so its next connection does not update.
      assertTrue(connect("ref-3", "deviceType", "ref", "targets", "0=1.0.0", "refuse", "3").contains("answered 3"));
      assertFalse(connect("ref-3").contains("Updating device"));

      assertTrue(connect("ref-1", "deviceType", "ref", "targets", "0=1.0.0", "refuse", "1").contains("answered 1"));
      // Code 1 sets no backoff, so the next connection updates.
      assertTrue(connect("ref-1").contains("running: target 0 version 1.1.0"));
   }

   @Test
   public void backoffEndsAfterTheConfiguredTime() throws Exception
   {
      packs("exp");
      // A backoff time of 0 lets the backoff expire almost at once; the short sleep makes sure it
      // has.
      System.setProperty("firmware.update.backoff.time", "0");
      try
      {
         connect("exp-1", "deviceType", "exp", "targets", "0=1.0.0", "refuse", "5");
         Thread.sleep(5);
         assertTrue(connect("exp-1").contains("running: target 0 version 1.1.0"));
      }
      finally
      {
         System.setProperty("firmware.update.backoff.time", "1440");
      }
   }

   @Test
   public void backoffsSetAndCheckedByConcurrentSessionsStayConsistent() throws Exception
   {
      // The same manager that sessions use; the four threads call it directly.
      final FirmwareManager manager = (FirmwareManager)ServerInfo.getInstance().getExtension("FirmwareManager");
      final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
      // Backoffs that expire at once, so every call also sweeps the map.
      System.setProperty("firmware.update.backoff.time", "0");
      try
      {
         Thread[] sessions = new Thread[4];
         for (int t = 0; t < sessions.length; t++)
         {
            final String prefix = "conc-" + t + "-";
            sessions[t] = new Thread()
            {
               public void run()
               {
                  try
                  {
                     // Each thread sets one of its 50 keys and checks the key 25 places away, so
                     // sets and checks from all threads interleave.
                     for (int i = 0; i < 20000; i++)
                     {
                        manager.setUpdateBackoff(prefix + (i % 50));
                        manager.isUpdateBackoff(prefix + ((i + 25) % 50));
                     }
                  }
                  catch (Throwable e)
                  {
                     failures.add(e);
                  }
               }
            };
            // Daemon threads, so a thread stuck past the join timeout cannot keep the JVM alive.
            sessions[t].setDaemon(true);
            sessions[t].start();
         }
         for (Thread session : sessions)
         {
            // Waits up to 30 seconds for each thread.
            session.join(30000);
            assertFalse("a session never finished", session.isAlive());
         }
      }
      finally
      {
         System.setProperty("firmware.update.backoff.time", "1440");
      }
      // Any exception thrown in a thread fails the test here.
      assertEquals(Collections.emptyList(), failures);
   }

   @Test
   public void groupQualifiedRuleUpdatesOnlyThatGroup() throws Exception
   {
      packs("grp");
      // The field names select target 0 and from-version 1.0.0; the rule sends that version to
      // 1.1.0 only for devices matching the qualifier beta.
      host.post("/saveDeviceType.do", "deviceType", "grp", "t0.v1.0.0.upgradePath", "to 1.1.0",
                "t0.v1.0.0.groupQualifier", "beta");
      // grp-other does not match the qualifier and is not updated.
      assertFalse(connect("grp-other", "deviceType", "grp", "targets", "0=1.0.0").contains("Updating device"));
      // dev-beta-1 matches the qualifier and is updated.
      assertTrue(connect("dev-beta-1", "deviceType", "grp", "targets", "0=1.0.0").contains("versions: 0=1.1.0"));

      // A qualifier that names no group holds nobody back.
      host.post("/saveDeviceType.do", "deviceType", "grp", "t0.v1.0.0.upgradePath", "to 1.1.0",
                "t0.v1.0.0.groupQualifier", "nosuchgroup");
      // grp-other reconnects by id alone and is now updated.
      assertTrue(connect("grp-other").contains("versions: 0=1.1.0"));
   }

   @Test
   public void ruleWithoutStoredImageIsLoggedAndTheDeviceDisconnected() throws Exception
   {
      packs("img");
      // No 9.9.9 pack is stored for this rule.
      host.post("/saveDeviceType.do", "deviceType", "img", "t0.v1.0.0.upgradePath", "to 9.9.9");
      PrintStream out = System.out;
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      // Captures standard output to read the log; the finally block restores it even if connect
      // throws.
      System.setOut(new PrintStream(log, true));
      String transcript;
      try
      {
         transcript = connect("img-1", "deviceType", "img", "targets", "0=1.0.0");
      }
      finally
      {
         System.setOut(out);
      }
      // The session ends after the check, with the version unchanged.
      assertEquals("displayed: Checking firmware...\nsession: done\nversions: 0=1.0.0\n", transcript);
      assertTrue(log.toString().contains("No firmware image"));
   }
}
