package net.syralia.fw.application;

/**
 * Thrown if the desired image is unavailable.
 */
public class ImageUnavailableException extends Exception
{

   /**
    * A checked exception, so callers must handle or declare it.
    */
   public ImageUnavailableException(String msg)
   {
      super(msg);
   }
}
