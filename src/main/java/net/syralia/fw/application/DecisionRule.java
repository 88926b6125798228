package net.syralia.fw.application;

//==============================================
/**
 *
 * This interface defines the contract for firmware-upgrade-rule objects.
 */

public interface DecisionRule
   {
   //-----------------------------------------------
   /**
    *
    * Returns a boolean signifying acceptance for upgrade of
    * supplied target.
    *
    * If accepted for upgrade, the target's version, image-size, image, needsUpdate-flag
    * and groupQualifier are to be updated with the appropriate information correspodning
    * to the replacement.
    */

   public boolean accept(FirmwareTarget target);
   }
//==============================================
