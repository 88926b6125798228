/*
 * Runs uploads of firmware packs and posts to the device-type edit and save pages through one
 * shared HostClient, then checks the replies and the rows left in ConfigDB's firmware and
 * firmwareUpgrade tables. Each test uses its own device type ("up", "err" or "page"), so rows
 * stored by one test don't show up in another's lookups or target lists.
 */
package net.syralia.fw.webadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareSQLObj;
import net.syralia.dp.db.FirmwareUpgradeSQLObj;
import net.syralia.fw.HostClient;
import net.syralia.fw.application.VersionHelper;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Pack upload and the device-type page's load and save through the stand-in host's web admin. */
public class WebAdminTest
{
   /**
    * Made once in startHost and shared by every test, so the order the tests run in doesn't change
    * which host they reach.
    */
   private static HostClient host;

   @BeforeClass
   public static void startHost() throws Exception
   {
      host = new HostClient();
   }

   @Test
   public void uploadStoresTheFirmwareAndItsRule() throws Exception
   {
      // This pack has no previous version, so it stores firmware 1.0.0 alone; it must come first
      // because the next pack's rule starts from 1.0.0, and a rule is only accepted when its old
      // version is already stored.
      assertTrue(host.upload(HostClient.pack("up", 0, null, "1.0.0", 2500), true)
                 .contains("successMessage: Firmware upgrade processing successful."));
      assertTrue(host.upload(HostClient.pack("up", 0, "1.0.0", "1.1.0", 3000), true).contains("successMessage"));

      // The lookup object sets only the device type and version; the rule below is found by its
      // old version 1.0.0.
      FirmwareSQLObj firmware = new FirmwareSQLObj();
      firmware.setDeviceType("up");
      firmware.setVersion(VersionHelper.parseVersion("1.1.0"));
      assertNotNull(new ConfigDB().firmware.get(firmware));
      FirmwareUpgradeSQLObj rule = new FirmwareUpgradeSQLObj();
      rule.setDeviceType("up");
      rule.setVersionOld(VersionHelper.parseVersion("1.0.0"));
      assertNotNull(new ConfigDB().firmwareUpgrade.get(rule));
   }

   @Test
   public void uploadErrorsComeBackAsMessages() throws Exception
   {
      // With false as upload's second argument the reply is the logon page; trim lets surrounding
      // whitespace in the reply pass.
      assertEquals("page: logon", host.upload(HostClient.pack("err", 0, null, "1.0.0", 10), false).trim());
      assertTrue(host.upload(null, true).contains("errorMessage: No firmware pack file specified."));
      // The zip holds info.xml and image.img plus notes.txt, and the error message names that
      // extra entry.
      byte[] withText = HostClient.zip("info.xml", HostClient.info("err", 0, null, "1.0.0", "x"),
                                       "image.img", HostClient.image(10), "notes.txt", "x");
      assertTrue(host.upload(withText, true)
                 .contains("errorMessage: Invalid firmware pack file format. File notes.txt is unexpected."));

      // A rule from a version that is not stored is refused, and its firmware row is taken back.
      assertTrue(host.upload(HostClient.pack("err", 0, "0.9.0", "1.0.0", 10), true)
                 .contains("Please make sure the previous version number"));
      // Looked up by device type alone, so the assertNull holds only if none of this test's
      // uploads left an "err" firmware row.
      FirmwareSQLObj firmware = new FirmwareSQLObj();
      firmware.setDeviceType("err");
      assertNull(new ConfigDB().firmware.get(firmware));
   }

   @Test
   public void pageListsTargetsWithVersionsNewestFirstAndSaveSetsClearsAndRemoves() throws Exception
   {
      // Target 1 is uploaded before target 0, yet target 0 is listed first below, so the list
      // order doesn't follow upload order.
      host.upload(HostClient.pack("page", 1, null, "2.0.0", 100), true);
      host.upload(HostClient.pack("page", 0, null, "1.0.0", 100), true);
      host.upload(HostClient.pack("page", 0, "1.0.0", "1.1.0", 100), true);

      JsonNode targets = edit("page");
      assertEquals("0", targets.get(0).get("target").asText());
      assertEquals("1", targets.get(1).get("target").asText());
      assertEquals("Unknown", targets.get(2).get("target").asText());
      JsonNode versions = targets.get(0).get("versionList");
      // Versions come newest first: 1.1.0 at index 0 and 1.0.0 at index 1. No rule starts from
      // 1.1.0, so its path is None.
      assertEquals("1.1.0", versions.get(0).get("version").asText());
      assertEquals("None", versions.get(0).get("upgradePath").asText());
      assertEquals("1.0.0", versions.get(1).get("version").asText());
      assertEquals("v1.0.0", versions.get(1).get("description").asText());
      assertEquals("to 1.1.0", versions.get(1).get("upgradePath").asText());
      assertEquals("[\"to 1.1.0\",\"None\"]", versions.get(1).get("upgradePathOptions").toString());
      assertEquals("[\"None\",\"beta\",\"lab\"]", versions.get(1).get("groupQualifierOptions").toString());

      // Form names take the shape t<target>.v<version>.<field>; saving None for 1.0.0's
      // upgradePath clears its rule.
      versions = save("page", "t0.v1.0.0.upgradePath", "None").get(0).get("versionList");
      assertEquals("None", versions.get(1).get("upgradePath").asText());

      versions = save("page", "t0.v1.0.0.upgradePath", "to 1.1.0", "t0.v1.0.0.groupQualifier", "beta")
         .get(0).get("versionList");
      assertEquals("to 1.1.0", versions.get(1).get("upgradePath").asText());
      assertEquals("beta", versions.get(1).get("groupQualifier").asText());

      // Removing 1.1.0 takes its rule with it.
      versions = save("page", "t0.v1.1.0.remove", "yes").get(0).get("versionList");
      // Only 1.0.0 is left, and its path is back to None.
      assertEquals(1, versions.size());
      assertEquals("None", versions.get(0).get("upgradePath").asText());
   }

   private JsonNode edit(String deviceType) throws Exception
   {
      // Posts the device type and returns the firmware.targetList node of the JSON reply.
      return new ObjectMapper().readTree(host.post("/editDeviceType.do", "deviceType", deviceType))
         .get("firmware").get("targetList");
   }

   private JsonNode save(String deviceType, String... pairs) throws Exception
   {
      // The form is two longer than pairs so the deviceType name and value lead; for example,
      // save("page", "a", "b") posts {"deviceType", "page", "a", "b"}.
      String[] form = new String[pairs.length + 2];
      form[0] = "deviceType";
      form[1] = deviceType;
      System.arraycopy(pairs, 0, form, 2, pairs.length);
      return new ObjectMapper().readTree(host.post("/saveDeviceType.do", form)).get("firmware").get("targetList");
   }
}
