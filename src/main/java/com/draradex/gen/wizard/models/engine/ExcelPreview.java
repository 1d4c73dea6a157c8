/*
 * Builds an Excel preview of a wizard report by filling a GenParams with paths, file names, layout
 * and number-format settings from a WizardInput and handing it to the generators. generatePreview
 * does this in one GenerateFile.createFile call. generatePreview2 first runs
 * executeConvforPreview, then passes the GenParams it returns to executeB2MS, which adds the
 * spreadsheet settings and runs B2MS. Both paths write the report JSON and dd.ini into the working
 * directory and return review<suffix>.xlsx there.
 */
package com.draradex.gen.wizard.models.engine;

import com.google.common.io.Files;
import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.ExcelParams;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.ConvExe;
import com.draradex.gen.conv.GenerateFile;
import com.draradex.gen.msoffice.B2msExe;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import models.wizard.WizardInput;

import org.docx4j.openpackaging.exceptions.Docx4JException;

public class ExcelPreview {

  public static File generatePreview(WizardInput wizInput) throws Docx4JException, Exception {

    GenParams convParams = new GenParams();
    String errStr = "";

    // The current time in milliseconds becomes a suffix shared by this run's files. With suffix S
    // they are ireport.b2wS.json, convS.xml and the output reviewS, so each run gets its own names
    // unless two runs start in the same millisecond.
    convParams.setStrSuffix(String.valueOf(new java.util.Date().getTime()));
    File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + convParams.getStrSuffix() + ".json");
    // The wizard layout is written as UTF-8 JSON before any generator runs, because the B2W file
    // set below points at it.
    wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), "utf-8", wizInput.logger());
    wizInput.setB2wFile(jsonFile.getAbsolutePath());

    convParams.setGenLogger(wizInput.logger());
    convParams.setInputTxtFile(wizInput.getInputFile().getFileFullPath());
    convParams.setOutputFile(wizInput.getInputFile().getFileName());
    convParams.setWorkingDir(wizInput.getWorkingDir());
    // The output name ends up as review plus the suffix, replacing the input file name set just
    // above. The returned .xlsx path is built from this value.
    convParams.setOutputFile("review" + convParams.getStrSuffix());
    convParams.setXmlOutput("conv" + convParams.getStrSuffix() + ".xml");
    convParams.setB2wFile(jsonFile.getAbsolutePath());
    convParams.setPageLength(wizInput.getPageLength());

    convParams.setGenMode("Excel");
    convParams.setLinesInResult("ALL");
    convParams.setB2wFile(wizInput.getB2wFile());
    convParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
    convParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());
    convParams.setRunningFromWizard(true);

    /*Copy Dd ini file*/
    Files.copy(new File(FileHelper.getDDiniPath()), new File(wizInput.getWorkingDir(), "dd.ini"));

    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("ddHHmmss");
    LocalDateTime now = LocalDateTime.now();

    // The unique id is the wizard id followed by day of month, hour, minute and second, two digits
    // each.
    convParams.setUniqueId(wizInput.getId() + dtf.format(now));

    ExcelParams excelSet = new ExcelParams();
    convParams.setOutputThousandSep(",");
    excelSet.setDateOrder(wizInput.getDateOrder());
    convParams.setInputThousandSep(wizInput.getData().getThouSepInput());
    convParams.setInputDecimalSep(wizInput.getData().getDecimalSepInput());
    convParams.setB2wObj(wizInput.getWizB2W());
    // Only an exact, case-sensitive "L" selects landscape; null or any other value gives portrait.
    if (wizInput.getOrientation() != null) {
      if (wizInput.getOrientation().equals("L")) {
        convParams.setLandscape(true);
      } else {
        convParams.setLandscape(false);
      }
    } else {
      convParams.setLandscape(false);
    }
    convParams.setEncoding(wizInput.getEncoding());
    convParams.setFontSize(wizInput.getFontSize());
    convParams.setExtension("xlsx");
    convParams.setB2msExePath(FileHelper.getAppicBinFilePath("b2ms"));

    convParams.setPaperType("A4");
    excelSet.setCharMode("");
    convParams.setExcel(excelSet);

    GenerateFile gf = new GenerateFile(wizInput.logger());
    // createFile reports failure through a returned message rather than an exception. Any
    // non-empty text is rethrown, so no path is returned after a reported error.
    errStr = gf.createFile(convParams);
    if (!errStr.isEmpty()) {
      throw new Exception("Error in Excel Preview: " + errStr);
    }

    return new File(wizInput.getWorkingDir(), convParams.getOutputFile() + ".xlsx");
  }

  /**
   * Two-step variant: conv builds the GenParams, then executeB2MS adds the Excel settings to that
   * same object and runs B2MS. The order matters because the second step needs the first step's
   * result.
   */
  public static File generatePreview2(WizardInput wizInput) throws Docx4JException, Exception {

    GenParams convParams = new GenParams();
    wizInput.logger().info("Generating Excel Preview.");

    wizInput.logger().info("Executing Conv");
    convParams = executeConvforPreview(wizInput);

    wizInput.logger().info("Executing B2MS");
    executeB2MS(wizInput, convParams);

    return new File(wizInput.getWorkingDir(), convParams.getOutputFile() + ".xlsx");

  }

  /**
   * Exports the JSON in the wizard's own encoding, copies dd.ini and runs conv. It returns the
   * configured GenParams for the B2MS step, and a non-empty conv error message becomes an
   * exception.
   */
  private static GenParams executeConvforPreview(WizardInput wizInput) throws Exception {

    ConvExe convRun = new ConvExe();
    GenParams convParams = new GenParams();
    String errStr = "";

    convParams.setStrSuffix(String.valueOf(new java.util.Date().getTime()));
    File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + convParams.getStrSuffix() + ".json");
    wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());
    wizInput.setB2wFile(jsonFile.getAbsolutePath());

    convParams.setInputTxtFile(wizInput.getInputFile().getFileFullPath());
    convParams.setOutputFile(wizInput.getInputFile().getFileName());
    convParams.setWorkingDir(wizInput.getWorkingDir());
    convParams.setOutputFile("review" + convParams.getStrSuffix());
    convParams.setXmlOutput("conv" + convParams.getStrSuffix() + ".xml");
    convParams.setB2wFile(jsonFile.getAbsolutePath());
    convParams.setPageLength(wizInput.getPageLength());

    convParams.setGenMode("Excel");
    convParams.setLinesInResult("ALL");
    convParams.setB2wFile(wizInput.getB2wFile());
    convParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
    convParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());

    /*Copy Dd ini file*/
    Files.copy(new File(FileHelper.getDDiniPath()), new File(wizInput.getWorkingDir(), "dd.ini"));

    errStr = convRun.runConv(convParams);
    if (!errStr.isEmpty()) {
      throw new Exception("Conv Error: " + errStr);
    }

    return convParams;
  }

  /**
   * Changes the GenParams from conv in place and keeps its output name and suffix, so the .xlsx
   * path returned by generatePreview2 uses the name set during conv.
   */
  private static void executeB2MS(WizardInput wizInput, GenParams b2msParams) throws Docx4JException, Exception {

    B2msExe b2ms = new B2msExe();

    ExcelParams excelSet = new ExcelParams();
    wizInput.logger().debug("PAGE LENGTH:" + b2msParams.getPageLength());

    b2msParams.setOutputThousandSep(",");
    b2msParams.setExtension("xlsx");
    excelSet.setDateOrder(wizInput.getDateOrder());
    b2msParams.setInputThousandSep(wizInput.getData().getThouSepInput());
    b2msParams.setInputDecimalSep(wizInput.getData().getDecimalSepInput());

    // An exact "L" gives landscape; any other value gives portrait.
    if (wizInput.getOrientation().equals("L")) {
      b2msParams.setLandscape(true);
    } else {
      b2msParams.setLandscape(false);
    }
    b2msParams.setEncoding(wizInput.getEncoding());
    b2msParams.setFontSize(wizInput.getFontSize());

    // Complete Excel Settings
    b2msParams.setPaperType("A4");
    excelSet.setCharMode("");

    b2msParams.setExcel(excelSet);

    b2msParams.setWorkingDir(wizInput.getWorkingDir());

    b2ms.runB2ms(b2msParams);
  }

}
