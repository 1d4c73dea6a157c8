/*
 * Drives one file generation from GenParams through a fixed sequence of external stages chosen by
 * generation mode, then confirms the result file exists. createFile validates params, then runs
 * conv, b2ms, the XML or XSD stages, the two PDF stages and the HTML stage, each gated by mode,
 * returning early with a prefixed message as soon as a stage reports error text. It then sets the
 * extension for the mode and throws if the expected output file is missing. A mode can pass
 * several stages, e.g. Excel runs conv then b2ms, and DesignedPDF runs conv, bpf2pdf and b2pdf.
 */
package com.draradex.gen.conv;

import com.draradex.gen.GenParams;
import com.draradex.gen.msoffice.B2msExe;
import com.draradex.gen.pdf.B2PdfExe;
import com.draradex.gen.pdf.Bpf2PdfExe;
import com.draradex.gen.web.XMLExe;
import com.draradex.gen.web.XSD2XML;
import com.draradex.gen.web.b2HTML;

import java.io.File;

import org.slf4j.Logger;

public class GenerateFile {

  /**
   * Given to the constructor; createFile stores it into params so every stage logs through it.
   */
  public Logger genlogger = null;

  public GenerateFile(Logger logger) {
    this.genlogger = logger;
  }

  public String createFile(final GenParams params) throws Exception {
    String bpf2PdfErrMsg = "";
    String errMsg = "";
    String errConv = "";
    // Placed into params before anything else because ConvExe and the other stages read the logger
    // from there.
    params.setGenLogger(genlogger);
    genlogger.info("Creating the file - Mode: " + params.getGenMode());

    //Validate the Parameters, if there are error return it.
    String paramValidateMsg = params.validate();
    // Validation text is returned as-is, without a prefix, and no stage runs.
    if (!paramValidateMsg.isEmpty()) {
      genlogger.info(paramValidateMsg);
      return paramValidateMsg;
    }

    //Run CONV if the type is one of the following
    if (params.getGenMode().equals("DesignedPDF")
            || params.getGenMode().equals("Excel")
            || params.getGenMode().equals("StdXML")
            || params.getGenMode().equals("DesignedXML")
            || params.getGenMode().equals("WIZARD_DESIGNED_XML")
            || params.getGenMode().equals("TableText")
            || params.getGenMode().equals("CSV")
            || params.getGenMode().equals("TableHTML")
            || params.getGenMode().equals("WIZARD_PATTERN")
            || params.getGenMode().equals("ExcelAsis")) {

      genlogger.debug("CF - Before CE");
      ConvExe conv = new ConvExe();
      errConv = conv.runConv(params);
      genlogger.debug("CF - After CE");
      // Trimmed, so whitespace-only text from the .err file counts as success; any other text,
      // including the missing or empty error-file messages, stops generation here.
      if (errConv.trim().length() > 0) {
        genlogger.debug("CF - CE Error: " + errConv);
        return "Conv Error: " + errConv;
      }
    }

    if (params.getGenMode().equals("Excel")
            || params.getGenMode().equals("ExcelAsis")
            || params.getGenMode().equals("RTF")
            || params.getGenMode().equals("WIZARD_TABLE")
            || params.getGenMode().equals("PlainText")) {
      genlogger.debug("CF - Before b2m");
      B2msExe b2msExe = new B2msExe();
      errMsg = b2msExe.runB2ms(params);
      genlogger.debug("CF - After b2m");

      if (!errMsg.isEmpty()) {
        return errMsg;
      }
    }

    /*
     For generation an normal XML file
     */
    if (params.getGenMode().equals("StdXML")) {
      XMLExe xmlExe = new XMLExe();
      // No error text is taken from this call. A failure to run b2xml throws; one that makes no file
      // shows as a missing file in the check below.
      xmlExe.runb2XML(params, false);
    }

    /*
     For generation XML from XSD file (Designed XML)
     */
    if (params.getGenMode().equals("WIZARD_DESIGNED_XML") || params.getGenMode().equals("DesignedXML")) {
      XSD2XML xsd2xml = new XSD2XML();
      xsd2xml.generateXMLfromXSD(params);
    }

    /*
     For generation PDF files!
     */
    if (params.getGenMode().equals("DesignedPDF")
            || params.getGenMode().equals("PlainPDF")
            || params.getGenMode().equals("GraphicPDF")
            || params.getGenMode().equals("WIZARD_PATTERN")) {
      // bpf2pdf must succeed before b2pdf runs, and each failure gets its own prefix so the caller
      // can tell the two stages apart.
      genlogger.debug("CF - Before bpf ");
      Bpf2PdfExe bpf2pdf = new Bpf2PdfExe();
      bpf2PdfErrMsg = bpf2pdf.runBpf2Pdf(params);
      genlogger.debug("CF - After bpf");
      if (!bpf2PdfErrMsg.isEmpty()) {
        genlogger.debug("CF - bpf Error: " + bpf2PdfErrMsg);
        errMsg = "bpf2pdf Error: " + bpf2PdfErrMsg;
        return errMsg;
      }

      genlogger.debug("CF - Before b2p");
      B2PdfExe b2pdf = new B2PdfExe();
      errMsg = b2pdf.runB2pdf(params);
      genlogger.debug("CF - After b2p");

      if (!errMsg.isEmpty()) {
        genlogger.debug("CF - b2p Error " + errMsg);
        return "b2pdf Error: " + errMsg;
      }
    }

    if (params.getGenMode().equals("StdHTML")) {
      genlogger.debug("Before STD HTML");
      b2HTML b2html = new b2HTML();
      b2html.runb2HTML(params);
    }

    /*
     Determine the real filename
     */
    genlogger.debug("before switch: ");
    // Modes without a case, such as WIZARD_TABLE, keep whatever extension params already held;
    // PlainText maps to docx.
    switch (params.getGenMode()) {
      case "DesignedPDF":
      case "PlainPDF":
      case "GraphicPDF":
        params.setExtension("pdf");
        break;
      case "StdHTML":
      case "TableHTML":
        params.setExtension("html");
        break;
      case "Excel":
      case "ExcelAsis":
        params.setExtension("xlsx");
        break;
      case "RTF":
        params.setExtension("rtf");
        break;
      case "StdXML":
      case "DesignedXML":
      case "WIZARD_DESIGNED_XML":
        params.setExtension("xml");
        break;
      case "TableText":
        params.setExtension("txt");
        break;
      case "PlainText":
        params.setExtension("docx");

        break;
      case "CSV":
        params.setExtension("csv");
        break;
      case "WIZARD_PATTERN":
        params.setExtension("json");
        break;
    }
    Thread.sleep(5);

    /*
     Validate if the file exists
     */
    File finalOutput = new File(params.getWorkingDir(), params.getOutputFile() + "." + params.getExtension());
    if (!finalOutput.exists()) {
      throw new Exception("Failed to create file: " + finalOutput.getAbsolutePath());
    }

    genlogger.debug("Generated file: " + finalOutput.getAbsolutePath());
    // Every stage that sets errMsg returns early on non-empty text, so reaching here means errMsg
    // is empty and the caller gets "" for success.
    return errMsg;
  }
}
