// Stand-in for the device platform server's XML helper (not available here).
package net.syralia.dp.srvcomp.attributes;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AttributeHelper
{
   /** The text of the first element with the tag name, or null when there is none. */
   public static String getText(Document doc, String tagName)
   {
      NodeList nodes = doc.getElementsByTagName(tagName);
      return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
   }
}
