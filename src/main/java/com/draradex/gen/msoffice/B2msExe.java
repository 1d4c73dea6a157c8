/*
 * Drives the b2ms conversion of generated output into Excel, RTF or Word files. runB2ms sets the
 * working path and logger from GenParams, then picks a path by generation mode. For Excel modes it
 * wraps the conversion XML into a B2msInput, fills in its parameters, saves them as
 * b2ms<suffix>.xml, and runs the converter either in this JVM or as a child java process given
 * that file. For RTF and PlainText it builds a fresh B2msInput from page, margin, logo and paper
 * settings, saves it, and hands it to WordSet or Docx4j2MS. The b2msIn field carries the input
 * between these steps, so the preparing methods must run before the converter calls.
 */
package com.draradex.gen.msoffice;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.tabular.ExcelSet;
import com.draradex.b2ms.word.Docx4j2MS;
import com.draradex.b2ms.word.WordSet;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.OSValidator;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.GenFileHelper;
import com.draradex.gen.inmemdb.ExtraDataDoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBException;

import models.system.SettingProperty;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.slf4j.Logger;

public class B2msExe {
	/**
	 * Shared by the preparing methods and the converter calls; replaced by fixAndReadConvXML, by
	 * the library-mode branch and by the Word branch.
	 */
	private com.draradex.b2ms.models.B2msInput b2msIn;
	private String workingPath;
	/**
	 * Null until set; fixAndReadConvXML fills it only when still null, runB2ms always overwrites
	 * it, and runB2msJVM uses it without a check, so it must be set before that call.
	 */
	public Logger genlogger = null;
	/**
	 * Jar file name used only in the production classpath.
	 */
	private static final String B2MS = "b2ms-2.0.jar";

	/**
	 * Turns conv<suffix>.xml in the working path into fixed_conv<suffix>.xml, copying its
	 * non-empty lines unchanged between an ExcelInput root and an empty Parameters element, then
	 * parses that file into b2msIn. The working path must be set first.
	 */
	public void fixAndReadConvXML(GenParams params) throws Exception {
		if (genlogger == null)
			genlogger = params.getGenLogger();
		
		genlogger.debug("b2mEF before preparing xml");
		
		String strLine = "";
		File convXMLFile = new File(getWorkingPath(), "conv" + params.getStrSuffix() + ".xml");
		File fixedConvXMLFile = new File(getWorkingPath(), "fixed_conv" + params.getStrSuffix() + ".xml");

		BufferedReader br;
		try {
			// Any non-empty encoding setting reads the file as UTF-8, whatever its value; a null
			// or empty one falls back to FileReader and the platform default charset.
			if (params.getEncoding() != null && !params.getEncoding().isEmpty())
				br = new BufferedReader(new InputStreamReader(new FileInputStream(convXMLFile.getAbsolutePath()),
						StandardCharsets.UTF_8));
			else
				br = new BufferedReader(new FileReader(convXMLFile.getAbsolutePath()));

		} catch (Exception e) {
			// The full stack trace goes into the message of the new exception, since the original
			// is not chained as its cause.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			throw new Exception("Error: Could not open the input file: " + convXMLFile.getAbsolutePath() + ". "
					+ errors.toString());
		}

		genlogger.debug("b2mEF in before xml");
		
		// Wrap the non-empty lines of the conversion XML in an ExcelInput document
		PrintWriter writer = new PrintWriter(fixedConvXMLFile.getAbsolutePath(), StandardCharsets.UTF_8);

		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writer.println("<ExcelInput>");

		while ((strLine = br.readLine()) != null) {
			if (!strLine.isEmpty()) {
				writer.println(strLine);
			}
			strLine = "";
		}
		br.close();
		// Parameters is written empty; its values are set later on the parsed b2msIn through
		// getParams().
		writer.println("<Parameters>");
		writer.println("</Parameters>");
		writer.println("</ExcelInput>");
		writer.close();

		genlogger.debug("b2mEF in after xml");
		
		this.b2msIn = new B2msInput(fixedConvXMLFile.getAbsolutePath());
		
		genlogger.info("b2mEF in after importing xml");
	}

	/**
	 * Fills the parameters of the b2msIn loaded by fixAndReadConvXML, which must run first, and
	 * saves them as b2ms<suffix>.xml, the file both converter modes read. The converter is pointed
	 * at <output>.new as input and <output>.xlsx as output, both in the working path.
	 */
	private void makeB2msXML(GenParams params)
			throws FileNotFoundException, JAXBException, IOException, jakarta.xml.bind.JAXBException {
		File B2msXMLFile = new File(getWorkingPath(), "b2ms" + params.getStrSuffix() + ".xml");

		File outXlsxFile = new File(getWorkingPath(), params.getOutputFile() + ".xlsx");
		File newFile = new File(getWorkingPath(), params.getOutputFile() + ".new");

		b2msIn.getParams().setInputFilename(newFile.getAbsolutePath());

		b2msIn.getParams().setExcelEncoding(params.getEncoding());
		b2msIn.getParams().setOutputFilename(outXlsxFile.getAbsolutePath());

		b2msIn.getParams().setFontsize(params.getFontSize());
		if (params.isLandscape())
			b2msIn.getParams().setOrientation("L");
		else
			b2msIn.getParams().setOrientation("P");

		b2msIn.getParams().setInputPath(getWorkingPath());
		
		b2msIn.getParams().setTemplateFilePath(params.getExcel().getTemplateFilePath());
		b2msIn.getParams().setTemplateSheet(params.getExcel().getTemplateSheet());
		b2msIn.getParams().setKeepSheet(params.getExcel().isKeepSheet());
		b2msIn.getParams().setTableAction(params.getExcel().getTableAction());
		b2msIn.getParams().setTableName(params.getExcel().getTableName());
		b2msIn.getParams().setFontType(params.getFontName());

		b2msIn.saveXml(B2msXMLFile.getAbsolutePath());
	}

	/**
	 * Runs B2msMain in a child JVM with the b2ms XML path as its only argument. The log files go
	 * to a folder taken from params, while the XML is looked up under the working path field.
	 */
	public String runB2msJVM(GenParams params) throws Exception {
		String workingPath = params.getWorkingDir();
		// Only an empty working dir falls back to the folder of the input text file; a null one
		// stays null, and the log file names then resolve against the current directory.
		if (workingPath != null && workingPath.isEmpty()) {
			File file = new File(params.getInputTxtFile());
			workingPath = file.getParent();
		}

		genlogger.info("Running B2ms in a separate JVM");

		File B2msXMLFile = new File(getWorkingPath(), "b2ms" + params.getStrSuffix() + ".xml");

		File errFile = new File(workingPath, "b2ms.err");

		File stderr = new File(workingPath, "b2ms_stderr" + params.getStrSuffix() + ".log");
		File stdout = new File(workingPath, "b2ms_stdout" + params.getStrSuffix() + ".log");

		try {

			List<String> binParams = new ArrayList<String>();
			// Uses the java launcher of the running JVM, so the child runs on the same Java
			// installation.
			if (!OSValidator.isWindows())
				binParams.add(FileHelper.combine(System.getProperty("java.home"), "bin/java"));
			else
				binParams.add(FileHelper.combine(System.getProperty("java.home"), "bin\\java.exe"));
			
			// Without a heap setting the child takes the JVM's default.
			int xmx = SettingProperty.getSettingsInteger("B2MSExtXmx", 0);
			// The setting is in megabytes: 2048 adds -Xmx2048m, while 0 or a negative value adds
			// nothing.
			if (xmx > 0)
				binParams.add("-Xmx" + xmx + "m");
			binParams.add("-cp");
			if (!AppConfig.isProd) {
				// Outside production: jar from the module's lib folder
				binParams.add(
						FileHelper.combine(FileHelper.getNOMSHomeDir(), "modules\\coreheaders\\lib\\b2ms-2.0.jar")
						+";" + 
						FileHelper.combine(FileHelper.combine(FileHelper.getNOMSHomeDir(), "b2ms_lib"), "*")
				);
			} else {
				// Production classpath is the b2ms jar plus every jar in the lib folder, joined
				// with the platform path separator.
				String libFolder = FileHelper.combine(FileHelper.getNOMSHomeDir(), "lib");
				binParams.add(FileHelper.combine(libFolder, B2MS) + File.pathSeparator + FileHelper.combine(libFolder, "*"));
			}
			binParams.add("com.draradex.b2ms.main.B2msMain");
			binParams.add(B2msXMLFile.getAbsolutePath());

			genlogger.info("Params : " + binParams.toString());

			ProcessBuilder pb = new ProcessBuilder(binParams);

			// The child starts in the folder that holds the b2ms XML file.
			pb.directory(B2msXMLFile.getParentFile());
			pb.redirectOutput(stderr);
			pb.redirectError(stdout);
			Process proc = pb.start();

			// The wait is in minutes. On timeout the child is destroyed and the exception is
			// logged below and rethrown.
			if (!proc.waitFor(params.getTimeout(), TimeUnit.MINUTES)) {
				proc.destroy();
				throw new Exception("Error: b2ms timeout");
			}

			// A zero exit returns an empty string. A non-zero exit returns the text read from the
			// file the error stream was redirected to, but also returns empty when that text is
			// empty, so callers then see success.
			int exitVal = proc.exitValue();
			genlogger.info("Process exitValue: " + exitVal);
			if (exitVal != 0) {
				String errmsg = GenFileHelper.readStdErr(stdout.getAbsolutePath());
				if (!errmsg.isEmpty())
					return errmsg;
			}
		} catch (Exception e) {
			// Logs message and trace, then rethrows the same exception, so timeouts and launch
			// failures reach runB2ms.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			genlogger.error("Error in B2ms. Message " + e.getMessage());
			genlogger.error(errors.toString());
			throw e;
		}
		genlogger.debug("rb2p - after run");
		return "";
	}

	/**
	 * Returns an empty string on success or when the mode matches no branch, and the child's error
	 * text in external Excel mode; any failure is logged and rethrown.
	 */
	public String runB2ms(GenParams params) throws Docx4JException, Exception {

		genlogger = params.getGenLogger();
		genlogger.debug("B2ms Update: 14/01/2022 - 12:14");
		setWorkingPath(params.getWorkingDir());
		com.draradex.b2ms.word.WordSet wordSet;

		try {

			if (params.getGenMode().equals("Excel") || params.getGenMode().equals("BuilderExcel")
					|| params.getGenMode().equals("ExcelAsis")) {
				
				genlogger.info("Converting to Excel");

				// BuilderExcel skips these two steps, so b2ms<suffix>.xml must already exist in
				// the working path for either converter mode.
				if (params.getGenMode().equals("Excel") || params.getGenMode().equals("ExcelAsis")) {
					fixAndReadConvXML(params);
					makeB2msXML(params);
				}

				// NEW DB CODE
				if (params.getB2wObj() != null && params.getB2wObj().getTabSettings() != null && params.getB2wObj().getTabSettings().hasExtras()) {
					// Elapsed time is logged in milliseconds: 2,500,000,000 ns divided by
					// 1,000,000 logs 2500.
					long startTime = System.nanoTime();

					ExtraDataDoc edd = new ExtraDataDoc();
					edd.execute(params);

					long endTime = System.nanoTime();
					genlogger.info("TIME FOR the NEW DB CODE: " + ((endTime - startTime) / 1000000L));
				}

				String b2msmode = SettingProperty.getSettingsString("B2MSMode");
				// Only the exact value external starts the separate JVM; a missing or other value
				// runs the converter in this process.
				if (b2msmode != null && b2msmode.equals("external")) {
					String errb2ms = runB2msJVM(params);
					if (!errb2ms.isEmpty()) {
						genlogger.error("b2ms Error: " + errb2ms);
						return errb2ms;
					}
				} else {
					// Library mode for b2ms.Jar
					b2msIn = new B2msInput(
							new File(getWorkingPath(), "b2ms" + params.getStrSuffix() + ".xml").getAbsolutePath());
					genlogger.info("b2mE before eSet");
					ExcelSet excelSet = new ExcelSet();

					genlogger.info("b2mE after eSet ");
					// Converts in this thread using the input reloaded from the saved b2ms XML,
					// the same file the external mode passes to the child.
					excelSet.NewImportFile(b2msIn, null);

					genlogger.info("b2mE end");
				}
			}

			if (params.getGenMode().equals("RTF") || params.getGenMode().equals("PlainText")) {
				// Word modes start from an empty B2msInput, so nothing from an earlier Excel run
				// carries over.
				b2msIn = new B2msInput();
				prepareWordParams(params);

				if (params.getGenMode().equals("RTF")) {
					genlogger.info("Converting to RTF");
					wordSet = new WordSet();
					wordSet.makeRTF(b2msIn, null);
				}
				if (params.getGenMode().equals("PlainText")) {
					genlogger.info("Converting to Word Plain Text");
					
					Docx4j2MS wordSet1 = new Docx4j2MS();
					wordSet1.createWordDoc(b2msIn, null);
				}
			}
		} catch (Exception e) {
			genlogger.error("Error in b2ms. Message " + e.getMessage(), e);
			throw e;
		}

		return "";
	}

	/**
	 * Sets format and files by mode (RTF input to .rtf output, plain text input to .docx output),
	 * then page, margins, header and footer logos, orientation and paper size, and saves them as
	 * b2ms<output>.xml, named from the output file rather than the suffix. Both logo objects must
	 * be non-null.
	 */
	private void prepareWordParams(GenParams params)
			throws JAXBException, IOException, jakarta.xml.bind.JAXBException {
		File outRTFFile = new File(getWorkingPath(), params.getOutputFile() + ".rtf");
		File outDocxFile = new File(getWorkingPath(), params.getOutputFile() + ".docx");
		File outXMLFile = new File(getWorkingPath(), "b2ms" + params.getOutputFile() + ".xml");

		int xpos = 0;
		genlogger.debug("b2Word p1.");

		b2msIn.getParams().setPageLength(params.getPageLength());
		if (params.getGenMode().equals("RTF")) {
			genlogger.debug("b2Word p1.5 RTF.");
			b2msIn.getParams().setFormat("RTF");
			b2msIn.getParams().setInputFilename(params.getInputRtfFile());
			b2msIn.getParams().setOutputFilename(outRTFFile.getAbsolutePath());
		} else {
			genlogger.debug("b2Word p1.5 Plain Text");
			b2msIn.getParams().setFormat("PlainText");
			b2msIn.getParams().setInputFilename(params.getInputTxtFile());
			b2msIn.getParams().setOutputFilename(outDocxFile.getAbsolutePath());
		}

		b2msIn.getParams().setExcelEncoding(params.getEncoding());

		b2msIn.getParams().setFontsize(params.getFontSize());
		b2msIn.getParams().setLeftMargin(params.getLeftMargin());
		b2msIn.getParams().setTopMargin(params.getTopMargin());

		genlogger.debug("b2Word p2.");

		b2msIn.getParams().setHeadLogo(params.getHeaderLogo().getPath());
		b2msIn.getParams().setHeadScale(params.getHeaderLogo().getScale());
		b2msIn.getParams().setHeadJust(params.getHeaderLogo().getJust());
		b2msIn.getParams().setHeadDist(params.getHeaderLogo().getDist());
		b2msIn.getParams().setHeadHeight(params.getHeaderLogo().getySize());
		b2msIn.getParams().setHeadWidth(params.getHeaderLogo().getxSize());

		genlogger.debug("b2Word p3.");
		b2msIn.getParams().setFootLogo(params.getFooterLogo().getPath());
		b2msIn.getParams().setFootScale(params.getFooterLogo().getScale());
		b2msIn.getParams().setFootJust(params.getFooterLogo().getJust());
		b2msIn.getParams().setFootDist(params.getFooterLogo().getDist());
		b2msIn.getParams().setFootHeight(params.getFooterLogo().getySize());
		b2msIn.getParams().setFootWidth(params.getFooterLogo().getxSize());

		genlogger.debug("b2Word p4.");
		if (params.isLandscape())
			b2msIn.getParams().setOrientation("L");
		else
			b2msIn.getParams().setOrientation("P");

		String paperType = params.getPaperType();
		
		// Listed names become width x height strings, which are split at the first x: A4 becomes
		// 595x842, giving width 595 and height 842. A custom value such as 600x900 passes through
		// unchanged; parts that are not integers make parseInt throw.
		if (paperType != null && !paperType.isEmpty()) {
			if (paperType.equals("A4"))
				paperType = "595x842";
			if (paperType.equals("Leter"))
				paperType = "612x792";
			if (paperType.equals("Legal"))
				paperType = "612x1008";
			xpos = paperType.indexOf("x");
			// An xpos of 0 or -1, as in x842 or an unlisted name, leaves the paper size unset and
			// only logs.
			if (xpos > 0) {
				int paperX = Integer.parseInt(paperType.substring(0, xpos));
				int paperY = Integer.parseInt(paperType.substring(xpos + 1));
				b2msIn.getParams().setPaperTypeHeight(paperY);
				b2msIn.getParams().setPaperTypeWidth(paperX);
			} else {
				genlogger.info("b2Word PaperTpye does not include 'x'.");
			}
		} else {
			genlogger.info("b2Word PaperTpye is empty.");
		}

		b2msIn.getParams().setInputPath(getWorkingPath());
		b2msIn.saveXml(outXMLFile.getAbsolutePath());
	}

	/**
	 * Returns the shared input, which is null before any preparing step or setter has run.
	 */
	public B2msInput getExcelIn() {
		return b2msIn;
	}

	public void setExcelIn(B2msInput excelIn) {
		this.b2msIn = excelIn;
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}
}
