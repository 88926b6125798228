// Stand-in for the device platform server's XML parser (not available here); the JDK's parser does the work.
package net.syralia.util.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Parser
{
   public Document parse(String xml) throws ParserException
   {
      try
      {
         return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      }
      catch (Exception e)
      {
         throw new ParserException(e.getMessage());
      }
   }

   public static class ParserException extends Exception
   {
      public ParserException(String message)
      {
         super(message);
      }
   }
}
