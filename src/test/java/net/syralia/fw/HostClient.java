/*
 * Starts the host on a port the system picks and talks to its web admin over HTTP. The constructor
 * starts the host and keeps its base URL. upload and post build form bodies, and both go through
 * request, which adds Basic authorization when asked and returns the response text whatever the
 * status. The static info, image, zip and pack build firmware packs in memory: pack puts an
 * info.xml made by info and an image.img made by image into one zip.
 */
package net.syralia.fw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.syralia.dp.host.Host;

import org.eclipse.jetty.server.ServerConnector;

/**
 * Test helper: starts the stand-in host on a free port, talks to its web admin as curl would, and
 * makes firmware packs the way Java's ZipOutputStream writes them.
 */
public class HostClient
{
   private final String base;

   public HostClient() throws Exception
   {
      // Port 0 lets the system choose a free port, and the connector's local port is read back
      // after start, so the URL names the port actually bound.
      base = "http://127.0.0.1:" + ((ServerConnector)Host.start(0).getConnectors()[0]).getLocalPort();
   }

   public static String info(String deviceType, int target, String oldVersion, String newVersion, String description)
   {
      // The oldversion tag is left out when oldVersion is null, which gives a pack with no
      // required starting version; the other values are inserted as given, without XML escaping.
      return "<firmware><devicetype>" + deviceType + "</devicetype><target>" + target + "</target>" +
             (oldVersion == null ? "" : "<oldversion>" + oldVersion + "</oldversion>") +
             "<newversion>" + newVersion + "</newversion><description>" + description + "</description></firmware>";
   }

   public static byte[] image(int size)
   {
      byte[] image = new byte[size];
      for (int i = 0; i < size; i++)
      {
         // The result is truncated to a byte, which gives a repeatable pattern that is not
         // constant: for example, i = 37 gives 259, stored as 3.
         image[i] = (byte)(i * 7);
      }
      return image;
   }

   /** A zip of name/content pairs; String contents are written as UTF-8. */
   public static byte[] zip(Object... entries) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ZipOutputStream zip = new ZipOutputStream(bytes);
      // Entries alternate name and content, so an odd count throws when the loop reads past the
      // end; content that is not a String must be a byte array.
      for (int i = 0; i < entries.length; i += 2)
      {
         zip.putNextEntry(new ZipEntry((String)entries[i]));
         Object content = entries[i + 1];
         zip.write(content instanceof String ? ((String)content).getBytes(StandardCharsets.UTF_8) : (byte[])content);
         zip.closeEntry();
      }
      // Closing writes the zip's central directory, so the bytes are taken only after it.
      zip.close();
      return bytes.toByteArray();
   }

   public static byte[] pack(String deviceType, int target, String oldVersion, String newVersion, int imageSize)
      throws IOException
   {
      return zip("info.xml", info(deviceType, target, oldVersion, newVersion, "v" + newVersion), "image.img", image(imageSize));
   }

   /** Uploads a pack as the web admin form does; null sends the form without a file. */
   public String upload(byte[] pack, boolean signedIn) throws IOException
   {
      String boundary = "----pack";
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (pack != null)
      {
         // The file part is written only when a pack is given; the action field that follows is
         // always sent, so a null pack posts the form with no file.
         body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"pack.zip\"\r\n" +
                     "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
         body.write(pack);
         body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
      }
      // The final boundary carries a trailing "--", which ends the multipart body.
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nupload\r\n--" +
                  boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
      return request("/upgradeFirmware.do", "multipart/form-data; boundary=" + boundary, body.toByteArray(), signedIn);
   }

   /** Posts name/value pairs to a page, signed in. */
   public String post(String path, String... pairs) throws IOException
   {
      StringBuilder form = new StringBuilder();
      for (int i = 0; i < pairs.length; i += 2)
      {
         // Pairs alternate name and value, and each side is URL-encoded; an odd count throws when
         // the loop reads the missing value.
         form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
             .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
      }
      return request(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), true);
   }

   private String request(String path, String contentType, byte[] body, boolean signedIn) throws IOException
   {
      HttpURLConnection connection = (HttpURLConnection)new URL(base + path).openConnection();
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", contentType);
      if (signedIn)
      {
         // Fixed admin credentials in Basic form; without this header the request is sent
         // unsigned.
         connection.setRequestProperty("Authorization", "Basic " +
            Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.US_ASCII)));
      }
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
      // Statuses of 400 and above are read from the error stream, so refused requests return their
      // page text instead of throwing.
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // Reads until the end of the stream, since a single read may return only part of the body.
      for (int n; (n = in.read(buf)) != -1; )
      {
         response.write(buf, 0, n);
      }
      return new String(response.toByteArray(), StandardCharsets.UTF_8);
   }
}
