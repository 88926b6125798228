// Stand-in for the device platform server's group manager (not available here): groups read from a
// properties file, each line "group name = comma-separated device ids".
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class GroupManager
{
   private final Map<String, Group> groups = new TreeMap<String, Group>();

   public GroupManager(Properties properties)
   {
      for (String name : properties.stringPropertyNames())
      {
         List<String> members = new ArrayList<String>();
         for (String id : Arrays.asList(properties.getProperty(name).split(",")))
         {
            members.add(id.trim());
         }
         groups.put(name, new Group(members));
      }
   }

   /** The named group, or null when there is none. */
   public Group getGroup(String name) throws GroupManagerException
   {
      return groups.get(name);
   }

   public List getGroupNames() throws GroupManagerException
   {
      return new ArrayList<String>(groups.keySet());
   }
}
