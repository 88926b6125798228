// Stand-in for the device platform server's protocol registry (not available here): keeps the
// installed protocol extensions by name.
package net.syralia.dp.edpapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syralia.dp.api.InstallableProtocolExtension;

public class ProtocolComponentRegistry
{
   private static final ProtocolComponentRegistry instance = new ProtocolComponentRegistry();

   private final Map<String, InstallableProtocolExtension> extensions =
      new LinkedHashMap<String, InstallableProtocolExtension>();

   public static ProtocolComponentRegistry getInstance()
   {
      return instance;
   }

   public synchronized void installProtocolExtension(InstallableProtocolExtension extension)
   {
      extensions.put(extension.getName(), extension);
   }

   public synchronized List<InstallableProtocolExtension> getProtocolExtensions()
   {
      return new ArrayList<InstallableProtocolExtension>(extensions.values());
   }
}
