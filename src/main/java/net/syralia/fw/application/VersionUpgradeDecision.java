package net.syralia.fw.application;

/**
 * Class that encapsulates the decision-making in performing a firmware upgrade
 * to a defined rollup target version number.
 */
public class VersionUpgradeDecision implements DecisionRule
{

   /** Accept a FirmwareTarget for which a replacement firmware version
     * is defined in the database.
     * @param target The existing target configuration information
     * @return Whether a replacement exists for the target
     */
   public boolean accept(FirmwareTarget target)
   {
      // Creates a fresh database reader on each call, so each decision reads the rules as they
      // stand at that moment.
      return new FirmwareFromDatabase().hasReplacementFor(target);
   }
}
