/*
 * Holds a report template's settings: which source the template file comes from, where it lives,
 * and which sheet and table receive report data, mapped to and from JSON with unknown properties
 * ignored. getActualPathOnServer turns these settings into a readable local path by branching on
 * the source. It returns a configured server path as is, returns the uploaded file's path, or
 * copies the file from a Windows share or client machine into dstPath first. The method is marked
 * to be left out of JSON.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.distribution.WindowsShareEng;
import com.draradex.noms.websocket.cmds.ClientGetFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;
import models.reports.configs.archives.WindowsShare;
import models.system.StoredFile;
import models.users.UserClient;

import org.slf4j.Logger;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTemplate extends JsonMappedObject <ReportTemplate>{
  /**
   * Picks the branch taken in getActualPathOnServer and defaults to a plain server path.
   */
  private ReportTemplateType from = ReportTemplateType.server;

  private String name;
  /**
   * Returned directly for a server source; for share and client sources it is the remote location
   * passed to the fetch.
   */
  private String path;
  
  /**
   * Read only when the source is upload.
   */
  private StoredFile templateFile;

  private boolean onServer = false;
  /**
   * Connection settings handed to the share copy for the winshare source.
   */
  private WindowsShare winShare = null;

  private String sheet = "";
  private boolean sheetContainsTable = false;
  private  String tableName = "";
  private ReportTemplateTableType tableType = ReportTemplateTableType.REPLACE;

  public ReportTemplate() {    }

  @JsonIgnore
  public String getActualPathOnServer(String ipAddress, UserClient userClient, String dstPath, Logger logger) throws Exception {
    if (getFrom().equals(ReportTemplateType.winshare)){
      WindowsShareEng wShare = new WindowsShareEng();
      File f = new File(path);
      String templateName = f.getName();
      // The copy's name gets a 14-digit yyyyMMddHHmmss stamp before its extension, so "sales.xlsx"
      // becomes "sales" plus the stamp plus ".xlsx" under dstPath.
      Date date = new Date();
      // Copy the shared template to a timestamped local file name
      String dstFilePath = FileHelper.combine(dstPath,  FileHelper.getFilenameWithoutExt(templateName) + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + "." + FileHelper.extension(templateName));
      wShare.getFile(dstFilePath, getWinShare(), getPath(), logger);
      return dstFilePath;
    } else if (getFrom().equals(ReportTemplateType.server)){
      return getPath();
    } else if (getFrom().equals(ReportTemplateType.upload)){
      return getTemplateFile().getFileFullPath();
    } else if (getFrom().equals(ReportTemplateType.client)){
      ClientGetFile cGetFile = new ClientGetFile();
      NOMSFile cfile;
      // A failed fetch is printed and rethrown with the requested path added to its message.
      try {
        cfile = cGetFile.getFile(ipAddress, getPath(), userClient, dstPath, logger);
      } catch (Exception e) {
        e.printStackTrace();
        throw new Exception("Could not get template file "+getPath()+" from local client machine! " + e.getMessage());
      }
      // A null result from the client fetch counts as failure.
      if (cfile != null){
        return cfile.getFullPath();
      } else {
        throw new Exception("Could not get template file "+getPath()+" from local client machine!");
      }
    }
    // Reached only for a source value that none of the branches above handles.
    throw new Exception("Template type is unknown!");
  }

}
