/*
 * Tests FirmwareFileManager's handling of packs and VersionHelper's packing of versions. Packs are
 * built with HostClient and saved either from a temporary file or straight from a byte stream, and
 * the results are read back through ConfigDB or FirmwareFromDatabase. The refusal cases check both
 * paths, whose messages differ for the same kind of fault. The test for a lower new version checks
 * that the rejected version's row is gone afterwards.
 */
package net.syralia.fw.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareSQLObj;
import net.syralia.fw.HostClient;

import org.junit.Test;

/** Packs saved from a file, and the pack checks that uploads and file saves rest on. */
public class FirmwareFileManagerTest
{
   /**
    * One shared singleton; the tests keep apart by each using a different device type.
    */
   private final FirmwareFileManager manager = FirmwareFileManager.getInstance();

   @Test
   public void saveFileStoresAPackFromAFile() throws Exception
   {
      // Saved through the file path; the row is then found by device type alone, with target,
      // version and image size taken from the pack.
      manager.saveFile(file(HostClient.pack("file", 2, null, "3.0.1", 1500)));
      FirmwareSQLObj query = new FirmwareSQLObj();
      query.setDeviceType("file");
      Firmware firmware = (Firmware)new ConfigDB().firmware.get(query);
      assertEquals(2, firmware.getTarget());
      assertEquals("3.0.1", VersionHelper.formatVersion(firmware.getVersion()));
      assertEquals(1500, firmware.getImageSize());
   }

   @Test
   public void streamedPackWhoseSizesFollowTheDataKeepsItsImageSize() throws Exception
   {
      // ZipOutputStream writes each entry's sizes after its data.
      manager.saveFile(new ByteArrayInputStream(HostClient.pack("stream", 0, null, "1.0.0", 2500)));
      // The lookup needs device type, target and the version packed as an int; a length of 2500
      // shows that the streamed read kept the real entry size, although that size comes after the
      // data.
      FirmwareTarget target = new FirmwareTarget();
      target.setDeviceType("stream");
      target.setFirmwareInfo(0, VersionHelper.parseVersion("1.0.0"));
      assertEquals(2500, new FirmwareFromDatabase().getImageFor(target).length);
   }

   @Test
   public void invalidPacksAreRefusedWithTheirReason() throws Exception
   {
      String info = HostClient.info("bad", 0, null, "1.0.0", "ok");
      byte[] image = HostClient.image(10);
      // A pack with an image but no info.xml.
      assertStreamRefused("Invalid firmware information file.", HostClient.zip("image.img", image));
      // Besides info.xml and the image, any other entry name is refused by name.
      assertStreamRefused("File notes.txt is unexpected.", HostClient.zip("info.xml", info, "notes.txt", "x"));
      // A 65-character description, one over the limit the message names.
      assertStreamRefused("Firmware description in XML file exceeds 64 characters.",
         HostClient.zip("info.xml", HostClient.info("bad", 0, null, "1.0.0", new String(new char[65]).replace('\0', 'd')),
                        "image.img", image));
      // The XML has a device type and target but lacks newversion and description.
      assertStreamRefused("A required tag is missing in firmware information XML file.",
         HostClient.zip("info.xml", "<firmware><devicetype>bad</devicetype><target>0</target></firmware>", "image.img", image));
      // A pack with info.xml but no image entry counts as an image of size zero.
      assertStreamRefused("Image file size is zero.", HostClient.zip("info.xml", info));
      try
      {
         // From a file, a third entry is refused with a message of its own, unlike the stream
         // path's messages above.
         manager.saveFile(file(HostClient.zip("info.xml", info, "image.img", image, "image.bin", image)));
         fail();
      }
      catch (InvalidFileFormatException e)
      {
         assertEquals("More than 2 entires in zip file", e.getMessage());
      }
      try
      {
         // From a file, image.txt is refused as an unknown entry.
         manager.saveFile(file(HostClient.zip("info.xml", info, "image.txt", image)));
         fail();
      }
      catch (InvalidFileFormatException e)
      {
         assertEquals("Unknown entry in zip file", e.getMessage());
      }
   }

   @Test
   public void anImageThatItsStreamDeliversInChunksIsReadWhole() throws Exception
   {
      byte[] image = HostClient.image(3000);
      // The anonymous subclass wraps the stored image stream so that each read returns at most
      // 1000 bytes; the 3000-byte image then needs at least three reads, and getImageFor must keep
      // reading until it has the whole image for the arrays to match.
      new ConfigDB().firmware.add(new Firmware(VersionHelper.parseVersion("1.0.0"), 0, "chunks", "unknown", "",
                                               new Date(), image.length, new ByteArrayInputStream(image))
      {
         public InputStream getImageFile()
         {
            // As a database's stream may, it gives at most 1000 bytes a read.
            return new FilterInputStream(super.getImageFile())
            {
               public int read(byte[] b, int off, int len) throws IOException
               {
                  // Only caps len; a smaller request passes through unchanged.
                  return super.read(b, off, Math.min(len, 1000));
               }
            };
         }
      }, true);
      FirmwareTarget target = new FirmwareTarget();
      target.setDeviceType("chunks");
      target.setFirmwareInfo(0, VersionHelper.parseVersion("1.0.0"));
      assertArrayEquals(image, new FirmwareFromDatabase().getImageFor(target));
   }

   @Test
   public void aNewVersionNotAboveTheOldIsRefusedAndItsRowTakenBack() throws Exception
   {
      manager.saveFile(new ByteArrayInputStream(HostClient.pack("order", 0, null, "2.0.0", 10)));
      try
      {
         // The second pack requires 2.0.0 and offers 1.5.0, which is lower than the stored
         // version.
         manager.saveFile(new ByteArrayInputStream(HostClient.pack("order", 0, "2.0.0", "1.5.0", 10)));
         fail();
      }
      catch (RuntimeException e)
      {
         assertTrue(e.getMessage().startsWith("The firmware new version number"));
      }
      FirmwareSQLObj query = new FirmwareSQLObj();
      query.setDeviceType("order");
      query.setVersion(VersionHelper.parseVersion("1.5.0"));
      // The 1.5.0 row must be absent afterwards, even though the pack was refused only after its
      // versions were compared.
      assertNull(new ConfigDB().firmware.get(query));
   }

   @Test
   public void versionsPackFourPartsIntoOneIntAndBack()
   {
      // Each part fills one byte with the major part highest: 1.2.3 gives bytes 0x01, 0x02, 0x03
      // and a zero fourth byte.
      assertEquals(0x01020300, VersionHelper.parseVersion("1.2.3"));
      // Only the first four parts count; the fifth is dropped.
      assertEquals(0x01020304, VersionHelper.parseVersion("1.2.3.4.5"));
      // formatVersion leaves out a zero fourth part but prints a non-zero one, and it takes an
      // Integer as well as an int.
      assertEquals("1.2.3", VersionHelper.formatVersion(0x01020300));
      assertEquals("1.2.3.4", VersionHelper.formatVersion(Integer.valueOf(0x01020304)));
      // With the major part in the highest byte, the ints compare like versions: 0x01020000 is
      // above 0x01010900.
      assertTrue(VersionHelper.parseVersion("1.2.0") > VersionHelper.parseVersion("1.1.9"));
   }

   /**
    * Fails when the stream is accepted; a refusal passes if its message starts with the reason,
    * and the full message is shown when it does not.
    */
   private void assertStreamRefused(String reason, byte[] pack) throws Exception
   {
      try
      {
         manager.saveFile(new ByteArrayInputStream(pack));
         fail("refused: " + reason);
      }
      catch (InvalidFileFormatException e)
      {
         assertTrue(e.getMessage(), e.getMessage().startsWith(reason));
      }
   }

   private File file(byte[] pack) throws Exception
   {
      File file = File.createTempFile("pack", ".zip");
      // The temporary file is removed when the JVM exits.
      file.deleteOnExit();
      Files.write(file.toPath(), pack);
      return file;
   }
}
