/*
 * Builds a key-value parameter list for the external conv program from GenParams, runs that
 * program on the list and reports the first message from its error file. runConv writes
 * "conv<suffix>.lst" in the working directory, choosing the output extension, Run_Mode, separator,
 * character set, paging and logo settings by generation mode, and closes the list before the
 * process starts. The program gets the list's absolute path as its only argument. Its exit value
 * is only logged; success or failure is read from "conv<suffix>.err" through
 * GenFileHelper.readErr, where an empty string means no error.
 */
package com.draradex.gen.conv;

import com.draradex.gen.GenParams;
import com.draradex.gen.web.b2HTML;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class ConvExe {

  /**
   * Overwritten from params on every runConv call, so the logger in use is the one the caller
   * placed into GenParams.
   */
  public Logger genlogger = null;

  public String runConv(GenParams params) throws IOException, InterruptedException {
    genlogger = params.getGenLogger();
    genlogger.info("Preparing for Conv..");
    File file = new File(params.getInputTxtFile());
    String workingPath = params.getWorkingDir();
    // Only an empty working directory falls back to the input file's folder, e.g. input
    // "/data/in.txt" with "" gives "/data".
    if (workingPath != null && workingPath.isEmpty()) {
      workingPath = file.getParent();
    }
    // Both names carry the suffix, e.g. suffix "_7" gives conv_7.lst and conv_7.err, so runs with
    // distinct suffixes in one directory keep separate files.
    File convParamFile = new File(workingPath, "conv" + params.getStrSuffix() + ".lst");
    File errFile = new File(workingPath, "conv" + params.getStrSuffix() + ".err");
    PrintWriter writer = new PrintWriter(convParamFile.getAbsolutePath(), StandardCharsets.UTF_8);
    writer.println("b2win8-24022012");
    writer.println("Input = " + params.getInputTxtFile());
    /*
     Out put type
     */
    File outputConvFile;
    // The output name is the output file plus a mode extension: .html, .txt, .csv, or .new for
    // every other mode; GenerateFile later looks for the same .html, .txt and .csv names.
    if (params.getGenMode().equals("TableHTML")) {
      outputConvFile = new File(workingPath, params.getOutputFile() + ".html");
    } else if (params.getGenMode().equals("TableText")) {
      outputConvFile = new File(workingPath, params.getOutputFile() + ".txt");
    } else if (params.getGenMode().equals("CSV")) {
      outputConvFile = new File(workingPath, params.getOutputFile() + ".csv");
      writer.println("Run_Mode = CSV");
      // A null or empty separator falls back to a comma.
      if (params.getCsvSeparator() != null && !params.getCsvSeparator().isEmpty()) {
        writer.println("CSV_Separator = " + params.getCsvSeparator());
      } else {
        writer.println("CSV_Separator = ,");
      }
    } else {
      /*
       Default mode
       */
      outputConvFile = new File(workingPath, params.getOutputFile() + ".new");
    }

    writer.println("Output = " + outputConvFile.getAbsolutePath());
    if (params.getB2wFile() != null && !params.getB2wFile().isEmpty()) {
      writer.println("B2W = " + params.getB2wFile());
    }
    // This line carries the raw mode name; WIZARD_TABLE, Excel, ExcelAsis, StdXML, the designed
    // modes and TableHTML each add a second Run_Mode line further down.
    writer.println("Run_Mode = " + params.getGenMode());
    writer.println("Text_Columns = 0");
    writer.println("Output_Files_Suffix = " + params.getStrSuffix());
    if (params.getGenMode().equals("WIZARD_TABLE")) {
      /*Thousand separators are not handled, numbers are written as is*/
      writer.println("Handle_Thousand_Separator = n");
      writer.println("Run_Mode = WIZARD_TABLE");
    } else {
      writer.println("Handle_Thousand_Separator = y");
    }

    if (params.getXmlOutput() != null && !params.getXmlOutput().isEmpty()) {
      writer.println("XML_Output = " + params.getXmlOutput());
    }
    writer.println("Page_Length = " + params.getPageLength());
    // Only "utf8" or "utf-8", in any letter case, select UTF-8; a null or any other encoding
    // selects ascii.
    if (params.getEncoding() != null && (params.getEncoding().equalsIgnoreCase("utf8") || params.getEncoding().equalsIgnoreCase("utf-8"))) {
      writer.println("Chars_Mode = UTF-8");
    } else {
      writer.println("Chars_Mode = ascii");
    }
    writer.println("Text_Titles = 0");
    writer.println("Lines_In_Result = " + params.getLinesInResult());
    writer.println("Office_Version = 12");

    // A negative count such as -1 leaves Empty_Lines out of the list.
    if (params.getNumOfEmptyLines() > -1) {
      writer.println("Empty_Lines = " + params.getNumOfEmptyLines());
    }

    genlogger.debug("rC - M");

    if (params.getGenMode().equals("Excel") || params.getGenMode().equals("ExcelAsis")) {
      if (params.getGenMode().equals("ExcelAsis")) {
        writer.println("Run_Mode = B2EXCEL_ASIS");
      } else {
        writer.println("Run_Mode = B2EXCEL");
      }
      writer.println("Input_Thousand_Separator = " + params.getInputThousandSep());
      writer.println("Output_Thousand_Separator = " + params.getOutputThousandSep());
      writer.println("Input_Decimal_Separator = " + params.getInputDecimalSep());
      // getExcel() is read here, so it must be non-null in the two Excel modes.
      writer.println("Date_Order = " + params.getExcel().getDateOrder());
    }

    if (params.getGenMode().equals("StdXML")) {
      //Std XML file
      writer.println("Run_Mode = B2XML");
    }
    ///For Designed 
    if (params.getGenMode().equals("DesignedPDF") || params.getGenMode().equals("DesignedXML") || params.getGenMode().equals("WIZARD_DESIGNED_XML")) {
      writer.println("Run_Mode = PDF_DESIGN");
    }
    ///For Table 
    if (params.getGenMode().equals("TableHTML")) {
      writer.println("Run_Mode = B2HTML");
      /*Header Section for HTML*/
      if (params.getHeaderLogo().getPath() != null && !params.getHeaderLogo().getPath().isEmpty()) {
        File headerFile = new File(params.getHeaderLogo().getPath());
        writer.println("Header = " + headerFile.getName());
        writer.println("Header_Height = " + Double.toString(params.getHeaderLogo().getySize() * params.getHeaderLogo().getScale()));
        writer.println("Header_Width = " + Double.toString(params.getHeaderLogo().getxSize() * params.getHeaderLogo().getScale()));
        writer.println("Header_Position = " + params.getHeaderLogo().getJust());
      }

      if (params.getFooterLogo().getPath() != null && !params.getFooterLogo().getPath().isEmpty()) {
        File footerFile = new File(params.getFooterLogo().getPath());
        writer.println("Footer = " + footerFile.getName());
        writer.println("Footer_Height = " + Double.toString(params.getFooterLogo().getySize() * params.getFooterLogo().getScale()));
        writer.println("Footer_Width = " + Double.toString(params.getFooterLogo().getxSize() * params.getFooterLogo().getScale()));
        writer.println("Footer_Position = " + params.getFooterLogo().getJust());
      }

      // generateCSSFile runs while the list is still open, and whatever it returns becomes the Css
      // value.
      writer.println("Css = " + b2HTML.generateCSSFile(params));
    }

    if (params.getConvBlocksB2WSyntax() != null && params.getConvBlocksB2WSyntax().equals("xml")) {
      writer.println("Blocks_B2W_Syntax = xml");
    }

    genlogger.debug("rC - L");
    // Closing flushes the list to disk; it must happen before the process starts or the program
    // could read an incomplete file.
    writer.close();

    genlogger.debug("rC - Before E");
    try {
      List<String> binParams = Arrays.asList(params.getConvExePath(), convParamFile.getAbsolutePath());
      genlogger.info("Params : " + binParams.toString());
      ProcessBuilder pb = new ProcessBuilder(binParams);
      // The process runs in the list's directory, the same folder that holds the .err file read
      // afterwards.
      pb.directory(convParamFile.getAbsoluteFile().getParentFile());
      Process proc = pb.start();
      // The timeout is in minutes. When it expires the process is destroyed and an exception is
      // thrown.
      if (!proc.waitFor(params.getTimeout(), TimeUnit.MINUTES)) {
        //timeout - kill the process.
        proc.destroy();
        throw new IOException("Error: Conv timeout");
      }
      // The exit value is logged but not checked; an error shows up only through the .err file.
      int exitVal = proc.exitValue();
      genlogger.info("Process exitValue: " + exitVal);
    } catch (Exception e) {
      StringWriter errors = new StringWriter();
      e.printStackTrace(new PrintWriter(errors));
      genlogger.error("Error in Conv. Message " + e.getMessage());
      genlogger.error(errors.toString());
      throw e;
    }
    genlogger.info("rC - After E ");
    // readErr returns error text when the .err file is missing or has no lines, so GenerateFile
    // treats either case as a conv failure.
    return GenFileHelper.readErr(errFile.getAbsolutePath());
  }

}
