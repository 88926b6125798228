package net.syralia.fw.webadmin;

import java.util.List;

/**
 * Display row for one firmware target; holds its VersionInfo rows, newest version first.
 */
public class TargetInfo
{
    private String target = null;
    /**
     * Raw list, null until set; the setter keeps the caller's list itself, so later changes to
     * that list show here.
     */
    private List versionList = null;

    public java.lang.String getTarget() 
    {
        return target;
    }

    public void setTarget(java.lang.String target) 
    {
        this.target = target;
    }

    public java.util.List getVersionList() 
    {
        return versionList;
    }

    public void setVersionList(java.util.List versionList) 
    {
        this.versionList = versionList;
    }
}
