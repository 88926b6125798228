package net.syralia.fw.webadmin;

import java.util.List;

import net.syralia.dp.webadmin.PluginBean;

/**
 * Bean handed to the web tier for the firmware plugin; holds one TargetInfo per target plus a
 * trailing "Unknown" entry.
 */
public class FirmwareInfo 
    implements PluginBean 
{
    // The web tier should view the targets with versions as one entity
    private List targetList = null;

    public String getPlugin()
    {
        return "firmware";
    }

    public java.util.List getTargetList() 
    {
        return targetList;
    }

    public void setTargetList(java.util.List target) 
    {
        this.targetList = target;
    }

}
