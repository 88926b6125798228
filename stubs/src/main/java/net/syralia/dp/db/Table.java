// Stand-in for the device platform server's database (not available here): one table kept in memory;
// each call returns false when it did nothing.
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Table
{
   private final List<Object> rows = new ArrayList<Object>();
   private final String[] keyColumns;

   protected Table(String... keyColumns)
   {
      this.keyColumns = keyColumns;
   }

   /** The row's column values by column name. */
   protected abstract Map<String, Object> columns(Object row);

   /** Whether the row may be stored beside the rows already there. */
   protected boolean accepts(Object row)
   {
      return true;
   }

   public synchronized Object get(SQLObj query)
   {
      for (Object row : rows)
      {
         if (query.matches(columns(row)))
         {
            return row;
         }
      }
      return null;
   }

   public synchronized ArrayList getList(SQLObj query)
   {
      ArrayList list = new ArrayList();
      for (Object row : rows)
      {
         if (query.matches(columns(row)))
         {
            list.add(row);
         }
      }
      return list;
   }

   /** Refuses a row whose key is stored already, or that the table does not accept. */
   public synchronized boolean add(Object row, boolean commit)
   {
      if (get(key(row)) != null || !accepts(row))
      {
         return false;
      }
      return rows.add(row);
   }

   /** Replaces the stored row that has the row's key. */
   public synchronized boolean update(Object row)
   {
      SQLObj key = key(row);
      for (int i = 0; i < rows.size(); i++)
      {
         if (key.matches(columns(rows.get(i))))
         {
            rows.set(i, row);
            return true;
         }
      }
      return false;
   }

   /** Removes the rows a query matches, or the row with a given row's key. */
   public synchronized boolean delete(Object rowOrQuery)
   {
      SQLObj query = rowOrQuery instanceof SQLObj ? (SQLObj)rowOrQuery : key(rowOrQuery);
      boolean deleted = false;
      for (Iterator<Object> iter = rows.iterator(); iter.hasNext(); )
      {
         if (query.matches(columns(iter.next())))
         {
            iter.remove();
            deleted = true;
         }
      }
      return deleted;
   }

   private SQLObj key(Object row)
   {
      SQLObj key = new SQLObj();
      Map<String, Object> values = columns(row);
      for (String column : keyColumns)
      {
         key.set(column, values.get(column));
      }
      return key;
   }
}
