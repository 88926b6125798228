/*
 * A Struts action that takes an uploaded firmware pack from an UploadForm and passes its input
 * stream to the FirmwareFileManager singleton. A user who is not logged on is sent to "logon"
 * before any file handling. The outcome text is stored in the session as successMessage or
 * errorMessage. Control then goes to the mapping's "success" forward on success, or back to the
 * input page otherwise.
 */
package net.syralia.fw.webadmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.UploadForm;
import net.syralia.fw.application.FirmwareFileManager;
import net.syralia.fw.application.InvalidFileFormatException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpgradeFirmwareAction
    extends Action 
{
    public UpgradeFirmwareAction()
    {
    	super();
    }

	public ActionForward perform(ActionMapping mapping, ActionForm form, 
                                 HttpServletRequest request, HttpServletResponse response) 
    {
		getLocale(request);
		getResources();
		HttpSession session = request.getSession();

        UploadForm upgradeFirmwareForm = (UploadForm) form;
		String action = "";
		String message = "";
		boolean success = false;
		
        if (upgradeFirmwareForm.getAction() == null)
            action = "create";
        
        // Check session for validation
        if (!SessionManager.getInstance().isLoggedOnUser(request)) 
        {
            // This forward is looked up through the servlet, not the mapping, and it is returned
            // before the upload is touched.
            return (servlet.findForward("logon"));
        }
        
        ActionErrors errors = new ActionErrors();
        
		// Save the firmware upgrade pack
		FormFile file = upgradeFirmwareForm.getFileData();
        if (file == null) 
        {
            // With no file there is nothing to save or destroy, so the method returns to the input
            // page straight away.
            message = "No firmware pack file specified.";
            session.setAttribute("errorMessage", message);
            return (new ActionForward(mapping.getInput()));
        }
        else 
        {
			try
			{
                FirmwareFileManager.getInstance().saveFile(file.getInputStream());
				// success is set only when saveFile returns without throwing.
				success = true;				

                message = "Firmware upgrade processing successful.";
                Log.log(this, "FirmwareUpgradeAction: File processing successful.",
	    				2,
	    				4096);
            }
            catch (InvalidFileFormatException e)
            {
                // The more specific format exception is caught first. Its message is appended only
                // when it has one, while other exceptions always append getMessage.
                message = "Invalid firmware pack file format.";
                if (e.getMessage() != null)                    
                    message += " " + e.getMessage();
                    
                Log.log(this, "FirmwareUpgradeAction: File processing failed:\n" + e.getMessage(),
	    				2,
	    				6144);
            }
            catch (Exception e)
            {
                message = "Firmware upgrade processing failed. " + e.getMessage();
    			Log.log(this, "FirmwareUpgradeAction: File processing failed:\n" + e.getMessage(),
	    				2,
	    				6144);
							
            }
            finally
            {
                // Because it runs in finally, the uploaded file is released after success and
                // after either kind of failure.
                file.destroy();
            }
		}
        
        if (success)
            session.setAttribute("successMessage", message);
		else
        	session.setAttribute("errorMessage", message);
    	
        // Report any errors we have discovered back to the original form
        if (!errors.empty()) 
        {
            saveErrors(request, errors);
            saveToken(request);
            return (new ActionForward(mapping.getInput()));
        }
        
        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) 
        {
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }
        
        // Forward control to the specified success URI
        if (success)        
            return (mapping.findForward("success"));
        else
            return (new ActionForward(mapping.getInput()));
	}
	
}
