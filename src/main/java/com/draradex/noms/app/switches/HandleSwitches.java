package com.draradex.noms.app.switches;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.data.PaperType;
import models.print.SuitePrinter;
import models.reports.configs.BDistribute;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.BDistributePrint;
import models.reports.configs.BDistributeSend;
import models.reports.configs.BTransform;
import models.reports.configs.LaunchType;
import models.reports.configs.ReportDefault;
import models.reports.configs.file.OutputFile;
import models.reports.configs.formats.BTransformExcel;
import models.reports.configs.formats.BTransformHtml;
import models.reports.configs.formats.BTransformPDF;
import models.reports.configs.formats.BTransformText;
import models.reports.configs.formats.BTransformWord;
import models.reports.configs.formats.BTransformXml;
import models.reports.configs.items.Macro;
import models.users.User;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class HandleSwitches {

	private final static Logger log = LoggerFactory
			.getLogger(HandleSwitches.class);
	
	String inArg[];
	private boolean clientNeeded = false;
	private final String switchesArray[] = {"-to", "-cc", "-bcc", "-launch", "-b2w",
											"-fax", "-format", "-f", "-logo", "-l", 
											"-sign", "-sn", "-zipped", "-z", "-paper", "-pt",
											"-print", "-p", "-uxprint", "-up", "-sprint", 
											"-archive", "-arc", "-sarchive", "-sarc", 
											"-download", "-d", "-sdownload", "-sd",
											"-noaction", "-na",
											"-signpos", "-snp", "-receipt", "-r", "-priority", "-pri", 
											"-nocopy", "-nc", "-noedit", "-ne", "-noprint", "-np",
											"-pass", "-pw", "-subject", "-s", "-filename", "-fln", "-attach", 
											"-a", "-font", "-ft",
											"-orient", "-on",
											"-ls", "-linespaceing",
											"-verticalfont", "-vft", "-horizontalfont", "-hft",
											"-bg", "-background", "-m", "-mode", "-macro", "-mc",
											"-topmargin", "-tm", "-leftmargin", "-lm",
											};

	private final String switchesMustHaveArray[] = {"-to", "-cc", "-bcc", "-fax", "-b2w",
													"-format", "-f", "-logo", "-l", 
													"-sign", "-sn",  "-paper", "-pt",
													"-archive", "-arc", "-sarchive", "-sarc", 
													"-signpos", "-snp", "-priority", "-pri", 
													"-pass", "-pw", "-subject", "-s", "-filename", "-fln", 
													"-attach", "-a", "-font", "-ft",
													"-orient", "-on",
													"-ls", "-linespaceing",
													"-verticalfont", "-vft", "-horizontalfont", "-hft",
													"-m", "-mode", "-macro", "-mc",
													"-topmargin", "-tm", "-leftmargin", "-lm",
													};
	private final String mandatorySwitchesArray[] = {"-to", "-launch", "-fax",
													"-print", "-p", "-uxprint", "-up", "-sprint",
													"-archive", "-arc", "-sarchive", "-sarc", 
													"-download", "-d", "-sdownload", "-sd",
													"-noaction", "-na",
													};

	public static boolean isAutoWithNoAction(String cmd) {
		if (cmd.trim().isEmpty()) {
			return false;
		}
		List<String> args = Arrays.asList(CommandLine.parse(cmd.replace(";", " ")).toStrings());
		return args.contains("-noaction") || args.contains("-na");
	}
	
	public ReportDefault fillFromCommand(ReportDefault defaultObject, String outputCommand, User executedBy, boolean checkErrors) throws Exception {
		String sValue = "";
		SwitchesValues swVals = new SwitchesValues();
		boolean mandatorySwitchfound = false;
		CommandLine commandLine = CommandLine.parse(outputCommand);
		
		//STARTING THE ANALYSE OF SWITCHES
		inArg = commandLine.toStrings();
		
		int i; 
		
		// Checking if the command contains any mandatory argument
		for (i=0; i<inArg.length; i++) {
			if (Arrays.asList(mandatorySwitchesArray).contains(inArg[i]) && isSwitch(inArg[i])) {
				mandatorySwitchfound = true;
			}
		}
		
		// If no action switch is found, the command is rejected.
		if (!mandatorySwitchfound && checkErrors) {
			throw new Exception("The command must contain an action switch");
		}
		
		log.debug("Args: ");
		for (i=0; i<inArg.length; i++) {
			if (isSwitch(inArg[i])) {
				sValue = getSwitchValue(inArg[i], i);
				switch(inArg[i]) {
					case "-to" :
						if (sValue.equalsIgnoreCase("mailme")) {
							swVals.setTo(executedBy.getEmail());
						} else {
							swVals.setTo(sValue);
						}
						break; 
					case "-fax" : 
						swVals.setFax(sValue); 
						break;
					case "-format" : case "-f" : 
						swVals.setFormat(sValue); 
						break; 
					case "-logo" : case "-l" : 
						swVals.setLogo(sValue);
						break;
					case "-sign" : case "-sn" :  
						swVals.setSign(sValue); 
						break;
					case "-zipped" : case "-z" :  
						swVals.setZip(sValue);
						break;
					case "-paper" : case "-pt" :  
						swVals.setPaper(sValue);
						break;
					case "-print": case "-p" : // Value should be a printer but it can be empty so we can get the default printer
						swVals.setPrint(sValue);
						break;
					case "-sprint" : case "-uxprint" : case "-up" : // Server printing support
						swVals.setUxprint(sValue); // Value should be a printer but it can be empty so we can get the server default printer
						break;
					case "-archive" : case "-arc" :  
						swVals.setArchive(sValue); 
						break;
					case "-sarchive" : case "-sarc" :  
						swVals.setSarchive(sValue); 
						break;
					case "-download" : case "-d" :  
						swVals.setDownload(sValue); 
						break;
					case "-sdownload" : case "-sd" :  
						swVals.setSdownload(sValue); 
						break;
					case "-na" : case "-noaction" :  // No action with automation
						swVals.setNoaction(sValue);
						break;
					case "-signpos" : case "-snp" :  
						swVals.setSignpos(sValue); 
						break;
					case "-receipt" : case "-r" :  
						swVals.setReceipt(sValue); 
						break;	
					case "-priority" : case "-pri" :  
						swVals.setPriority(sValue); 
						break;
					case "-nocopy" : case "-nc" :  
						swVals.setNocopy(sValue); 
						break;	
					case "-noedit" : case "-ne" :  
						swVals.setNoedit(sValue); 
						break;	
					case "-noprint" : case "-np" :  
						swVals.setNoprint(sValue); 
						break;						
					case "-pass" : case "-pw" :  
						swVals.setPassword(sValue); 
						break;
					case "-cc" :  
						swVals.setCc(sValue); 
						break;
					case "-bcc" :  
						swVals.setBcc(sValue); 
						break;
					case "-subject" : case "-s" : 
						swVals.setSubject(sValue); 
						break;
					case "-filename" : case "-fln" :  
						swVals.setFilename(sValue); 
						break;
					case "-attach" : case "-a" :  
						swVals.setAttach(sValue); 
						break;
					case "-font" : case "-ft" :  
						swVals.setFont(sValue); 
						break;
					case "-orient" : case "-on" :  
						swVals.setOrient(sValue); 
						break;
					case "-launch" :  
						swVals.setLaunch(sValue); 
						break;
					// Checks if there is a linespaceing or ls - the same
					case "-linespaceing" : case "-ls" :  	
						swVals.setLineSpacing(sValue);
						break;
					// Checks if there is a verticalfont or vft - the same															
					case "-verticalfont" : case "-vft" :  	
						swVals.setVerticalFont(sValue); 
						break;
					// Checks if there is a horizontalfont or hft - the same											
					case "-horizontalfont" : case "-hft" :  	
						swVals.setHorizontalFont(sValue); 
						break;
					// Checks if there is a -bg value - should we override the PDF desing with another desing?
					case "-bg" : case "-background" :  	
						swVals.setBackground(sValue); 
						break;	
					// Checks if there is a -mode value - should we change the conversion mode
					case "-m" : case "-mode" :  	
						swVals.setMode(sValue); 
						break;	
					// Checks if there is a -macro value - should we change the macro for processing.
					case "-macro" : case "-mc" :  	
						swVals.setMacro(sValue); 
						break;	
					// Checks if there is a -b2w value - should we change the design.
					case "-b2w" :  	
						swVals.setB2w(sValue); 
						break;	
					// Checks if there is a -tm for top Margin
					case "-topmargin" : case "-tm" :  	
						swVals.setTopMargin(sValue); 
						break;	
					// Checks if there is a -lm for left Margin
					case "-leftmargin" : case "-lm" :  	
						swVals.setLeftMargin(sValue); 
						break;	
					default:
						break;
				}
			}
		}
		
		defaultObject = fillDefaultObj(defaultObject, swVals, executedBy, checkErrors);
		
		return defaultObject;
	}

	
	private void validateSwitches(ReportDefault defaultObject, User executedBy) throws Exception {
		final Macro eMacro = defaultObject.getBTransform().getExcel().getMacro();
		final Macro wMacro = defaultObject.getBTransform().getWord().getMacro();
		final String format = defaultObject.getBTransform().getConvertType();
		
		if ((eMacro != null || wMacro != null) 
				&& (
					(format.equals("word") && defaultObject.getBTransform().getWord().isWithMacro())
					|| 
					(format.equals("excel") && defaultObject.getBTransform().getExcel().isWithMacro())
				)
				) {
			if (defaultObject.getBDistribute().isArchive() || 
					defaultObject.getBDistribute().isPrint() || 
					defaultObject.getBDistribute().isEmail()) {
				throw new Exception("Error: Action not allowed. Macros can only be launched.");
			} 
		} 
		
		if (defaultObject.getBDistribute().isLaunch() || 
				executedBy.getSendType().equals("client") ||
				(format.equals("word") && defaultObject.getBTransform().getWord().isWithMacro()) || 
				(format.equals("excel") && defaultObject.getBTransform().getExcel().isWithMacro())) {
			setClientNeeded(true);
		}
		
		// checking for client
		for (BDistributeArchive cArc : defaultObject.getBDistribute().getArchives()) {
			if (cArc.getType().equals("client")) {
				setClientNeeded(true);
			}
		}
		
		for (BDistributePrint cPrt : defaultObject.getBDistribute().getPrints()) {
			if (!cPrt.getPrinter().isOnServer()) {
				setClientNeeded(true);
			}
		}
		
	}
	
	private ReportDefault fillDefaultObj(ReportDefault defaultObject, SwitchesValues swVals, User executedBy, boolean checkErrors) throws Exception {		
		BDistributeSend currSendSet = null;
		String format = swVals.getFormat();
		if (format == null) {
			format = defaultObject.getBTransform().getConvertType();
		}
		
		BDistribute distObj = defaultObject.getBDistribute();
		BTransform transObj = defaultObject.getBTransform();
		
		BTransformPDF PDFObj = transObj.getPdf();
		
		BTransformWord wordObj = transObj.getWord();
		
		BTransformExcel excelObj = transObj.getExcel();
		
		BTransformText textObj = transObj.getText();
		
		BTransformHtml htmlObj = transObj.getHtml();
		
		BTransformXml xmlObj = transObj.getXml();
		
		// Check what format are we sending the report
		currSendSet = defaultObject.getBDistribute().getSendSet();
		switch(format.toLowerCase()) {
			case "xls" : case "xlsx" : case "excel" :
				transObj.setConvertType("excel");
				break;
			case "csv" : 
				transObj.setConvertType("excel");
				excelObj.setCsv(true);
				break;
			case "doc" : case "docx" : case "rtf" : case "word" :
				transObj.setConvertType("word");
				break;
			case "pdf" : case "epdf" : case "gpdf" :
				transObj.setConvertType("pdf");
				break;
			case "txt" : case "text" :
				transObj.setConvertType("text");
				break;
			case "xml" :
				transObj.setConvertType("xml");
				break;	
			case "html" :
				transObj.setConvertType("html");
				break;
			default :
				throw new Exception("Error: " + format + " is an unsupported format.");
		}
		
		// If this is a new report we need to clean the sending switches from the defaults
		// If this a continue defaults this should not be called.
		if (checkErrors) {
			distObj.setArchive(false);
			distObj.setArchives(new ArrayList<BDistributeArchive>());
			distObj.setEmail(false);
			currSendSet = new BDistributeSend();
			distObj.setSendSet(currSendSet);
			distObj.setPrint(false);
			distObj.setPrints(new ArrayList<BDistributePrint>());
			distObj.setLaunch(false);
			distObj.setDownload(false);
			distObj.setDms(false);
			distObj.setEfax(false);
			distObj.setsDownload(false);
			distObj.setNoAction(false);
		}
		
		// Checking if there is a top margin - should we override the global margin.
		String topMargin = swVals.getTopMargin();
		if (topMargin != null && !topMargin.isEmpty()) {
			PDFObj.setTopMargin(Integer.parseInt(topMargin));
			wordObj.setTopMargin(Integer.parseInt(topMargin));
		}
		
		// Checking if there is a left Margin - should we override the global margin.
		String leftMargin = swVals.getLeftMargin();
		if (leftMargin != null && !leftMargin.isEmpty()) {
			PDFObj.setLeftMargin(Integer.parseInt(leftMargin));
			wordObj.setLeftMargin(Integer.parseInt(leftMargin));
		}
		
		// Checks is there is a change in the design - should we override the report design
		String b2w = swVals.getB2w();
		if (b2w != null && !b2w.isEmpty()) {
			excelObj.setDesignName(b2w);
			PDFObj.setDesignName(b2w);
		}
		
		// Checks is there is a change in the Background value - should we override the PDF report background
		String background = swVals.getBackground();
		if (background != null && !background.equals("true")) {
			if (background.equals("none")) {
				PDFObj.setBgName("");
				PDFObj.setHasBg(false);
			} else {
				PDFObj.setBgName(background);
				PDFObj.setHasBg(true);
			}
		}
		//font
		String font = swVals.getFont();
		log.debug("Font: " + font); 
		if (font != null) {
			excelObj.setFontSize(Integer.parseInt(font));
			wordObj.setFontSize(Integer.parseInt(font));
			htmlObj.setFontSize(Integer.parseInt(font));
			
			double fontDoub = Double.parseDouble(font);
			if (fontDoub < 21) {
				fontDoub = fontDoub*10;
			} 
			
			PDFObj.setHorizontalFontScale(fontDoub);
			PDFObj.setVerticalFontScale(fontDoub);
		}
		
		// Checking if there is a vertical font - should we override the design or the font that came from the switches.
		String verticalFont = swVals.getVerticalFont();
		if (verticalFont != null) {
			PDFObj.setVerticalFontScale(Integer.parseInt(verticalFont));
		}
		
		// Checking if there is a horizontal font - should we override the design or the font that came from the switches.
		String horizontalFont = swVals.getHorizontalFont();
		if (horizontalFont != null) {
			PDFObj.setHorizontalFontScale(Integer.parseInt(horizontalFont));
		}
		
		// Checking if there is Line Spacing - should we override the design or the font that came from the switches.
		String lineSpacing = swVals.getLineSpacing();
		if (lineSpacing != null) {
			PDFObj.setLineSpacing(Integer.parseInt(lineSpacing));
		}
		// Checking if there is no copy for the pdf.
		String nocopy = swVals.getNocopy();
		if (nocopy != null && nocopy.equals("true")) {
			PDFObj.setAllowCopy(false);
		}
			
		// Checking if there is no edit for the pdf.
		String noedit = swVals.getNoedit();
		if (noedit != null && noedit.equals("true")) {
			PDFObj.setAllowEditing(false);
		}
		
		// Checking if there is no print for the pdf.
		String noprint = swVals.getNoprint();
		if (noprint != null && noprint.equals("true")) {
			PDFObj.setAllowPrinting(false);
		}
			
		// Checking if there is a password for the pdf.
		String password = swVals.getPassword();
		if (password != null && !password.isEmpty()) {
			PDFObj.setPassword(password);
		}
		
		// Checking for the exporting mode options - can be table - native or graphic
		String mode = swVals.getMode();
		if (mode != null && !mode.isEmpty()) {
			excelObj.setConvMode(mode);
			wordObj.setConvMode(mode);
			textObj.setConvMode(mode);
			PDFObj.setConvMode(mode); // When switching between native to Native Format
			htmlObj.setConvMode(mode);
			xmlObj.setConvMode(mode);

			
			if ((mode.equals("native") || mode.equals("graphic"))) {
				PDFObj.setConvMode("native format");
				wordObj.setConvMode("native format");
			} 
			if ((mode.equals("table"))) {
				excelObj.setConvMode("table");
				wordObj.setConvMode("table");
				textObj.setConvMode("table");
				htmlObj.setConvMode("table");
				xmlObj.setConvMode("table");
			}
			if ((mode.equals("as-is") || mode.equals("asis"))) {
				excelObj.setConvMode("as-is");
				wordObj.setConvMode("plain text");
				textObj.setConvMode("as-is");
				PDFObj.setConvMode("plain text");
				htmlObj.setConvMode("standard");
				xmlObj.setConvMode("standard");
			}
			if ((mode.equals("macro"))) {
				excelObj.setWithMacro(true);
				wordObj.setWithMacro(true);
			}
			//converting from custom to custom design
			if ((mode.equals("custom") || mode.equals("design"))) {
				PDFObj.setConvMode("custom design");
			}
			//converting from standard to standard design
			if ((mode.equals("standard"))) {
				htmlObj.setConvMode("standard");
				xmlObj.setConvMode("standard");
			}
		}
		
		// Checking for the macro name so that when launching a macro this will be the macro name if word or excel
		String macro = swVals.getMacro();
		if (macro != null && !macro.isEmpty()) {
			excelObj.setMacroName(macro);
			wordObj.setMacroName(macro);
			
			excelObj.setWithMacro(true);
			wordObj.setWithMacro(true);
		}
		
		// Checking if the orientation of the report should be landscape or portrait
		String orient = swVals.getOrient();
		if (orient != null && !orient.isEmpty()) {
			if (orient.equalsIgnoreCase("p") || orient.equalsIgnoreCase("portrait")) {
				excelObj.setOrientation("portrait");
				wordObj.setOrientation("portrait");
				PDFObj.setOrientation("portrait");
			} else {
				excelObj.setOrientation("landscape");
				wordObj.setOrientation("landscape");
				PDFObj.setOrientation("landscape");
			}
		} 
		
		// Checks if the output file name should be overridden
		String filename = swVals.getFilename();
		if (filename != null && !filename.isEmpty()) {
			distObj.setOutputFile(new OutputFile(filename));
		}
		
		// Checks is the report should launch on the client PC
		String launch = swVals.getLaunch();
		if (launch != null && launch.equals("true")) {
			distObj.setLaunch(true);
			distObj.setLaunchType(LaunchType.DESKTOP);
		}
		
		// Checks if we need to download the file
		String download = swVals.getDownload();
		if (download != null && download.equals("true")) {
			distObj.setDownload(true);
		}
		
		// Checks if we need to download the file to server computer
		String sDownload = swVals.getSdownload();
		if (sDownload != null && sDownload.equals("true")) {
			distObj.setsDownload(true);
		}
		
		// Checks if no action with the automation
		String noAction = swVals.getNoaction();
		if (noAction != null && noAction.equals("true")) {
			distObj.setNoAction(true);
		}
		
		// Checks if there is a print option and starts the printing.
		String print = swVals.getPrint();
		if (print != null) {
			distObj.setPrint(true);
			if (print.equals("true")) {
				print = "";
			}
			BDistributePrint distPrint = new BDistributePrint();
			distPrint.setPrinter(new SuitePrinter(print.replace("/", "\\"), false));
			distPrint.setCopies(1);
			distObj.getPrints().add(distPrint);
		}
		
		// Checks if there is a print option and starts the printing - sent to a server printer
		String uxprint = swVals.getUxprint();
		if (uxprint != null) {
			distObj.setPrint(true);
			if (uxprint.equals("true")) {
				uxprint = "";
			}
			BDistributePrint distPrint = new BDistributePrint();
			distPrint.setPrinter(new SuitePrinter(uxprint, true));
			distPrint.setCopies(1);
			distObj.getPrints().add(distPrint);
			
		}
		
		// Checks if there is a archive option and starts the transferring - 
		String archive = swVals.getArchive();
		if (archive != null && !archive.isEmpty()) {
			distObj.setArchive(true);
			distObj.getArchives().add(BDistributeArchive.createArchive(false, archive));
			
		}
		
		// Checks if there is a secure archive option and starts the transferring
		String sarchive = swVals.getSarchive();
		if (sarchive != null && !sarchive.isEmpty()) {
			distObj.setArchive(true);
			distObj.getArchives().add(BDistributeArchive.createArchive(true, sarchive));
		}
		
		// Checks is where to start the singing appearance
		String signpos = swVals.getSignpos();
		if (signpos != null) {
			int xpos = signpos.indexOf("x");
			PDFObj.setSignPosX(Integer.parseInt(signpos.substring(0, xpos)));
			PDFObj.setSignPosY(Integer.parseInt(signpos.substring(xpos+1)));
		}
		
		// Checks is there is a change in the logo - should we override the pdf report logo
		String logo = swVals.getLogo();
		if (logo != null && !logo.equals("true")) {
			if (logo.equals("none")) {
				wordObj.setLogoName("");
				PDFObj.setLogoName("");
				htmlObj.setLogoName("");
			} else {
				wordObj.setLogoName(logo);
				PDFObj.setLogoName(logo);
				htmlObj.setLogoName(logo);
			}
		}
		
		// Checks is there is a paper type sent with the command
		String paper = swVals.getPaper();
		if (paper != null) {
			PaperType currPaper = null;
			int xpos = paper.indexOf("x");
			if (xpos > 0 && paper.matches("\\d+x\\d+")) {
				int paperX = Integer.parseInt(paper.substring(0, xpos));
				int paperY = Integer.parseInt(paper.substring(xpos+1));
				if (paperX > 0 && paperY > 0) {
					currPaper = PaperType.getbyDim(paperX, paperY);
					if (currPaper == null) {
						currPaper = PaperType.addPaperTypeItem(paper, paperX, paperY);
					}
				}
			}
			if (currPaper == null) {
				currPaper = PaperType.getbyname(paper);
			}
			if (currPaper == null) throw new Exception("Error: The paper type (" + paper + ") is not found.");
			wordObj.setPaperType(currPaper);
			PDFObj.setPaperType(currPaper);
		}
		
		// Checks is there is a sign goes with the signing of the PDF
		String sign = swVals.getSign();
		if (sign != null) {
			PDFObj.setSignAppearance(sign);
		}

		// Checks if we need to efax
		String fax = swVals.getFax();
		if (fax != null && !fax.isEmpty()) {
			currSendSet.addStringtoContact(fax, "fax");
			distObj.setEfax(true);
		}
		
		// Adds the "to" recipients and enables email
		String to = swVals.getTo();
		if (to != null && !to.isEmpty()) {
				currSendSet.addStringtoContact(to, "to");
				distObj.setEmail(true);
		}
		
		// Adds the "cc" recipients
		String cc = swVals.getCc();
		if (cc != null && !cc.isEmpty()) {
			currSendSet.addStringtoContact(cc, "cc");
		}
		
		// Adds the "bcc" recipients
		String bcc = swVals.getBcc();
		if (bcc != null && !bcc.isEmpty()) {
			currSendSet.addStringtoContact(bcc, "bcc");
		}
		
		// Checking for a priority of the email
		String priority = swVals.getPriority();
		if (priority != null && !priority.isEmpty()) {
			currSendSet.setPriority(priority);
		}
		
		// Checking if there is a request for read receipt
		String receipt = swVals.getReceipt();
		if (receipt != null) {
			currSendSet.setRequestReceipt(true);
		}
		
		// If there is a change in the subject we need to use it in the email sent out
		String subject = swVals.getSubject();
		if (subject != null && !subject.isEmpty()) {
			currSendSet.setEmailSubject(subject);
			currSendSet.setSubjectChanged(true);
		}
		
		// Checks if the attachment is just an attachment of the list of attachments 
		// List of attachments for both email and for client
		String attach = swVals.getAttach();
		if (attach != null && !attach.isEmpty()) {
			distObj.addAttachmentsList(getClientAttchList(attach));
		}
			
		// Checks if we need to compress the report before sending
		String zip = swVals.getZip();
		if (zip != null && zip.equals("true")) {
			currSendSet.setZipped(true);
		}
		
		distObj.setSendSet(currSendSet);
		defaultObject.setBDistribute(distObj);
		transObj.setExcel(excelObj);
		transObj.setWord(wordObj);
		transObj.setPdf(PDFObj);
		transObj.setText(textObj);
		transObj.setHtml(htmlObj);
		transObj.setXml(xmlObj);
		defaultObject.setBTransform(transObj);
		
		// Validate the switches and check if the client program is needed
		validateSwitches(defaultObject, executedBy);
		
		return defaultObject;
	}
	
	/**
	 * Convert a comma seperated list of attachments set by the user to list
	 * for the multiple attachments
	 */
	private List<NOMSFile> getClientAttchList(String attachStr) {
		String[] arrayStr = new String[16];
		List<NOMSFile> attachments = new ArrayList<>();
		if (attachStr.contains(",")) {
			arrayStr = attachStr.split(",");
			for (int i=0; i<arrayStr.length; i++) {
				String currAttach =	FileHelper.fixPathSlashes(arrayStr[i]);
				if (currAttach != null && !currAttach.isEmpty()) {
					NOMSFile currNF = new NOMSFile(0L, currAttach, new File(currAttach).getName(), false, false);
					attachments.add(currNF);
					log.debug("attach full path multiple: " + currNF.getFullPath());
				}
			}
		} else {
			log.debug("attach full path single - before: " + attachStr);
			attachStr = FileHelper.fixPathSlashes(attachStr);
			NOMSFile currNF = new NOMSFile(0L, attachStr, new File(attachStr).getName(), false, false);
			attachments.add(currNF);
			log.debug("attach full path single: " + currNF.getFullPath());
		}
		return attachments;
	}
	
	private boolean isSwitch(String sw) {
		return Arrays.asList(switchesArray).contains(sw);
	}
	

	private boolean switchMustHaveValue(String sw) {
		return Arrays.asList(switchesMustHaveArray).contains(sw);
	}

	private String getSwitchValue(String sw, int i) throws Exception {
		if (i<(inArg.length-1)) {
			if (!isSwitch(inArg[i+1])) {
				return checkAndRemoveQuotes(inArg[i+1]);
			} else {
				if (switchMustHaveValue(inArg[i]))
					throw new Exception(inArg[i] + " switch must have a value");
					else return "true";
			}
		} else {
			if (switchMustHaveValue(inArg[i]))
				throw new Exception(inArg[i] + " switch must have a value");
			else return "true";
		}
	}
	

	private String checkAndRemoveQuotes(String strIn) {
		if (strIn != null && strIn.startsWith("\"") && strIn.endsWith("\"")) {
			return strIn.substring(1, strIn.length() - 1);
		} else {
			return strIn;
		}
	}


	public boolean isClientNeeded() {
		return clientNeeded;
	}


	public void setClientNeeded(boolean clientNeeded) {
		this.clientNeeded = clientNeeded;
	}
	
}
