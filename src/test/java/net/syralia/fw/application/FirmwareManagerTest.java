/*
 * Tests FirmwareManager's per-device queries and the way DecisionStrategy joins its rules. The
 * query test stores two packs around a device connection, so that target 0 has a newer version
 * pending. It then reads the answers for that device and for an id with no records. The strategy
 * test records which rules ran, to show where each join stops.
 */
package net.syralia.fw.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.host.Host;
import net.syralia.fw.HostClient;

import org.junit.Test;

/** The firmware queries for the host, and the decision strategy that the update check rests on. */
public class FirmwareManagerTest
{
   @Test
   public void queriesAnswerFromStoredFirmwareRulesAndDeviceRecords() throws Exception
   {
      // Starting the host registers the FirmwareManager extension that is looked up below.
      new HostClient();
      FirmwareFileManager files = FirmwareFileManager.getInstance();
      files.saveFile(new ByteArrayInputStream(HostClient.pack("q", 0, null, "1.0.0", 10)));
      Host.connectDevice("q-1", "q", "0=1.0.0,1=2.0.0", 0);
      // Saved after the device connected, so the device stays on 1.0.0 and 1.1.0 is pending for
      // it.
      files.saveFile(new ByteArrayInputStream(HostClient.pack("q", 0, "1.0.0", "1.1.0", 10)));

      FirmwareManager manager = (FirmwareManager)ServerInfo.getInstance().getExtension("FirmwareManager");
      // Only target 0 is listed, though the device reported target 1 as well, which the version
      // query below still answers.
      assertEquals(Arrays.asList(0), manager.getTargetList("q-1"));
      assertEquals("1.0.0", VersionHelper.formatVersion(manager.getTargetVersion("q-1", 0)));
      assertEquals("2.0.0", VersionHelper.formatVersion(manager.getTargetVersion("q-1", 1)));
      assertEquals("1.1.0", VersionHelper.formatVersion(manager.getTargetPendingVersion("q-1", 0)));
      // A known device with nothing pending gives 0, while the unknown device below gives -1.
      assertEquals(0, manager.getTargetPendingVersion("q-1", 1));
      assertNotNull(manager.getTargetLastUpdate("q-1", 0));
      List versions = manager.getVersions("q", 0);
      // The test does not rely on the order from getVersions, so it sorts the list first.
      Collections.sort(versions);
      assertEquals(Arrays.asList(VersionHelper.parseVersion("1.0.0"), VersionHelper.parseVersion("1.1.0")), versions);

      assertTrue(manager.getTargetList("nobody").isEmpty());
      assertEquals(-1, manager.getTargetVersion("nobody", 0));
      assertEquals(-1, manager.getTargetPendingVersion("nobody", 0));
      assertNull(manager.getTargetLastUpdate("nobody", 0));
   }

   private static DecisionRule rule(final boolean answer, final List<Boolean> ran)
   {
      return new DecisionRule()
      {
         public boolean accept(FirmwareTarget target)
         {
            // Each run appends its answer to ran, so the list shows which rules ran and in what
            // order.
            ran.add(answer);
            return answer;
         }
      };
   }

   @Test
   public void andStopsAtTheFirstRejectionAndOrAtTheFirstAcceptance()
   {
      List<Boolean> ran = new ArrayList<Boolean>();
      DecisionStrategy and = new DecisionStrategy();
      // joinLogicalAnd switches this strategy to AND; the OR strategy below is built without any
      // join call.
      and.joinLogicalAnd();
      and.add(rule(true, ran));
      and.add(rule(false, ran));
      and.add(rule(true, ran));
      assertFalse(and.decide(new FirmwareTarget()));
      // The third rule never ran, because the second rejected.
      assertEquals(Arrays.asList(true, false), ran);

      ran.clear();
      DecisionStrategy or = new DecisionStrategy();
      or.add(rule(false, ran));
      or.add(rule(true, ran));
      or.add(rule(false, ran));
      assertTrue(or.decide(new FirmwareTarget()));
      // The third rule never ran, because the second accepted.
      assertEquals(Arrays.asList(false, true), ran);

      // With no rules, decide returns false.
      assertFalse(new DecisionStrategy().decide(new FirmwareTarget()));
   }
}
