// Stand-in for the device platform server's log kinds (not available here): a kind's level and source.
package net.syralia.dp.apicomp.log;

public abstract class LogKind
{
   private final Object source;
   private final int level;

   protected LogKind(Object source, int level)
   {
      this.source = source;
      this.level = level;
   }

   public Object getSource()
   {
      return source;
   }

   public int getLevel()
   {
      return level;
   }
}
