/*
 * Loads and saves the web-admin "firmware" plugin page for one device type. load merges the
 * targets and versions known to FirmwareFromDatabase with those found in image files by
 * FirmwareUtils. For each target it builds a TargetInfo holding VersionInfo rows, newest version
 * first, and then adds a final "Unknown" row. save rebuilds the same merged sets and reads request
 * parameters named "t" + target + ".v" + formatted version + ".upgradePath", ".groupQualifier" or
 * ".remove". The form must use these names to write replacements or delete images.
 */
package net.syralia.fw.webadmin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.apisrvint.GroupManagerException;
import net.syralia.dp.db.FirmwareUtils;
import net.syralia.dp.webadmin.PluginAction;
import net.syralia.dp.webadmin.PluginBean;
import net.syralia.fw.application.FirmwareFromDatabase;
import net.syralia.fw.application.FirmwareTarget;
import net.syralia.fw.application.FirmwareToDatabase;
import net.syralia.fw.application.VersionHelper;

public class FirmwarePluginAction 
    implements PluginAction 
{
    /**
     * SimpleDateFormat is not thread-safe, so each thread that calls load has its own.
     */
    private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("M/d/yy"));

    public String getPlugin()
    {
        return "firmware";
    }
    
    public PluginBean load(String deviceType)
    {
        List targetList = new ArrayList();

        FirmwareFromDatabase fromDb = new FirmwareFromDatabase();
        
        // Get the targets from the database
        // Get the target list from the existing firmware image files
        
        Set targets = fromDb.getTargets(deviceType);
        // This is the union of database and image-file targets. Because it is a Set, a target
        // found in both places appears once.
        targets.addAll(FirmwareUtils.getFirmwareTargets(deviceType));
        
        List sortedTargets = new ArrayList();
        sortedTargets.addAll(targets);
        // Sorting uses Integer natural order, so targets are listed in ascending order. Each
        // element is cast to Integer below.
        Collections.sort(sortedTargets);
        
        // Highest device count found for any single target
        int totalDevicesVersionCurrent = 0;
        // The group list is built once per load. The same list instance is given to every
        // VersionInfo row at the setGroupQualifierOptions call.
        List groupQualifierOptions = initGroupQualifierOptions();
        Iterator itr1 = sortedTargets.iterator();
        while (itr1.hasNext())
        {
            int target = ((Integer)itr1.next()).intValue();

            TargetInfo targetInfo = new TargetInfo();
            targetInfo.setTarget(new Integer(target).toString());

            List versionList = new ArrayList();

            // Get the versions from the database
            // Get the version list from the existing firmware image files
            
            Set versions = new HashSet();
            Set versionsFromDb = fromDb.getVersions(deviceType, target);
            versions.addAll(versionsFromDb);
            List sortedVersionsFromDb = new ArrayList();
            sortedVersionsFromDb.addAll(versionsFromDb);
            // Only database versions go into this sorted list, and only they feed the upgrade-path
            // options below. A version known only from an image file is shown as a row but is
            // never offered as an upgrade target.
            Collections.sort(sortedVersionsFromDb);
            
            versions.addAll(FirmwareUtils.getFirmwareVersions(deviceType, target));
            
            List sortedVersions = new ArrayList();
            sortedVersions.addAll(versions);
            Collections.sort(sortedVersions);
            // The iterator starts past the last element and walks backwards, so rows come out
            // newest first. For example, versions {1,3,2} sort to [1,2,3] and produce rows 3, 2,
            // 1.
            ListIterator itr2 = sortedVersions.listIterator(sortedVersions.size());
            int totalDevices = 0;
            while (itr2.hasPrevious()) 
            {
                int version = ((Integer)itr2.previous()).intValue();
                
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.setVersion(VersionHelper.formatVersion(version));
                
                Date dateInstalled = fromDb.getDateInstalled(deviceType, target, version);
                if (dateInstalled == null) 
                    versionInfo.setDateInstalled("n/a");
                else
                    versionInfo.setDateInstalled(dateFormat.get().format(dateInstalled));
                
                int numberOfDevices = FirmwareUtils.getDevicesCount(deviceType, target, version);
                // totalDevices sums the device counts over every version of this target.
                totalDevices += numberOfDevices;
                versionInfo.setDevices(numberOfDevices);

                String description = fromDb.getDescription(deviceType, target, version);
                if (description == null) 
                    versionInfo.setDescription("n/a");
                else
                    versionInfo.setDescription(description);

                FirmwareTarget fwTarget = new FirmwareTarget();
                fwTarget.setDeviceType(deviceType);
                fwTarget.setTarget(target);
                // Only device type, target and old version are set here. The replacement version
                // and group qualifier read below are whatever fwTarget holds after the
                // hasReplacementFor call.
                fwTarget.setOldVersion(version);
                
                if (fromDb.hasReplacementFor(fwTarget)) 
                    versionInfo.setUpgradePath("to " + VersionHelper.formatVersion(fwTarget.getVersion()));
                else
                    versionInfo.setUpgradePath("None");
                    
                String groupQualifier = fwTarget.getGroupQualifier();    
                if (groupQualifier == null) 
                    versionInfo.setGroupQualifier("None");
                else
                    versionInfo.setGroupQualifier(groupQualifier);
                
                List upgradePathOptions = new ArrayList();
                ListIterator itr3 = 
                    sortedVersionsFromDb.listIterator(sortedVersionsFromDb.size());
                // The loop walks database versions from highest down and stops at the first one
                // not greater than the current version, because the list is sorted. For example,
                // with database versions [1,2,4] and current version 2, it adds "to 4", breaks at
                // 2, and yields ["to 4","None"].
                while (itr3.hasPrevious()) 
                {
                    // Generate the list of upgrade paths using versions
                    // that are greater than the current version
                    int upgradeVersion = ((Integer)itr3.previous()).intValue();
                    if (upgradeVersion > version)
                        upgradePathOptions.add("to " + 
                             VersionHelper.formatVersion(upgradeVersion));
                    else
                        break;
                }
                // "None" is always the last option. save compares against this exact string to
                // clear a replacement.
                upgradePathOptions.add("None");
                versionInfo.setUpgradePathOptions(upgradePathOptions);
                versionInfo.setGroupQualifierOptions(groupQualifierOptions);
                versionList.add(versionInfo);
            }
            // This keeps the largest per-target total, not the sum over targets. For example,
            // totals of 10 and 7 leave 10.
            if (totalDevices > totalDevicesVersionCurrent)
                totalDevicesVersionCurrent = totalDevices;
                
            targetInfo.setVersionList(versionList);
            targetList.add(targetInfo);
        }
        
        int unknownDevicesVersion = ServerInfo.getInstance().
           getDeviceManager().getNumberOfDevicesUsingType(deviceType);

        // Unknown devices are all devices of this type minus that largest per-target total. For
        // example, 25 devices with a maximum of 10 gives 15.
        unknownDevicesVersion -= totalDevicesVersionCurrent;
        
        // The Unknown row sets no description and no option lists, so those fields stay null.
        TargetInfo targetInfo = new TargetInfo();
        targetInfo.setTarget("Unknown");
        
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersion("-");
        versionInfo.setDateInstalled("-");
        versionInfo.setDevices(unknownDevicesVersion);
        versionInfo.setUpgradePath("-");
        versionInfo.setGroupQualifier("-");
        
        List versionList = new ArrayList();
        versionList.add(versionInfo);
        targetInfo.setVersionList(versionList);
        targetList.add(targetInfo);
        
        FirmwareInfo fwInfo = new FirmwareInfo();
        fwInfo.setTargetList(targetList);
        return fwInfo;
    }

	public void save(
    	String deviceType,
		HttpServletRequest request) 
    {
        FirmwareFromDatabase fromDb = new FirmwareFromDatabase();
        FirmwareToDatabase toDb = new FirmwareToDatabase();

        // Get the targets from the database
        // Get the target list from the existing firmware image files
        
        Set targets = fromDb.getTargets(deviceType);
        targets.addAll(FirmwareUtils.getFirmwareTargets(deviceType));
        
        // Targets are visited in the order of the merged set, not sorted.
        Iterator itr1 = targets.iterator();
        while (itr1.hasNext())
        {
            int target = ((Integer)itr1.next()).intValue();

            Set versions = new HashSet();
            versions.addAll(fromDb.getVersions(deviceType, target));
            
            versions.addAll(FirmwareUtils.getFirmwareVersions(deviceType, target));
            Iterator itr2 = versions.iterator();
            while (itr2.hasNext()) 
            {
                int version = ((Integer)itr2.next()).intValue();
                String upgradePath = request.getParameter("t" + target + 
                    ".v" + VersionHelper.formatVersion(version) + ".upgradePath");
                    
                // A version whose upgradePath parameter is missing is skipped entirely, so its
                // group qualifier is not read or written either.
                if (upgradePath == null)
                    continue;
                
                // This is null when the parameter is absent, and it is passed on as is.
                String groupQualifier = request.getParameter("t" + target + 
                    ".v" + VersionHelper.formatVersion(version) + ".groupQualifier");
                    
                FirmwareTarget fwTarget = new FirmwareTarget();
                fwTarget.setDeviceType(deviceType);
                fwTarget.setTarget(target);
                fwTarget.setOldVersion(version);
                fwTarget.setGroupQualifier(groupQualifier); 

                if (upgradePath.equals("None"))
                    toDb.setNoReplacement(fwTarget);
                else
                {
                    // substring(3) strips the "to " prefix that load puts on each option. The rest
                    // is parsed back into a version number.
                    fwTarget.setVersion(VersionHelper.parseVersion(upgradePath.substring(3)));
                    toDb.setReplacement(fwTarget);
                }
            }
            
            // Removal is a separate pass after every replacement for this target has been written.
            // It is checked for every version, whether or not an upgradePath parameter was sent.
            Iterator itr3 = versions.iterator();
            while (itr3.hasNext()) 
            {
                int version = ((Integer)itr3.next()).intValue();
                if (isRemoveFirmware(request, deviceType, target, version))
                    fromDb.deleteImage(deviceType, target, version);
            }
        }
    }
    
    /**
     * Only a value equal to "yes", ignoring case, returns true. A missing parameter or any other
     * value returns false.
     */
    private boolean isRemoveFirmware(
        HttpServletRequest request, 
        String deviceTypeId, 
        int target, 
        int version)
    {
        String value = request.getParameter("t" + target + 
            ".v" + VersionHelper.formatVersion(version) + ".remove");
        if (value == null)
            return false;
        else if (value.equalsIgnoreCase("yes"))
            return true;
        else
            return false;
    }
    
    private List initGroupQualifierOptions()
    {
        // The list stays empty when no GroupManager extension is registered or when getGroupNames
        // throws GroupManagerException. The options are then just ["None"].
        List groupList = Collections.EMPTY_LIST;
        GroupManager groupMgr = (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");
        if (groupMgr != null)
        {
            try
            {
                groupList = groupMgr.getGroupNames();
            }
            catch (GroupManagerException e)
            {
                // Nothing to do
            }
        }
        
        List groupQualifierOptions = new ArrayList();
        // "None" is placed at index 0, and the group names follow sorted with duplicates removed.
        // For example, names ["b","a","b"] give ["None","a","b"].
        groupQualifierOptions.add(0, "None");
        
        // Use a TreeSet to eliminate duplicates and display in sorted order
        groupQualifierOptions.addAll(1, new TreeSet(groupList));
        
        return (groupQualifierOptions);
    }
    
}
