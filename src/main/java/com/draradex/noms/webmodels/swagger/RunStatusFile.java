/*
 * Describes one file produced by a run: its URL, its name and the admin log lines tied to it.
 */
package com.draradex.noms.webmodels.swagger;

import com.draradex.core.defines.AdminLogLine;

import java.util.ArrayList;
import java.util.List;

public class RunStatusFile {
  public String url;
  public String name;
  
  /**
   * Starts as an empty list rather than null, so callers can append entries directly.
   */
  public List<AdminLogLine> logs = new ArrayList<>();
}
