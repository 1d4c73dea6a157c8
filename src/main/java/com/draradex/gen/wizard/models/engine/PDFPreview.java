/*
 * Builds a PDF preview of a wizard report. The wizard layout is exported as JSON, then a GenParams
 * is filled with conv settings, margins, orientation, paper, page count, optional logos and page
 * backgrounds, encoding and PDFParams. generatePreview hands all of it to GenerateFile.createFile
 * in one call. generatePreviewOrg instead runs three steps in a fixed order over one GenParams:
 * executeConvforWizard creates it, executeBpf2pdfForWizard adds layout, images and PDFParams, and
 * executeB2pdfForWizard sets permissions on those PDFParams and runs b2pdf. Both paths return
 * review<suffix>.pdf in the working directory.
 */
package com.draradex.gen.wizard.models.engine;

import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.ImageSet;
import com.draradex.gen.PDFParams;
import com.draradex.gen.conv.ConvExe;
import com.draradex.gen.conv.GenerateFile;
import com.draradex.gen.pdf.B2PdfExe;
import com.draradex.gen.pdf.Bpf2PdfExe;
import com.draradex.wizard.models.configuration.ReportLayout;

import java.io.File;

import models.Logo;
import models.wizard.WizardInput;

import org.jetbrains.annotations.NotNull;

public class PDFPreview {

 @NotNull
 public static File generatePreview(@NotNull WizardInput wizInput) throws Exception {

   GenParams enginParams = new GenParams();

  wizInput.logger().info("Generating PDF Preview.");

  // The suffix is stored on the WizardInput and copied into the GenParams below, so every file
  // name shares one millisecond value. For example, suffix S gives ireport.b2wS.json, convS.xml
  // and reviewS.pdf.
  wizInput.setStrSuffix(String.valueOf(new java.util.Date().getTime()));
  File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");
  // The B2W path is recorded before the export and later read back through getB2wFile for the
  // engine parameters.
  wizInput.setB2wFile(jsonFile.getAbsolutePath());
  wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());

  String errStr = "";
  /*Configure Enginge Params*/
  enginParams.setGenLogger(wizInput.logger());
  enginParams.setInputTxtFile(wizInput.getInputFile().getFileFullPath());
  enginParams.setWorkingDir(wizInput.getWorkingDir());
  enginParams.setStrSuffix(wizInput.getStrSuffix());
  enginParams.setOutputFile("review" + enginParams.getStrSuffix());
  // conv is told to emit its blocks in XML syntax; both PDF paths set this.
  enginParams.setConvBlocksB2WSyntax("xml");
  enginParams.setXmlOutput("conv" + enginParams.getStrSuffix() + ".xml");
  enginParams.setB2wFile(wizInput.getB2wFile());
  enginParams.setPageLength(wizInput.getPageLength());
  enginParams.setGenMode("DesignedPDF");
  enginParams.setLinesInResult("ALL");
  enginParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
  enginParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());

  PDFParams PDFparam = new PDFParams();
  ImageSet header = new ImageSet();
  ImageSet footer = new ImageSet();
  ImageSet bgOne = new ImageSet();
  ImageSet bgCenter = new ImageSet();
  ImageSet bgMid = new ImageSet();
  ImageSet bgLast = new ImageSet();
  ImageSet bgOther = new ImageSet();

  if (wizInput.getInputBPFFile() != null) {
    enginParams.setInputBpfFile(wizInput.getInputBPFFile().getFileFullPath());
  } else {
    enginParams.setInputBpfFile(wizInput.getInputFile().getFileFullPath());
  }
  enginParams.setTopMargin(wizInput.getWizB2W().getRepLayout().getTopMargin());
  enginParams.setLeftMargin(wizInput.getWizB2W().getRepLayout().getLeftMargin());
  // Orientation is matched ignoring case, so "l" or "L" gives landscape and any other value gives
  // portrait.
  if (wizInput.getOrientation().equalsIgnoreCase("l")) {
    enginParams.setLandscape(true);
  } else {
    enginParams.setLandscape(false);
  }
  // The paper type is the layout's width and height joined by "x": 210 and 297 give "210x297".
  // generatePreviewOrg uses a fixed "A4" instead.
  String currPaper = wizInput.getWizB2W().getRepLayout().getPaperType().getWidth() + "x" + wizInput.getWizB2W().getRepLayout().getPaperType().getHeight();
  enginParams.setPaperType(currPaper);
  // The page count comes from getNumOfPages here, while generatePreviewOrg counts the review file
  // pages.
  enginParams.setPageNum(wizInput.getNumOfPages());
  wizInput.getWizB2W().getRepLayout();
  // Scales and line spacing are fixed at 1.0 in this path; the layout's global scales are applied
  // only in executeBpf2pdfForWizard.
  PDFparam.setHorizontalScale(1d);
  PDFparam.setVerticalScale(1d);
  PDFparam.setLineSpacing(1d);

  // Each logo is attached only if its file is set. Its distance is fixed at 10, its justification
  // goes through fixJust, and its scale percent is divided by 100.0, so 75 becomes 0.75.
  if (wizInput.getLogo() != null) {
    Logo logoObj = wizInput.getLogo();
    if (logoObj.getHeaderFile() != null) {
      header.setPath(logoObj.getHeaderFile().getFileFullPath());
      header.setDist(10);
      header.setJust(fixJust(logoObj.getHeaderjustify()));
      header.setScale(logoObj.getHeaderscale() / 100.0);
      header.setxSize(logoObj.getHeaderWidth());
      header.setySize(logoObj.getHeaderHeight());
      enginParams.setHeaderLogo(header);
    }
    if (logoObj.getFooterFile() != null) {
      footer.setPath(logoObj.getFooterFile().getFileFullPath());
      footer.setDist(10);
      footer.setJust(fixJust(logoObj.getFooterjustify()));
      footer.setScale(logoObj.getFooterscale() / 100.0);
      footer.setxSize(logoObj.getFooterWidth());
      footer.setySize(logoObj.getFooterHeight());
      enginParams.setFooterLogo(footer);
    }
  }

  if (wizInput.getBackground() != null) {
    // The background's one-page flag is copied even when no background file is set.
    PDFparam.setUseOnOnePage(wizInput.getBackground().getUseOnOnePage());
    // Backgrounds for first, middle, last and other pages are each attached only when their file
    // is set. The scale percent is divided by 100, and size and start position are copied
    // unchanged.
    if (wizInput.getBackground().getFirstfile() != null) {
      bgOne.setPath(wizInput.getBackground().getFirstfile().getFileFullPath());
      bgOne.setScale(wizInput.getBackground().getFirstscale() / 100.0);
      bgOne.setxSize(wizInput.getBackground().getFirstwidth());
      bgOne.setySize(wizInput.getBackground().getFirstheight());
      bgOne.setPosX(wizInput.getBackground().getFirstbeginX());
      bgOne.setPosY(wizInput.getBackground().getFirstbeginY());
      enginParams.setFirstBG(bgOne);
  }
    if (wizInput.getBackground().getMidfile() != null) {
      bgMid.setPath(wizInput.getBackground().getMidfile().getFileFullPath());
      bgMid.setScale(wizInput.getBackground().getMidscale() / 100.0);
      bgMid.setxSize(wizInput.getBackground().getMidwidth());
      bgMid.setySize(wizInput.getBackground().getMidheight());
      bgMid.setPosX(wizInput.getBackground().getMidbeginX());
      bgMid.setPosY(wizInput.getBackground().getMidbeginY());
      enginParams.setMidBG(bgMid);
    }
    if (wizInput.getBackground().getLastfile() != null) {
      bgLast.setPath(wizInput.getBackground().getLastfile().getFileFullPath());
      bgLast.setScale(wizInput.getBackground().getLastscale() / 100.0);
      bgLast.setxSize(wizInput.getBackground().getLastwidth());
      bgLast.setySize(wizInput.getBackground().getLastheight());
      bgLast.setPosX(wizInput.getBackground().getLastbeginX());
      bgLast.setPosY(wizInput.getBackground().getLastbeginY());
      enginParams.setLastBG(bgLast);
}
  if (wizInput.getBackground().getOtherfile() != null) {
      bgOther.setPath(wizInput.getBackground().getOtherfile().getFileFullPath());
      bgOther.setScale(wizInput.getBackground().getOtherscale() / 100.0);
      bgOther.setxSize(wizInput.getBackground().getOtherwidth());
      bgOther.setySize(wizInput.getBackground().getOtherheight());
      bgOther.setPosX(wizInput.getBackground().getOtherbeginX());
      bgOther.setPosY(wizInput.getBackground().getOtherbeginY());
      enginParams.setOtherBG(bgOther);
    }
  }

  // A non-null wizard encoding is replaced by the report data's original encoding when that is
  // non-empty. A null wizard encoding yields an empty string, so the engine never receives null
  // here.
  if (wizInput.getEncoding() != null) {
    String encodingOrig = wizInput.getReport().getData().getEncodingOrig();
    if (encodingOrig != null && !encodingOrig.isEmpty()) {
      enginParams.setEncoding(encodingOrig);
    } else {
      enginParams.setEncoding(wizInput.getEncoding());
    }
  } else {
    enginParams.setEncoding("");
  }

  PDFparam.setAdditionalFonts(wizInput.getAdditionalFonts());
  PDFparam.setAllowArabic(wizInput.isAllowArabic());
  PDFparam.setAllowBidi(wizInput.isAllowBidi());
  PDFparam.setUxFonts(wizInput.getUnixFonts());
  enginParams.setPdf(PDFparam);

  enginParams.setBpf2pdfExePath(FileHelper.getAppicBinFilePath("bpf2pdf"));
  enginParams.setB2pdfExePath(FileHelper.getAppicBinFilePath("b2pdf"));

  // Permissions are set through getPdf after setPdf, so they land on the PDFParams built above.
  enginParams.getPdf().setAllowCopy(true);
  enginParams.getPdf().setAllowEdit(true);
  enginParams.getPdf().setAllowPrint(true);
  enginParams.setGenMode("DesignedPDF");

  wizInput.logger().debug("PAGE: " + enginParams.getPdf().getUseOnOnePage());
  GenerateFile gf = new GenerateFile(wizInput.logger());
  // Any non-empty message from createFile becomes an exception; an empty string means success, and
  // the review PDF path is returned.
  errStr = gf.createFile(enginParams);
  if (!errStr.isEmpty())
    throw new Exception("Error in PDF Preview: " + errStr);

  return new File(wizInput.getWorkingDir(), enginParams.getOutputFile() + ".pdf");
  }

  /**
   * A case-insensitive "left" maps to "l" and "right" maps to "r"; every other value maps to "c".
   * posStr is dereferenced first, so a null argument throws NullPointerException.
   */
  @NotNull
  private static String fixJust(@NotNull String posStr) {
    if (posStr.equalsIgnoreCase("left")) {
      return "l";
    } else if (posStr.equalsIgnoreCase("right")) {
      return "r";
    }
    return "c";
  }

  /**
   * Step-by-step variant. It sets the suffix and exports the JSON on the WizardInput before conv,
   * because executeConvforWizard reads both back from it. Each step's GenParams feeds the next.
   */
  public static File generatePreviewOrg(WizardInput wizInput) throws Exception {

    GenParams enginParams = new GenParams();

    wizInput.logger().info("Generating PDF Preview.");

    wizInput.setStrSuffix(String.valueOf(new java.util.Date().getTime()));
    File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");
    wizInput.setB2wFile(jsonFile.getAbsolutePath());
    wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());

    wizInput.logger().info("Executing Conv");
    enginParams = executeConvforWizard(wizInput);

    wizInput.logger().info("Executing Bpdf2pdf");
    enginParams = executeBpf2pdfForWizard(wizInput, enginParams);

    wizInput.logger().info("Executing Bf2pdf");
    enginParams = executeB2pdfForWizard(wizInput, enginParams);

    return new File(wizInput.getWorkingDir(), enginParams.getOutputFile() + ".pdf");
  }

  /**
   * Creates the GenParams that the later PDF steps extend. The output name review<suffix> set here
   * is what generatePreviewOrg returns with .pdf added.
   */
  private static GenParams executeConvforWizard(WizardInput wizInput) throws Exception {
    ConvExe convRun = new ConvExe();
    GenParams enginParams = new GenParams();

    String errStr = "";
    /*Configure Enginge Params*/
    enginParams.setInputTxtFile(wizInput.getInputFile().getFileFullPath());
    enginParams.setWorkingDir(wizInput.getWorkingDir());
    enginParams.setStrSuffix(wizInput.getStrSuffix());
    enginParams.setOutputFile("review" + enginParams.getStrSuffix());
    enginParams.setConvBlocksB2WSyntax("xml");
    enginParams.setXmlOutput("conv" + enginParams.getStrSuffix() + ".xml");
    enginParams.setB2wFile(wizInput.getB2wFile());
    enginParams.setPageLength(wizInput.getPageLength());
    enginParams.setGenMode("DesignedPDF");
    enginParams.setLinesInResult("ALL");
    enginParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
    enginParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());

    // conv reports failure as a non-empty message, which is rethrown with a "Conv Error" prefix.
    errStr = convRun.runConv(enginParams);
    if (!errStr.isEmpty())
      throw new Exception("Conv Error: " + errStr);

    return enginParams;
  }

  /**
   * With no separate BPF file, the input text file is passed as the BPF input. Each logo is set only when its file exists.
   */
  private static GenParams executeBpf2pdfForWizard(WizardInput wizInput, GenParams enginParams) throws Exception {

    PDFParams PDFparam = new PDFParams();
    Bpf2PdfExe bpf2pdf = new Bpf2PdfExe();
    ImageSet header = new ImageSet();
    ImageSet footer = new ImageSet();
    ImageSet bgOne = new ImageSet();
    ImageSet bgCenter = new ImageSet();
    ImageSet bgMid = new ImageSet();
    ImageSet bgLast = new ImageSet();

    String bpf2PdfErrMsg = "";

    // Margins and global scales are read from the wizard's report layout.
    ReportLayout repLayout = wizInput.getWizB2W().getRepLayout();
    if (wizInput.getInputBPFFile() != null) {
      enginParams.setInputBpfFile(wizInput.getInputBPFFile().getFileFullPath());
    } else {
      enginParams.setInputBpfFile(wizInput.getInputFile().getFileFullPath());
    }
    enginParams.setTopMargin(repLayout.getTopMargin());
    enginParams.setLeftMargin(repLayout.getLeftMargin());
    // The layout scales are percents. Unless the horizontal one is 10 or 0, both are divided by
    // 100, so 80 gives 0.8; otherwise both are set to 1.0. The vertical value is used only when
    // the horizontal test passes.
    if (repLayout.getGlobalHorizontalScale() != 10d && repLayout.getGlobalHorizontalScale() != 0) {
      PDFparam.setHorizontalScale(repLayout.getGlobalHorizontalScale() / 100.0);
      PDFparam.setVerticalScale(repLayout.getGlobalVerticalScale() / 100.0);
    } else {
      PDFparam.setHorizontalScale(1d);
      PDFparam.setVerticalScale(1d);
    }

    if (wizInput.getOrientation().equalsIgnoreCase("l")) {
      enginParams.setLandscape(true);
    } else {
      enginParams.setLandscape(false);
    }

    // Paper is fixed at A4, and the page count is the number of review file pages.
    enginParams.setPaperType("A4");
    enginParams.setPageNum(wizInput.getReviewFilePages().size());
    PDFparam.setLineSpacing(1d);

    // Logo distance is fixed at 10, justification goes through fixJust, and the scale percent is
    // divided by 100.0.
    if (wizInput.getLogo() != null) {
      if (wizInput.getLogo().getHeaderFile() != null) {
        header.setDist(10);
        header.setJust(fixJust(wizInput.getLogo().getHeaderjustify()));
        header.setPath(wizInput.getLogo().getHeaderFile().getFileFullPath());
        header.setScale(wizInput.getLogo().getHeaderscale() / 100.0);
        header.setxSize(wizInput.getLogo().getHeaderWidth());
        header.setySize(wizInput.getLogo().getHeaderHeight());
        enginParams.setHeaderLogo(header);
      }

      if (wizInput.getLogo().getFooterFile() != null) {
        footer.setDist(10);
        footer.setJust(fixJust(wizInput.getLogo().getFooterjustify()));
        footer.setPath(wizInput.getLogo().getFooterFile().getFileFullPath());
        footer.setScale(wizInput.getLogo().getFooterscale() / 100.0);
        footer.setxSize(wizInput.getLogo().getFooterWidth());
        footer.setySize(wizInput.getLogo().getFooterHeight());
        enginParams.setFooterLogo(footer);
      }
    }

    // Only first, middle and last backgrounds are set here; this path has no other-page background
    // and no one-page flag.
    if (wizInput.getBackground() != null) {
      if (wizInput.getBackground().getFirstfile() != null) {
        bgOne.setPath(wizInput.getBackground().getFirstfile().getFileFullPath());
        bgOne.setScale(wizInput.getBackground().getFirstscale() / 100.0);
        bgOne.setxSize(wizInput.getBackground().getFirstwidth());
        bgOne.setySize(wizInput.getBackground().getFirstheight());
        bgOne.setPosX(wizInput.getBackground().getFirstbeginX());
        bgOne.setPosY(wizInput.getBackground().getFirstbeginY());
        enginParams.setFirstBG(bgOne);
      }
      if (wizInput.getBackground().getMidfile() != null) {
        bgMid.setPath(wizInput.getBackground().getMidfile().getFileFullPath());
        bgMid.setScale(wizInput.getBackground().getMidscale() / 100.0);
        bgMid.setxSize(wizInput.getBackground().getMidwidth());
        bgMid.setySize(wizInput.getBackground().getMidheight());
        bgMid.setPosX(wizInput.getBackground().getMidbeginX());
        bgMid.setPosY(wizInput.getBackground().getMidbeginY());
        enginParams.setMidBG(bgMid);
      }
      if (wizInput.getBackground().getLastfile() != null) {
        bgLast.setPath(wizInput.getBackground().getLastfile().getFileFullPath());
        bgLast.setScale(wizInput.getBackground().getLastscale() / 100.0);
        bgLast.setxSize(wizInput.getBackground().getLastwidth());
        bgLast.setySize(wizInput.getBackground().getLastheight());
        bgLast.setPosX(wizInput.getBackground().getLastbeginX());
        bgLast.setPosY(wizInput.getBackground().getLastbeginY());
        enginParams.setLastBG(bgLast);
      }
    }

    // Here the wizard encoding is used directly, without the report's original encoding; null
    // becomes an empty string.
    if (wizInput.getEncoding() != null) {
      enginParams.setEncoding(wizInput.getEncoding());
    } else {
      enginParams.setEncoding("");
    }

    PDFparam.setAdditionalFonts(wizInput.getAdditionalFonts());
    PDFparam.setAllowArabic(wizInput.isAllowArabic());
    PDFparam.setAllowBidi(wizInput.isAllowBidi());
    PDFparam.setUxFonts(wizInput.getUnixFonts());

    enginParams.setPdf(PDFparam);
    enginParams.setBpf2pdfExePath(FileHelper.getAppicBinFilePath("bpf2pdf"));
    // bpf2pdf returns errors as text, and a non-empty one stops the chain before b2pdf runs.
    bpf2PdfErrMsg = bpf2pdf.runBpf2Pdf(enginParams);
    if (!bpf2PdfErrMsg.isEmpty())
      throw new Exception("Bpf2PDF Error: " + bpf2PdfErrMsg);

    return enginParams;
  }

  /**
   * Relies on the PDFParams attached by executeBpf2pdfForWizard: it sets copy, edit and print
   * permissions on them, then runs b2pdf with the same GenParams.
   */
  private static GenParams executeB2pdfForWizard(WizardInput wizInput, GenParams enginParams) throws Exception {

    String errMsg = "";
    B2PdfExe b2pdf = new B2PdfExe();

    enginParams.setB2pdfExePath(FileHelper.getAppicBinFilePath("b2pdf"));
    enginParams.getPdf().setAllowCopy(true);
    enginParams.getPdf().setAllowEdit(true);
    enginParams.getPdf().setAllowPrint(true);

    errMsg = b2pdf.runB2pdf(enginParams);
    if (!errMsg.isEmpty())
      throw new Exception("B2PDF Error: " + errMsg);

    return enginParams;
  }

}
