// Stand-in for the device platform server's web admin form (not available here): a file upload.
package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class UploadForm extends ActionForm
{
   private String action;
   private FormFile fileData;

   public String getAction()
   {
      return action;
   }

   public void setAction(String action)
   {
      this.action = action;
   }

   public FormFile getFileData()
   {
      return fileData;
   }

   public void setFileData(FormFile fileData)
   {
      this.fileData = fileData;
   }
}
