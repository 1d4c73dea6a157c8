/*
 * Suite response with a String payload type that also lists the stored files of an upload.
 */
package com.draradex.noms.webmodels.swagger;

import com.draradex.noms.webmodels.SuiteResponse;

import java.util.List;

import models.system.StoredFile;

public class UploadResponse extends SuiteResponse<String> {
  public List<StoredFile> files;
}
