package net.syralia.fw.application;

/**
*
* This rule accepts target for upgrade in all cases.
*
*/

public class AlwaysUpgradeDecision implements DecisionRule
   {

   /**
    *
    * Returns a boolean signifying whether the supplied target
    * should be accepted for upgrade.
    *
    * This implementation always returns <CODE>true</CODE> and,
    * updates the firmware target object with the proper
    * version information corresponding to the replacement.
    *
    */

   public boolean accept(FirmwareTarget target)
      {
      // The result is ignored on purpose; the call is made for its side effect of writing the
      // replacement version (or 0) and group qualifier into the target.
      new FirmwareFromDatabase().hasReplacementFor(target);
      return true;
      }

   }
