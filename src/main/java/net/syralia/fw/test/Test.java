/*
 * A console smoke test for the firmware application classes. start runs the file manager test
 * first, then the firmware manager test. Each test catches its own exceptions, so a failure in the
 * first still lets the second run. Every result is printed to standard output; nothing is
 * asserted.
 */
package net.syralia.fw.test;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.syralia.fw.application.FirmwareFileManager;
import net.syralia.fw.application.FirmwareManager;

public class Test 
{
    /**
     * TEST and TEST2 are joined to this base by plain string concatenation, so the base must end
     * with a separator.
     */
    private static final String PATH = "d:\\src\\mainline\\firmware\\";
    private static final String TEST = "java\\net\\embr\\fw\\test\\testfile.zip";
    private static final String TEST2 = "java\\net\\embr\\fw\\test\\testfile2.zip";

    public void start() 
    {
        System.out.println("+++ Starting firmware tests +++");
        testFirmwareFileManager();
        testFirmwareManager();
    }
    
    public void testFirmwareManager() 
    {
        FirmwareManager fwMgr = new FirmwareManager();
        // One fixed device id is used for every lookup in this test.
        String deviceId = "00000000-00000000-000000FF-FF000001";
        
    	try
    	{
	        System.out.println("Testing FirmwareManager.getTargetList()");
	        // The list is raw, and each element is cast to Integer below. Any exception, including
	        // a failed cast, ends the loop and goes to the catch, so later targets are skipped.
	        List targetList = fwMgr.getTargetList(deviceId);
	        Iterator itr = targetList.iterator();
	        while (itr.hasNext()) 
	        {
	            int target = ((Integer)itr.next()).intValue();
	            System.out.println("getTargetList: target = " + target);

	            System.out.println("Testing FirmwareManager.getTargetPendingVersion()");
	            int pendingVersion = fwMgr.getTargetPendingVersion(deviceId, target);
	            System.out.println("getTargetPendingVersion: version = " + pendingVersion);

	            System.out.println("Testing FirmwareManager.getTargetVersion()");
	            int currentVersion = fwMgr.getTargetVersion(deviceId, target);
	            System.out.println("getTargetVersion: version = " + currentVersion);
	            
	            Date lastUpdate = fwMgr.getTargetLastUpdate(deviceId, target);
	            System.out.println("getTargetLastUpdate: target-last-updated = " + lastUpdate);
	        }
        }
        catch (Exception e)
        {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
	public void testFirmwareFileManager() 
    {
        FirmwareFileManager manager = FirmwareFileManager.getInstance();
	    
    	try
    	{
    		// Each archive is saved twice, once through the File overload and once through the
    		// InputStream overload. The first exception skips every save after it.
    		manager.saveFile(new File(PATH + TEST));
    		manager.saveFile(new FileInputStream(PATH + TEST));
    		manager.saveFile(new File(PATH + TEST2));
    		manager.saveFile(new FileInputStream(PATH + TEST2));
        }
        catch (Exception e)
        {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
};
