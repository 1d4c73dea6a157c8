/*
 * Runs one generation from the command line: main builds a GenParams filled with fixed demo values
 * from stubs directories relative to the current directory, then hands it to
 * GenerateFile.createFile. Any Exception thrown during generation is written through GenLog at
 * INFO level instead of being rethrown.
 */
package com.draradex.gen;

import com.draradex.gen.conv.GenLog;
import com.draradex.gen.conv.GenerateFile;

import java.io.File;
import java.util.Arrays;

import org.slf4j.LoggerFactory;

/**
 * Run the generator module without web.
 */
public class GenLocTestRun {

	private GenParams params;

	public GenLocTestRun() {}

	public static void main(final String[] args) throws Throwable {


		GenLocTestRun testrun = new GenLocTestRun();
		// fillGenParams must run before getParams, because params stays null until then and the
		// next line would throw.
		testrun.fillGenParams();
		File file = new File(testrun.getParams().getInputTxtFile());
		// The input path was made absolute in fillGenParams, so getParent returns its directory
		// rather than null.
		String path = file.getParent();

		new File(path, "gen.err");

		try {

			//Create genFile instance
			GenerateFile genFile = new GenerateFile(LoggerFactory.getLogger(GenLocTestRun.class));
			//Start the generate command
			genFile.createFile(testrun.params);

		} catch (Exception ex) {
			// Errors that are not Exceptions bypass this block and leave main through its throws
			// clause.
			GenLog.myLog(GenLog.INFO, "Error..");
			GenLog.myLog(GenLog.INFO, "Creating the file..");
			GenLog.myLog(GenLog.INFO, ex.getMessage());
			GenLog.myLog(GenLog.INFO, "----------------");
			GenLog.myLog(GenLog.INFO, Arrays.toString(ex.getStackTrace()));
		}
	}

	private void fillGenParams() {
		params = new GenParams();
		// PlainPDF mode makes GenParams.validate demand b2pdf and bpf2pdf executable paths; they
		// are set at the end of this method.
		params.setGenMode(Defines.ModePlainPDF);
		//input file path
		params.setInputTxtFile(new File("stubs/gendemo/b2winx.bpf").getAbsolutePath());
		params.setWorkingDir(new File("stubs/gendemo").getAbsolutePath());
		//output file name
		params.setOutputFile("456");
		params.setPageLength(66);
		params.setPaperType("A4");
		//input encoding
		params.setEncoding("ISO-8859-15");
		//B2W file path, optional
		params.setB2wFile(new File("stubs/gendemo/ireport.b2w").getAbsolutePath());
		//header logo
		params.getHeaderLogo().setDist(10);
		params.getHeaderLogo().setJust("l");
		params.getHeaderLogo().setPath(new File("stubs/gendemo/sample_logo-new.jpg").getAbsolutePath());
		params.getHeaderLogo().setScale(0.08);
		//total page number
		params.setPageNum(1);
		
		
		params.setLeftMargin(10);
		params.setTopMargin(60);


		//horizontal and vertical PDF scaling

		params.getPdf().setHorizontalScale(0.8);
		params.getPdf().setVerticalScale(0.8);
		//pdf line spacing
		params.getPdf().setLineSpacing(1.0);
		//set password
		params.getPdf().setPassword("changeme");
		//font size
		params.setFontSize(10);
		//executable paths
		params.setB2pdfExePath(new File("stubs/applic/bin/b2pdf").getAbsolutePath());
		params.setBpf2pdfExePath(new File("stubs/applic/bin/bpf2pdf").getAbsolutePath());
		params.setConvExePath(new File("stubs/applic/bin/conv").getAbsolutePath());
		params.setB2xmlExePath(new File("stubs/applic/bin/b2xml").getAbsolutePath());
	}

	public GenParams getParams() {
		return params;
	}

	public void setParams(GenParams params) {
		this.params = params;
	}

}
