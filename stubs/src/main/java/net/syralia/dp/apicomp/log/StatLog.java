// Stand-in for the device platform server's log kinds (not available here): a statistics record.
package net.syralia.dp.apicomp.log;

public class StatLog extends LogKind
{
   public StatLog(Object source)
   {
      super(source, 2);
   }
}
