// Stand-in for the device platform server's log kinds (not available here): a minor event.
package net.syralia.dp.apicomp.log;

public class MinorLog extends LogKind
{
   public MinorLog(Object source)
   {
      super(source, 3);
   }
}
