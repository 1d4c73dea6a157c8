/*
 * Rewrites a PDF with the external qpdf tool, disabling object streams, into a fixpdf folder under
 * the temp directory. The result goes to a file with the given name there. The rewritten file is
 * returned on success and the input file otherwise.
 */
package com.draradex.noms.app.fixpdf;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixPdfFile {

  private static final Logger log = LoggerFactory.getLogger(FixPdfFile.class);

  /**
   * The new file is returned only when qpdf exits with 0 and the output exists with more than 100
   * bytes; every other outcome returns inputPdf.
   */
  public static File fixPDF(File inputPdf, String newFileName) {
    ProcessBuilder processBuilder = new ProcessBuilder();
    String qPDFTool = FileHelper.combine(FileHelper.getApplicDir(), AppConfig.applic_qpdf);
    String fixPdfDir = FileHelper.combine(FileHelper.getTempDir(), "fixpdf");
    FileHelper.createDir(fixPdfDir);
    
    File newTmpFile = new File(fixPdfDir, newFileName);

    // A stale output from an earlier run is removed, so it cannot pass the existence and size
    // check below.
    if (newTmpFile.exists()) {
      newTmpFile.delete();
      log.info("Deleting old file in tmp: " + newTmpFile.getAbsolutePath());
    }

    try {
      processBuilder.command(qPDFTool, "--object-streams=disable", inputPdf.getAbsolutePath(), newTmpFile.getAbsolutePath());
      log.info("Converting the file: " + processBuilder.command());
      // Stderr is merged into stdout, so the single reader below gets all of the tool's messages.
      processBuilder.redirectErrorStream(true);
      Process process = processBuilder.start();
      // Drains stdout (with stderr merged in) before waitFor so the tool cannot block on a full pipe.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));) {
        String line;
        while ((line = reader.readLine()) != null) {
          log.info("qPDF: " + line);
        }
        int exitVal = process.waitFor();
        // A non-zero exit code falls through to return the original file without logging an error.
        if (exitVal == 0) {
          if (newTmpFile.exists() && newTmpFile.length() > 100) {
            log.info("Finished Converting the file: " + inputPdf.getAbsolutePath() + ", To: " + newTmpFile.getAbsolutePath() + ".");
            return newTmpFile;
          } else {
            throw new Exception("Failed while converting the file!");
          }
        }
      }
    } catch (Exception e) {
      // Both a failed size check and a process failure end here, and the original file is
      // returned.
      log.error("qPDF converting {} to {}, using the original file instead", inputPdf, newTmpFile, e);
    }
    return inputPdf;
  }

}
