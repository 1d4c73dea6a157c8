/*
 * Gathers every setting for one file generation in a mutable bean: mode, input and output paths,
 * page layout, executable paths, image sets, separators and nested PDF and Excel option objects.
 * The constructor fills the nested objects and a few defaults so getters such as getHeaderLogo or
 * getPdf return usable objects at once, and callers then set the rest through setters. validate
 * checks the mode and required paths and reports the first problem as a message string, returning
 * an empty string when all checks pass. No setter checks its argument.
 */
package com.draradex.gen;

import com.draradex.core.variables.VariablesHandler;

import models.wizard.WizardB2W;

import org.slf4j.Logger;

@SuppressWarnings("unused")
public class GenParams {
	
	


	private String genMode;
	private String extension;
	/**
	 * Input paths (txt, b2w, bpf, rtf) are not checked by validate; only the mode, output name and
	 * executable paths are.
	 */
	private String inputTxtFile;
	private String b2wFile;
	private String outputFile;
	private String paperType;
	private String workingDir;
	
	private String inputBpfFile;
	private String inputRtfFile;
	
	private int pageLength;
	private boolean Landscape;

	private String encoding;

	/**
	 * validate requires conv for some modes and b2pdf and bpf2pdf for most; the b2xml and b2ms
	 * paths are not checked there.
	 */
	private String convExePath;
	private String b2pdfExePath;
	private String bpf2pdfExePath;
	private String b2xmlExePath;
	private String b2msExePath;

	/**
	 * Checks run in a fixed order and the method returns at the first failure, so only one error
	 * code is reported per call; for example a null mode yields GV01 even when the output file is
	 * also missing.
	 */
	public String validate() {
		String retValue = "";

		/*
		 * Check Main params not nulls
		 */
		if (this.getGenMode() == null || this.getGenMode().isEmpty()) {
			return "Error GV01: Mode is empty."; 
		} 
		
		// Only the modes listed here pass, and a new mode constant must be added to this list
		// before it can pass; any other string, including a value differing only in case, yields
		// GV10 with the mode quoted in the message.
		if (!this.getGenMode().equals(Defines.ModeDesignedPDF) &&
			!this.getGenMode().equals(Defines.ModePlainPDF) &&
			!this.getGenMode().equals(Defines.ModeGraphicPDF) &&
			!this.getGenMode().equals(Defines.ModeExcel) &&
			!this.getGenMode().equals(Defines.ModeExcelOldAsis) &&
			!this.getGenMode().equals(Defines.ModeStandardXML) &&
			!this.getGenMode().equals(Defines.ModeDesignedXML) &&
			!this.getGenMode().equals(Defines.ModeWizardDesignedXML) &&
			!this.getGenMode().equals(Defines.ModeTableHTML) &&
			!this.getGenMode().equals(Defines.ModeTableText) &&
                        !this.getGenMode().equals(Defines.ModeCSV) &&
			!this.getGenMode().equals(Defines.ModeRTF) &&
			!this.getGenMode().equals(Defines.ModeStandardHTML) &&
			!this.getGenMode().equals(Defines.ModeWordPlainText) &&
			!this.getGenMode().equals(Defines.ModePatternDetect)) {
			
			return "Error GV10: Unkown mode '" + this.getGenMode() + "'";
		}
		
		//outputFile is mandatory
		if (this.getOutputFile() == null || this.getOutputFile().isEmpty()) {
			return "Error GV03: Output file name is empty.";
		} 

		//If Designed PDF or Excel -- must fill conv.exe path
		if (this.getGenMode().equals(Defines.ModeDesignedPDF) ||
			this.getGenMode().equals(Defines.ModeExcel)) {
			if (this.getConvExePath() == null || this.getConvExePath().isEmpty()) {
				return "Error GV04: Conv exe Path is empty.";
			}
		}
		
		//If Not Excel or designed XML - then must fill B2PDF & bpf2pdf exe paths
		if (!this.getGenMode().equals(Defines.ModeExcel) &&
			!this.getGenMode().equals(Defines.ModeDesignedXML) &&
			!this.getGenMode().equals(Defines.ModeWizardDesignedXML)) {
			if (this.getB2pdfExePath() == null || this.getB2pdfExePath().isEmpty()) {
				return "Error GV05: b2pdf exe Path is empty.";
			}
			if (this.getBpf2pdfExePath() == null || this.getBpf2pdfExePath().isEmpty()) {
				return "Error GV06: bpf2pdf exe Path is empty.";
			}
		}


		// Callers detect success by an empty result, not by null.
		return retValue;
	}
	
	
	
	/*
	 * Images Related
	 */
	private ImageSet headerLogo;
	private ImageSet footerLogo;
	private ImageSet firstBG;
	private ImageSet LastBG;
	private ImageSet midBG;
	private ImageSet otherBG;
	
	private ImageSet signature;  
    private String signOcc;
	private int signBorderWidth;
	private int signBorderHeight;
	private String strSuffix;
	
	/**
	 * pdf and excel are created in the constructor and may be replaced wholesale through setPdf
	 * and setExcel.
	 */
	private PDFParams pdf;
	private ExcelParams excel;
	/**
	 * The constructor does not set the logger, so it is null until setGenLogger is called.
	 */
	private Logger genLogger;



	/**
	 * Numeric layout fields get no value in the constructor and start at zero.
	 */
	private int fontSize;

	private int topMargin;
	private int leftMargin;
	private int pageNum;
	private int timeout;

	
	
	private String fontName;
	
	private int numOfEmptyLines;
    private String linesInResult;
	private String ConvBlocksB2WSyntax;
    private String xmlOutput;
    
    /**
     * Separators are plain strings with no default and no length check, so they stay null until
     * set.
     */
    private String inputThousandSep;
    private String outputThousandSep;
	private String inputDecimalSep;
	/**
	 * The WizardB2W object is held apart from the b2wFile path; both may be set and nothing here
	 * ties them together.
	 */
	private WizardB2W b2wObj;
	private String uniqueId;
    private VariablesHandler varHandler;
	/**
	 * runningFromWizard defaults to false; validate does not read it, so wizard runs go through
	 * the same checks.
	 */
	private boolean runningFromWizard;
	private String csvSeparator;
    
	/**
	 * Creating every ImageSet and the PDF and Excel objects here lets callers such as
	 * GenLocTestRun chain getHeaderLogo().setDist without a null check; replacing any of them with
	 * null through a setter removes that guarantee.
	 */
	public GenParams () {
		this.strSuffix = "";
		this.headerLogo = new ImageSet();
		this.footerLogo = new ImageSet();
		this.firstBG = new ImageSet();
		this.LastBG = new ImageSet();
		this.midBG = new ImageSet();
		// otherBG is set through its setter while the other images are assigned directly; both
		// have the same effect here.
		this.setOtherBG(new ImageSet());
		this.signature = new ImageSet();
        this.pdf = new PDFParams();
        this.excel = new ExcelParams();
        // Defaults applied through setters: timeout 60, "All" result lines, empty conv blocks
        // text, comma as CSV separator and -1 empty lines; fields not listed in the constructor
        // start as null, zero or false.
        this.setTimeout(60);
        this.setLinesInResult("All");
        this.setConvBlocksB2WSyntax("");
        this.setCsvSeparator(",");
        this.setNumOfEmptyLines(-1);
	}

	public String getGenMode() {
		return genMode;
	}
	/**
	 * Any string is accepted here; an unknown mode is caught only later by validate.
	 */
	public void setGenMode(String mode) {
		this.genMode = mode;
	}


	public ImageSet getHeaderLogo() {
		return headerLogo;
	}

	public void setHeaderLogo(ImageSet headerLogo) {
		this.headerLogo = headerLogo;
	}


	public ImageSet getFooterLogo() {
		return footerLogo;
	}

	public void setFooterLogo(ImageSet footerLogo) {
		this.footerLogo = footerLogo;
	}

	public ImageSet getFirstBG() {
		return firstBG;
	}

	public void setFirstBG(ImageSet firstBG) {
		this.firstBG = firstBG;
	}

	public ImageSet getLastBG() {
		return LastBG;
	}

	public void setLastBG(ImageSet lastBG) {
		LastBG = lastBG;
	}

	public ImageSet getMidBG() {
		return this.midBG;
	}

	/**
	 * The parameter name differs, but this sets midBG, not otherBG.
	 */
	public void setMidBG(ImageSet otherBG) {
		this.midBG = otherBG;
	}


	public ImageSet getSignature() {
		return signature;
	}

	public void setSignature(ImageSet signature) {
		this.signature = signature;
	}

	public String getInputTxtFile() {
		return inputTxtFile;
	}
	public void setInputTxtFile(String inputFile) {
		this.inputTxtFile = inputFile;
	}



	public String getB2wFile() {
		return b2wFile;
	}

	public void setB2wFile(String b2wFile) {
		this.b2wFile = b2wFile;
	}



	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public int getPageLength() {
		return pageLength;
	}

	public void setPageLength(int pageLength) {
		this.pageLength = pageLength;
	}


	public boolean isRunningFromWizard() {
		return runningFromWizard;
	}

	public void setRunningFromWizard(boolean _runningFromWizard) {
		this.runningFromWizard = _runningFromWizard;
	}

	public boolean isLandscape() {
		return Landscape;
	}

	public void setLandscape(boolean landscape) {
		Landscape = landscape;
	}

	public PDFParams getPdf() {
		return pdf;
	}

	public void setPdf(PDFParams pdf) {
		this.pdf = pdf;
	}

    public ExcelParams getExcel() {
        return excel;
    }

    public void setExcel(ExcelParams excel) {
        this.excel = excel;
    }


	public int getSignBorderWidth() {
		return signBorderWidth;
	}

	public void setSignBorderWidth(int signBorderWidth) {
		this.signBorderWidth = signBorderWidth;
	}

	public int getSignBorderHeight() {
		return signBorderHeight;
	}

	public void setSignBorderHeight(int signBorderHeight) {
		this.signBorderHeight = signBorderHeight;
	}

	public String getSignOcc() {
		return signOcc;
	}

	public void setSignOcc(String signOcc) {
		this.signOcc = signOcc;
	}




	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}




	public String getStrSuffix() {
		return strSuffix;
	}

	public void setStrSuffix(String strSuffix) {
		this.strSuffix = strSuffix;
	}

	public String getBpf2pdfExePath() {
		return this.bpf2pdfExePath;
	}

	public void setBpf2pdfExePath(String bpf2pdfExe) {
		this.bpf2pdfExePath = bpf2pdfExe;
	}

	public String getConvExePath() {
		return this.convExePath;
	}

	public void setConvExePath(String convExe) {
		this.convExePath = convExe;
	}

	public String getB2pdfExePath() {
		return this.b2pdfExePath;
	}

	public void setB2pdfExePath(String b2pdfExe) {
		this.b2pdfExePath = b2pdfExe;
	}

	public Logger getGenLogger() {
		return genLogger;
	}

	public void setGenLogger(Logger genLogger) {
		this.genLogger = genLogger;
	}

	public String getB2xmlExePath() {
		return b2xmlExePath;
	}

	public void setB2xmlExePath(String b2xmlExePath) {
		this.b2xmlExePath = b2xmlExePath;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}


	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}



	public String getInputBpfFile() {
		return inputBpfFile;
	}

	public void setInputBpfFile(String inputBpfFile) {
		this.inputBpfFile = inputBpfFile;
	}

	public String getInputRtfFile() {
		return inputRtfFile;
	}

	public void setInputRtfFile(String inputRtfFile) {
		this.inputRtfFile = inputRtfFile;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}


	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

		public String getLinesInResult() {
		return linesInResult;
	}

	public void setLinesInResult(String linesInResultS) {
		this.linesInResult = linesInResultS;
	}

	public String getConvBlocksB2WSyntax() {
		return ConvBlocksB2WSyntax;
	}

	public void setConvBlocksB2WSyntax(String convBlocksB2WSyntax) {
		ConvBlocksB2WSyntax = convBlocksB2WSyntax;
	}
	
	
	public int getNumOfEmptyLines() {
		return numOfEmptyLines;
	}

	public void setNumOfEmptyLines(int numOfEmptyLines) {
		this.numOfEmptyLines = numOfEmptyLines;
	}

	public String getXmlOutput() {
		return this.xmlOutput;
	}

	public void setXmlOutput(String xmlOutpul) {
		this.xmlOutput = xmlOutpul;
	}

	public String getB2msExePath() {
		return b2msExePath;
	}

	public void setB2msExePath(String b2msExePath) {
		this.b2msExePath = b2msExePath;
	}

	public ImageSet getOtherBG() {
		return otherBG;
	}

	public void setOtherBG(ImageSet otherBG) {
		this.otherBG = otherBG;
	}

	public WizardB2W getB2wObj() {
		return b2wObj;
	}

	public void setB2wObj(WizardB2W b2wObj) {
		this.b2wObj = b2wObj;
	}

	public String getInputThousandSep() {
		return inputThousandSep;
	}

	public void setInputThousandSep(String inputThousandSep) {
		this.inputThousandSep = inputThousandSep;
	}


	public String getOutputThousandSep() {
		return outputThousandSep;
	}

	public void setOutputThousandSep(String outputThousandSep) {
		this.outputThousandSep = outputThousandSep;
	}


	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public VariablesHandler getVarHandler() {
		return varHandler;
	}

	public void setVarHandler(VariablesHandler varhandler) {
		this.varHandler = varhandler;
	}

	public String getInputDecimalSep() {
		return inputDecimalSep;
	}

	public void setInputDecimalSep(String inputDecimalSep) {
		this.inputDecimalSep = inputDecimalSep;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

    public String getCsvSeparator() {
        return csvSeparator;
    }

    public void setCsvSeparator(String csvSeparator) {
        this.csvSeparator = csvSeparator;
    }
    
}
