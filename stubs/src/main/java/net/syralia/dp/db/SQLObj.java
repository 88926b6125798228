// Stand-in for the device platform server's database (not available here): a query by example that
// matches a row on the fields that were set on it, and only those.
package net.syralia.dp.db;

import java.util.HashMap;
import java.util.Map;

public class SQLObj
{
   private final Map<String, Object> fields = new HashMap<String, Object>();

   protected void set(String column, Object value)
   {
      fields.put(column, value);
   }

   boolean matches(Map<String, Object> row)
   {
      for (Map.Entry<String, Object> field : fields.entrySet())
      {
         Object value = row.get(field.getKey());
         if (value == null ? field.getValue() != null : !value.equals(field.getValue()))
         {
            return false;
         }
      }
      return true;
   }
}
