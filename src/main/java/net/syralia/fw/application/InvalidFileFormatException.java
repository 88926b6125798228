package net.syralia.fw.application;

/**
 * Thrown in response to a firmware file that does not conform to expectations.
 */
public class InvalidFileFormatException extends Exception
{

   /**
    * A checked exception, so callers must handle or declare it.
    */
   public InvalidFileFormatException(String msg)
   {
      super(msg);
   }
}
