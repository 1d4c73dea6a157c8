/*
 * Plain data holder for a run's status and the files it produced, returned by the API.
 */
package com.draradex.noms.webmodels.swagger;

import java.util.ArrayList;
import java.util.List;

public class RunStatusResponse {

  public long id;
  public String convstatus;
  public boolean completed;
  public String reportCode;
  public String mode;
  public String viewlog;
  public String firstFileUrl;
  public boolean hasFiles;
  
  /**
   * Starts empty rather than null, so serialising or appending works without a null check.
   */
  public List<RunStatusFile> files = new ArrayList<>();

}
