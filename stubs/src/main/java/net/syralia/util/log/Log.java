// Stand-in for the device platform server's log (not available here): prints level, source class and message.
package net.syralia.util.log;

public class Log
{
   public static void log(Object source, String message, int level, int category)
   {
      System.out.println("[" + level + "] " + source.getClass().getSimpleName() + ": " + message);
   }

   public static void log(Object source, String message)
   {
      log(source, message, 1, 0);
   }
}
