// Stand-in for the device platform server's device group (not available here): a named set of device ids.
package net.syralia.dp.apisrvint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Group
{
   private final Set<String> members;

   public Group(Collection<String> members)
   {
      this.members = new HashSet<String>(members);
   }

   public boolean isMember(String deviceId)
   {
      return members.contains(deviceId);
   }
}
