/*
 * Reads the result files the external converters leave behind and reduces each to one message
 * string, where an empty string means nothing was found; it also loads a file's bytes.
 */
package com.draradex.gen.conv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class GenFileHelper {

  /**
   * Returns the first line not starting with "#"; a file whose every line starts with "#" returns
   * "", while a file with no lines returns EmptyErrFile.
   */
  public static String readErr(String errFile) throws IOException {

    boolean emptyFile = true;
    File f = new File(errFile);
    if (!f.exists()) {
      return ErrorMessages.FileDeosNotExist;
    }

    try (BufferedReader br = new BufferedReader(new FileReader(errFile))) {
      for (String sCurrentLine; (sCurrentLine = br.readLine()) != null;) {
        emptyFile = false;
        if (sCurrentLine.startsWith("#")) {
          continue;
        }
        return sCurrentLine;
      }
    }

    if (emptyFile) {
      return ErrorMessages.EmptyErrFile;
    }

    return "";
  }

  /**
   * Scans every line and returns the out-of-memory message at the first line containing
   * "OutOfMemoryError" or "Java heap space"; otherwise returns "".
   */
  public static String readStdErr(String errFile) throws IOException {
    File f = new File(errFile);
    if (!f.exists()) {
      return ErrorMessages.FileDeosNotExist;
    }

    try (BufferedReader br = new BufferedReader(new FileReader(errFile))) {
      for (String sCurrentLine; (sCurrentLine = br.readLine()) != null;) {
        //Out of Memory
        if (sCurrentLine.contains("OutOfMemoryError") || sCurrentLine.contains("Java heap space")) {
          return "Out of Memory Error. Please increase the size of the memory for converting excel in system/settings.";
        }
      }
    }

    return "";
  }

  /**
   * Returns the file's raw bytes; no Base64 encoding is applied here.
   */
  public static byte[] getBase64FromFile(File filePath) throws IOException {
    return FileUtils.readFileToByteArray(filePath);
  }

}
