/*
 * Holds one display row for a single firmware version of a target, filled by
 * FirmwarePluginAction.load. Every value except devices is a display string already formatted by
 * that caller, with "n/a" or "-" placeholders for missing data. upgradePath and groupQualifier
 * hold the current choice, and the two option lists hold the menu entries.
 */
package net.syralia.fw.webadmin;

import java.util.List;

public class VersionInfo
{
    private String version = null;
    private String dateInstalled = null;
    /**
     * In the Unknown row this is the device total minus the largest per-target count.
     */
    private int devices;
    private String description = null;
    private String upgradePath = null;
    /**
     * Entries read "to " plus a formatted version, newest first, followed by "None". The list is
     * null in the Unknown row.
     */
    private List upgradePathOptions = null;
    private String groupQualifier = null;
    /**
     * One list instance is shared by all rows built in a single load call.
     */
    private List groupQualifierOptions = null;

    public java.lang.String getVersion() 
    {
        return version;
    }

    public void setVersion(java.lang.String version) 
    {
        this.version = version;
    }

    public java.lang.String getDateInstalled() 
    {
        return dateInstalled;
    }
    
    public void setDateInstalled(java.lang.String dateInstalled) 
    {
        this.dateInstalled = dateInstalled;
    }

    public int getDevices() 
    {
        return devices;
    }

    public void setDevices(int devices) 
    {
        this.devices = devices;
    }

    public java.lang.String getDescription() 
    {
        return description;
    }

    public void setDescription(java.lang.String description) 
    {
        this.description = description;
    }

    public java.lang.String getUpgradePath() 
    {
        return upgradePath;
    }

    public void setUpgradePath(java.lang.String upgradePath) 
    {
        this.upgradePath = upgradePath;
    }

    public java.util.List getUpgradePathOptions() 
    {
        return upgradePathOptions;
    }

    public void setUpgradePathOptions(java.util.List upgradePathOptions) 
    {
        this.upgradePathOptions = upgradePathOptions;
    }
    
    public java.util.List getGroupQualifierOptions() 
    {
        return groupQualifierOptions;
    }

    public void setGroupQualifierOptions(java.util.List groupQualifierOptions) 
    {
        this.groupQualifierOptions = groupQualifierOptions;
    }
    
    public java.lang.String getGroupQualifier() 
    {
        return groupQualifier;
    }

    public void setGroupQualifier(java.lang.String groupQualifier) 
    {
        this.groupQualifier = groupQualifier;
    }
}
