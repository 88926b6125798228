package net.syralia.fw.application;

//==============================================
/**
 *
 * This interface defines the contract for entities
 * which are able to provide firmware images.
 */

public interface FirmwareSource
   {
   //-----------------------------------------------
   /**
    *
    * Returns an array of bytes containing the raw image
    * of the replacement for the supplied target.
    *
    * @param target target for which to obtain replacement image
    * @return an array of bytes containing the raw image
    *         of the replacement for the supplied target
    * @exception ImageUnavailableException if the image could not be retrieved
    */

   public byte[] getImageFor(FirmwareTarget target) throws ImageUnavailableException;
   //-----------------------------------------------
   /**
    *
    * Returns a String describing the replacement for the
    * supplied target.
    *
    * @param target the target for which to obtain description
    * @return a String describing the replacement for the
    *         supplied target
    */

   public String getDescriptionFor(FirmwareTarget target);
   //-----------------------------------------------
   /**
    *
    * Returns a boolean signifying whether a replacement
    * image is available for the one specified by the
    * supplied target.
    *
    * If a replacement image is found, the target
    * object's version information is updated with the replacement version information.
    *
    * @param target target for which to test existence of replacement
    * @return <code>true</code> if a replacement version for the supplied
    *         target was found,
    *         <code>false</code> otherwise.
    */

   public boolean hasReplacementFor(FirmwareTarget target);
   }
//==============================================
