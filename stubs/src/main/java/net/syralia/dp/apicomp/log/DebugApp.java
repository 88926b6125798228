// Stand-in for the device platform server's log kinds (not available here): debug output of an application.
package net.syralia.dp.apicomp.log;

public class DebugApp extends LogKind
{
   public DebugApp(Object source)
   {
      super(source, 1);
   }
}
