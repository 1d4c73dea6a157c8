/*
 * Prepares and runs the first PDF phase. prepareBpf2PDflst writes a "Key = value" list file
 * describing layout, logos, signature, backgrounds, encoding, fonts, mode-specific settings,
 * metadata and copied extra lines. runBpf2Pdf builds that list and then launches bpf2pdf on it
 * with an -E error file. The list's Output entry is the <outputFile>.cfg path that B2PdfExe later
 * passes to b2pdf, so this phase must come first. prepareBpf2PDflst logs through the genlogger
 * field, which only runBpf2Pdf assigns.
 */
package com.draradex.gen.pdf;

import com.draradex.gen.GenParams;
import com.draradex.gen.PDFParams;
import com.draradex.gen.conv.GenFileHelper;
import com.draradex.gen.msoffice.B2msExe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import models.system.SettingProperty;

import org.slf4j.Logger;

public class Bpf2PdfExe {

	public 	Logger 	genlogger		= null;
	
	/**
	 *
	 * @return path of the generated params list file
	 * @throws Exception
	 */
	public String prepareBpf2PDflst(GenParams genparams) throws Exception  {
		
		String PDFType="";
		File inputFile;
		// PlainPDF works from a text input and the other modes from a BPF input. Here the input's
		// parent folder is needed only as the fallback when the working dir is an empty string.
		if (genparams.getGenMode().equals("PlainPDF")){
			inputFile = new File(genparams.getInputTxtFile());
		}else{
			inputFile = new File(genparams.getInputBpfFile());
		}
		String workingPath	= genparams.getWorkingDir();
		if (workingPath!=null && workingPath.isEmpty()){
			workingPath = inputFile.getParent();
		}
		File b2wPath		= new File(workingPath, genparams.getOutputFile() + ".cfg");
		// The run suffix keeps per-run files apart; for example, suffix "_7" gives bpf_7.lst.
		File bpf2pdfFile	= new File(workingPath, "bpf" + genparams.getStrSuffix() + ".lst");

		//Creating Params file
		PrintWriter writer = new PrintWriter(bpf2pdfFile.getAbsolutePath(), StandardCharsets.UTF_8);
		// The finally block closes the writer, so an exception from any getter below flushes and
		// closes the partial list before propagating. runBpf2Pdf calls this method outside its
		// try, so such an exception also leaves that method.
		try {
		if (genparams.getGenMode().equals("PlainPDF")){
			writer.println("BPF = " + genparams.getInputTxtFile());
		}else{
			writer.println("BPF = " + genparams.getInputBpfFile());
		}
		writer.println("PageNo = " + Integer.toString(genparams.getPageNum()));
		// LineNo is filled from the page length, not from a line index.
		writer.println("LineNo = " + Integer.toString(genparams.getPageLength()));
		writer.println("Output = " + b2wPath.getAbsolutePath());
		writer.println("LeftMargin = " + Integer.toString(genparams.getLeftMargin()));
		writer.println("TopMargin = " + Integer.toString(genparams.getTopMargin()));
		
		if (genparams.isLandscape()){
			writer.println("Orientation = Landscape");
		}else{
			writer.println("Orientation = Portrait");
		}

		this.genlogger.debug("rbpf P1");
		// Double.toString is used, so a scale of 1 is written as 1.0.
		writer.println("TextHorizontalScale = " + Double.toString(genparams.getPdf().getHorizontalScale()));
		writer.println("TextVerticalScale = " + Double.toString(genparams.getPdf().getVerticalScale()));
		writer.println("LineSpacing = " + Double.toString(genparams.getPdf().getLineSpacing()));
		writer.println("PaperSize = " + genparams.getPaperType());

		//Logos
		if (genparams.getHeaderLogo().getPath()!=null && genparams.getHeaderLogo().getPath().trim().length()>0){
			// A logo block is written only when its path is non-blank after trimming. The header's
			// left offset is added only when positive, whereas the footer block always carries its
			// offset, even zero.
			writer.println("HeaderDistance = " + Integer.toString(genparams.getHeaderLogo().getDist()));
			writer.println("HeaderName = " + genparams.getHeaderLogo().getPath());
			writer.println("HeaderScale = " + Double.toString(genparams.getHeaderLogo().getScale()));
			writer.println("HeaderPosition = " + genparams.getHeaderLogo().getJust());
			if (genparams.getHeaderLogo().getLeftOffSet()>0){
				writer.println("HeaderLeftOffset = " + Integer.toString(genparams.getHeaderLogo().getLeftOffSet()));
			}
		}
		if (genparams.getFooterLogo().getPath()!=null && genparams.getFooterLogo().getPath().trim().length()>0){
			writer.println("FooterDistance = " + Integer.toString(genparams.getFooterLogo().getDist()));
			writer.println("FooterName = " + genparams.getFooterLogo().getPath());
			writer.println("FooterScale = " + Double.toString(genparams.getFooterLogo().getScale()));
			writer.println("FooterPosition = " + genparams.getFooterLogo().getJust());
			writer.println("FooterLeftOffset = " + Integer.toString(genparams.getFooterLogo().getLeftOffSet()));
		}

		if (genparams.getSignature().getPath()!=null && genparams.getSignature().getPath().trim().length()>0){
			writer.println("SignatureName = " + genparams.getSignature().getPath());
			writer.println("SignatureBorderWidth = " + Integer.toString(genparams.getSignBorderWidth()));
			writer.println("SignatureBorderHeight = " + Integer.toString(genparams.getSignBorderHeight()));
			writer.println("SignatureScale = " + Double.toString(genparams.getSignature().getScale()));
			
			int posx = genparams.getSignature().getPosX();
			int posy = genparams.getSignature().getPosY();
			// Both coordinates zero means no explicit position, so the justification string is
			// written instead. Any other pair is written as x;y: posX 120 and posY 40 give 120;40,
			// and 0 with 50 gives 0;50.
			if (posx==0 && posy==0){
				writer.println("SignaturePosition = " + genparams.getSignature().getJust());	
			}else{
				writer.println("SignaturePosition = " + Integer.toString(posx) +";"+Integer.toString(posy));	
			}
			writer.println("SignatureOccurence = " + genparams.getSignOcc());
		}
		
		
		this.genlogger.debug("rbpf P2");
		
		// When pageNum is 1 and useOnOnePage is "last" or "other", the last or other background is
		// written under the FirstBackground keys. In every other case the first, mid and last
		// backgrounds are each written when their path is non-blank, with the mid one under the
		// OtherBackground keys.
		if (genparams.getPdf().getUseOnOnePage().equals("last") && genparams.getPageNum()==1){
			if (genparams.getLastBG().getPath()!=null && genparams.getLastBG().getPath().trim().length()>0){
				writer.println("FirstBackground = " + genparams.getLastBG().getPath());
				writer.println("FirstBackgroundScale = " + Double.toString(genparams.getLastBG().getScale()));
				writer.println("FirstBackgroundXPosition = " + Integer.toString(genparams.getLastBG().getPosX()));
				writer.println("FirstBackgroundYPosition = " + Integer.toString(genparams.getLastBG().getPosY()));
			}
		}else if (genparams.getPdf().getUseOnOnePage().equals("other") && genparams.getPageNum()==1){
			if (genparams.getOtherBG().getPath()!=null && genparams.getOtherBG().getPath().trim().length()>0){
				writer.println("FirstBackground = " + genparams.getOtherBG().getPath());
				writer.println("FirstBackgroundScale = " + Double.toString(genparams.getOtherBG().getScale()));
				writer.println("FirstBackgroundXPosition = " + Integer.toString(genparams.getOtherBG().getPosX()));
				writer.println("FirstBackgroundYPosition = " + Integer.toString(genparams.getOtherBG().getPosY()));
			}
		}else{
			if (genparams.getFirstBG().getPath()!=null && genparams.getFirstBG().getPath().trim().length()>0){
				writer.println("FirstBackground = " + genparams.getFirstBG().getPath());
				writer.println("FirstBackgroundScale = " + Double.toString(genparams.getFirstBG().getScale()));
				writer.println("FirstBackgroundXPosition = " + Integer.toString(genparams.getFirstBG().getPosX()));
				writer.println("FirstBackgroundYPosition = " + Integer.toString(genparams.getFirstBG().getPosY()));
			}
			if (genparams.getMidBG().getPath()!=null && genparams.getMidBG().getPath().trim().length()>0){
				writer.println("OtherBackground = " + genparams.getMidBG().getPath());
				writer.println("OtherBackgroundScale = " + Double.toString(genparams.getMidBG().getScale()));
				writer.println("OtherBackgroundXPosition = " + Integer.toString(genparams.getMidBG().getPosX()));
				writer.println("OtherBackgroundYPosition = " + Integer.toString(genparams.getMidBG().getPosY()));
			}
			this.genlogger.debug("rbpf P3");
			if (genparams.getLastBG().getPath()!=null && genparams.getLastBG().getPath().trim().length()>0){
				writer.println("LastBackground = " + genparams.getLastBG().getPath());
				writer.println("LastBackgroundScale = " + Double.toString(genparams.getLastBG().getScale()));
				writer.println("LastBackgroundXPosition = " + Integer.toString(genparams.getLastBG().getPosX()));
				writer.println("LastBackgroundYPosition = " + Integer.toString(genparams.getLastBG().getPosY()));
			}
		}
		
		// Each concatenation entry is optional; the after-each-page PDF is written under the
		// BackPage key.
		if (genparams.getPdf().getConcateFirst()!=null && genparams.getPdf().getConcateFirst().trim().length()>0){
			writer.println("ConcatePDFirst = " + genparams.getPdf().getConcateFirst());
		}
		if (genparams.getPdf().getConcateLast()!=null && genparams.getPdf().getConcateLast().trim().length()>0){
			writer.println("ConcatePDFLast = " + genparams.getPdf().getConcateLast());
		}
		if (genparams.getPdf().getConcateAfterEachPage()!=null && genparams.getPdf().getConcateAfterEachPage().trim().length()>0){
			writer.println("BackPage = " + genparams.getPdf().getConcateAfterEachPage());
		}
		
		this.genlogger.debug("rbpf P4");
		// Matching ignores case, so "Korean" and "KOREAN" take the same branch, and every Asian
		// language also pins the encoding to ISO-8859-15. Any other non-blank value is passed
		// through untrimmed. A blank or whitespace-only value falls back to ISO-8859-15.
		if (genparams.getEncoding().equalsIgnoreCase("minjapanese")){
			writer.println("AsianLang = Minjapanese");
			writer.println("Encoding = ISO-8859-15");
		}else if (genparams.getEncoding().equalsIgnoreCase("kalugojapanese")){
			writer.println("AsianLang = Kalugojapanese");
			writer.println("Encoding = ISO-8859-15");
		}else if (genparams.getEncoding().equalsIgnoreCase("tradchinese")){
			writer.println("AsianLang = Traditional Chinese");
			writer.println("Encoding = ISO-8859-15");
		}else if (genparams.getEncoding().equalsIgnoreCase("simplchinese")){
			writer.println("AsianLang = Simplified Chinese");
			writer.println("Encoding = ISO-8859-15");
		}else if (genparams.getEncoding().equalsIgnoreCase("korean")){
			writer.println("AsianLang = Korean");
			writer.println("Encoding = ISO-8859-15");
		}else if (genparams.getEncoding().equalsIgnoreCase("utf8")){
			writer.println("Encoding = utf8");
		}else if ( genparams.getEncoding().trim().length()>0){
			writer.println("Encoding = " + genparams.getEncoding());
		}else{
			writer.println("Encoding = ISO-8859-15");
		}
		
		this.genlogger.debug("rbpf P5");
		if (genparams.getPdf().getAdditionalFonts()!=null && genparams.getPdf().getAdditionalFonts().trim().length()>0){
			writer.println("AdditionalFonts = " + genparams.getPdf().getAdditionalFonts());
		}
		if (genparams.getPdf().getUxFonts()!=null && genparams.getPdf().getUxFonts().trim().length()>0){
			writer.println("FontPath = " + genparams.getPdf().getUxFonts());
		}
		
		if (genparams.getPdf().isAllowBidi()){
			writer.println("AllowBidi = yes");				
		}
		
		if (genparams.getPdf().isAllowArabic()){
			writer.println("AllowArabic = yes");				
		}
		
		this.genlogger.debug("GEN MODE" + genparams.getGenMode());
		// Only the three named modes add font, pagination or font-config keys; any other mode
		// writes none of them.
		if (genparams.getGenMode().equals("DesignedPDF")){
			writer.println("TXTFont = cour.ttf");
			writer.println("TXTSize = 9");

			// Written through File.toString rather than getAbsolutePath, so this entry is absolute
			// only when workingPath is.
			File blocksFile	= new File(workingPath, "blocks" + genparams.getStrSuffix() + ".b2w");
			writer.println("BlocksFile = " + blocksFile);
			writer.println("BlocksDesignFile = " + genparams.getB2wFile());
			// The conversion XML supplies the block count. It is stored in the PDF settings and
			// set back on genparams, so the TotalBlocksCount check further down sees it in the
			// same call.
			B2msExe convFixedXML = readConvXML(workingPath, genparams);
			
			
			PDFParams PDFparam = genparams.getPdf();
			PDFparam.setNumOfBlocks(convFixedXML.getExcelIn().getConvfile().getNumOfBlocks());
			
			genparams.setPdf(PDFparam);
			
		}else if (genparams.getGenMode().equals("PlainPDF")){
			writer.println("TXTFont = courbd.ttf");
			writer.println("TXTSize = 10");
			// PlainPDF and GraphicPDF always state pagination explicitly as yes or no.
			if (genparams.getPdf().isPaginationEnabled()){
				writer.println("PaginationEnabled = yes");				
			} else {
				writer.println("PaginationEnabled = no");
			}

		}else if (genparams.getGenMode().equals("GraphicPDF")){
			
			// With a font table path, the tool gets that file and is told not to read registry
			// fonts. Without one, it reads registry fonts and dumps its configuration to
			// org_font.tab in the working dir; that name carries no run suffix.
			if (genparams.getPdf().getFontTabPath()!=null && !genparams.getPdf().getFontTabPath().isEmpty()) {
				writer.println("FontConfig = " + genparams.getPdf().getFontTabPath());
				writer.println("ReadRegistryFonts = no");
			}else {
				writer.println("ReadRegistryFonts = yes");

				File fontTabDump = new File(workingPath, "org_font.tab");
				writer.println("FontConfigDump = " + fontTabDump.getAbsolutePath());
			}
			
			int boxFont = SettingProperty.getSettingsInteger("BoxFont", 2);
			// A BoxFont setting of zero or below leaves the key out.
			if ( boxFont>0 ) {
				writer.println("BoxFont = " + boxFont);
			}

			if (genparams.getPdf().isPaginationEnabled()){
				writer.println("PaginationEnabled = yes");				
			} else {
				writer.println("PaginationEnabled = no");
			}

		}
		
		// Written whenever the count is positive, whether it was set by the DesignedPDF branch
		// above or was already held in the params.
		if (genparams.getPdf().getNumOfBlocks()>0){
			writer.println("TotalBlocksCount = " + genparams.getPdf().getNumOfBlocks());
		}
		
		PDFType	= SettingProperty.getSettingsString("PDFType");
		// Author, keywords, title, subject and attachment are emitted only when the global PDFType
		// setting is non-empty. Each is skipped when null or empty, but unlike the earlier blank
		// checks, whitespace-only values are still written.
		if (PDFType!=null && !PDFType.isEmpty()){
			writer.println("PDFType = " + PDFType);
			
			String PDFAuthor	= genparams.getPdf().getPDFAuthor();
			if (PDFAuthor!=null && !PDFAuthor.isEmpty()){
				writer.println("PDFAuthor = " + PDFAuthor);				
			}
			
			String PDFKeyWords	= genparams.getPdf().getPDFKeyWords();
			if (PDFKeyWords!=null && !PDFKeyWords.isEmpty()){
				writer.println("PDFKeyWords = " + PDFKeyWords);				
			}

			String PDFTitle= genparams.getPdf().getPDFTitle();
			if (PDFTitle!=null && !PDFTitle.isEmpty()){
				writer.println("PDFTitle = " + PDFTitle);				
			}
			
			String PDFSubject= genparams.getPdf().getPDFSubject();
			if (PDFSubject!=null && !PDFSubject.isEmpty()){
				writer.println("PDFSubject = " + PDFSubject);				
			}

			String PDFAttach= genparams.getPdf().getPDFAttach();
			if (PDFAttach!=null && !PDFAttach.isEmpty()){
				writer.println("PDFAttach = " + PDFAttach);				
			}
			
		}

		// Extra lines are copied verbatim after all generated keys, so they follow any earlier
		// line with the same key. A read failure is only logged, and the list is returned with
		// whatever lines were copied before the error.
		if (!genparams.getPdf().getExtraParamsFile().isEmpty()) {
			try (BufferedReader extraFile = new BufferedReader(new FileReader(genparams.getPdf().getExtraParamsFile()))) {
				String line = extraFile.readLine();
				while (line != null) {
					writer.println(line);
					line = extraFile.readLine();
				}
			} catch (Exception e) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				genlogger.error("Error in reading extra params file for bpf2pdf execution" + genparams.getPdf().getExtraParamsFile() + ". Error: " + e.getMessage());
				genlogger.error(errors.toString());
			}
		}

		} finally {
			writer.close();
		}

		return bpf2pdfFile.getAbsolutePath();

	}

	/**
	 *
	 * @return Err file
	 * @throws Exception
	 */
	public String runBpf2Pdf(GenParams genparams) throws Exception {
		// This must happen before prepareBpf2PDflst runs, because that method logs through this
		// field.
		genlogger		= genparams.getGenLogger();

		File inputFile;
		if (genparams.getGenMode().equals("PlainPDF")){
			inputFile = new File(genparams.getInputTxtFile());
		}else{
			inputFile = new File(genparams.getInputBpfFile());
		}
		String workingPath	= genparams.getWorkingDir();
		if (workingPath!=null && workingPath.isEmpty()){
			workingPath = inputFile.getParent();
		}
		
		this.genlogger.debug("Running PDF phase 1");
		
		String bpf2pdfFilePath = prepareBpf2PDflst(genparams);
		// The err file sits beside the list with the same suffix, for example bpf_7.err for
		// bpf_7.lst.
		File errFile= new File(workingPath, "bpf" + genparams.getStrSuffix() + ".err");

		this.genlogger.debug("rbpf before cmd: " + genparams.getBpf2pdfExePath() + " \""
				+bpf2pdfFilePath + "\" -E \"" + errFile.getAbsolutePath() + "\"");
		
		try {
			// Passing separate arguments keeps paths with spaces intact. The quoted command logged
			// above is only for reading.
			List<String> binParams = Arrays.asList(genparams.getBpf2pdfExePath(), bpf2pdfFilePath, "-E", errFile.getAbsolutePath());
			this.genlogger.debug("Params : " + binParams.toString());
			ProcessBuilder pb = new ProcessBuilder(binParams);
			pb.directory(errFile.getParentFile()); 
			// Standard error is merged into standard output, which is discarded, so no unread pipe
			// can fill and stall the child while waitFor blocks.
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true);
			Process proc = pb.start();

			// The timeout is in minutes. An overrun destroys the process and lands in the catch
			// below, which only logs, so the err file is read either way.
			if (!proc.waitFor(genparams.getTimeout(), TimeUnit.MINUTES)) {
				proc.destroy();
				throw new Exception("Error: bpf2pdf timeout");
			}
			int exitVal = proc.exitValue();
			this.genlogger.debug("Process exitValue: " + exitVal);
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			this.genlogger.error("Error in bpf2pdf. Message "
					+ e.getMessage());
			this.genlogger.error(errors.toString());
		}
		
		this.genlogger.debug("rbpf after e");
		return GenFileHelper.readErr(errFile.getAbsolutePath());
	}

	/**
	 * Creates a B2msExe bound to the working dir and lets fixAndReadConvXML load the conversion
	 * data from the params. Its exceptions propagate through prepareBpf2PDflst to the caller.
	 */
	private static B2msExe readConvXML(String workDir, GenParams convParams) throws Exception{
		B2msExe convFixedXML = new B2msExe();
		convFixedXML.setWorkingPath(workDir);
		convFixedXML.fixAndReadConvXML(convParams);
		return convFixedXML;
	}
}
