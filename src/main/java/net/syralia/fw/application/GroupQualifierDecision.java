package net.syralia.fw.application;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.Group;
import net.syralia.dp.apisrvint.GroupManager;

/** DecisionRule implementation that applies the decision if the device
 * is part of the target's group qualifier.
 */
public class GroupQualifierDecision implements DecisionRule
{

   /** Accept a FirmwareTarget whose device is a member of its group qualifier,
     * or that has no group qualifier.
     * @param target The existing target configuration information
     * @return Whether to accept the target
     */
   public boolean accept(FirmwareTarget target)
   {
      return isMemberOfGroupQualifier(target);
   }

   /**
    * Checks group membership of the device; targets without a usable
    * group qualifier are accepted.
    */
   private boolean isMemberOfGroupQualifier(FirmwareTarget target)
   {
      // Null or empty means no restriction, so every device is accepted.
      String groupQual = target.getGroupQualifier();

      if (groupQual == null)
      {
         return true;
      }

      if ("".equals(groupQual))
      {
         return true;
      }

      GroupManager groupManager = getGroupManager();

      // Without a GroupManager extension, membership can't be checked, so everything passes.
      if (groupManager == null)
      {
         // The group manager isn't defined, so can't check group membership.
         return true;
      }

      try
      {
         Group group = groupManager.getGroup(groupQual);

         // A group name that matches no group lets the update go ahead.
         if (group == null)
         {
            // The named group doesn't exist. Just float it.
            return true;
         }

         if (group.isMember(target.getDeviceID()))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch (Exception e)
      {
         // If anything goes wrong, reject it.
         return false;
      }
   }

   private GroupManager getGroupManager()
   {
      // Fetched on each call, so an extension added at run time is seen.
      return (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");
   }
}
