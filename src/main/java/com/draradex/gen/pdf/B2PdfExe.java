/*
 * Runs the second PDF phase by launching the b2pdf executable on the <outputFile>.cfg file in the
 * working directory. The command gets a quit-mark file, an error file and optional font,
 * permission and password flags. The process may run for the configured timeout in minutes and is
 * destroyed if it overruns. Any failure while starting or waiting is logged, not thrown. The
 * result is whatever GenFileHelper.readErr returns for the error file, so callers learn of
 * problems from that value.
 */
package com.draradex.gen.pdf;

import com.draradex.gen.GenParams;
import com.draradex.gen.conv.GenFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import models.system.SettingProperty;

import org.slf4j.Logger;

public class B2PdfExe {

	public 	Logger 	genlogger		= null;
	
	public String runB2pdf(GenParams genparams) throws InterruptedException, IOException {
		// The logger is reassigned on every call, so the field always holds the logger of the
		// latest run.
		genlogger		= genparams.getGenLogger();

		File inputFile;
		if (genparams.getGenMode().equals("PlainPDF")){
			inputFile = new File(genparams.getInputTxtFile());
		}else{
			inputFile = new File(genparams.getInputBpfFile());
		}
		String workingPath	= genparams.getWorkingDir();
		// Only an empty string falls back to the input file's folder. A null working dir is kept,
		// and File then resolves the three names against the process's current directory.
		if (workingPath!=null && workingPath.isEmpty()){
			workingPath = inputFile.getParent();
		}

		this.genlogger.debug("Running PDF phase 2");
		
		File errFile= new File(workingPath, "b2pdf" + genparams.getStrSuffix() + ".err");
		// Built from the same working dir and output name as the Output entry that Bpf2PdfExe
		// writes into its list, so this is the file phase 1 produces.
		File b2wPath= new File(workingPath, genparams.getOutputFile() + ".cfg");
		File doneFile=new File(workingPath, "b2pdf" + genparams.getStrSuffix() + ".done");
		
		try {
			List<String> binParams = new ArrayList<>();
			binParams.add(genparams.getB2pdfExePath());
			binParams.add(b2wPath.getAbsolutePath());
			binParams.add("-quitmark");
			binParams.add(doneFile.getAbsolutePath());
			binParams.add("-errors");
			binParams.add(errFile.getAbsolutePath());
			
			// Full-font embedding is a global setting, not a per-job parameter.
			boolean fullFontFlag = SettingProperty.getSettingsBoolean("IncludeFullFontInPDF");
			if (fullFontFlag){
				binParams.add("-ff");
			}
			
			if (!genparams.getPdf().isAllowCopy()){
				binParams.add("-no-copy");
			}
			
			if (!genparams.getPdf().isAllowEdit()){
				binParams.add("-no-edit");
			}
			
			if (!genparams.getPdf().isAllowPrint()){
				binParams.add("-no-print");
			}

			// A password made only of whitespace adds no -pass flag. Otherwise the untrimmed value
			// is passed.
			if (genparams.getPdf().getPassword()!=null && genparams.getPdf().getPassword().trim().length()>0 ){
				binParams.add("-pass");
				binParams.add(genparams.getPdf().getPassword());
			}

			// Mask the PDF password before logging the command line
			List<String> logParams = new ArrayList<>(binParams);
			int passIdx = logParams.indexOf("-pass");
			if (passIdx >= 0 && passIdx + 1 < logParams.size()){
				logParams.set(passIdx + 1, "****");
			}
			this.genlogger.info("Params : " + logParams.toString());
			ProcessBuilder pb = new ProcessBuilder(binParams);
			pb.directory(b2wPath.getParentFile()); 
			Process proc = pb.start();

			if (!proc.waitFor(genparams.getTimeout(), TimeUnit.MINUTES)) {
				proc.destroy();
				throw new Exception("Error: b2pdf timeout");
			}
			// The exit code is only logged and never decides the result; success is judged from
			// the err file.
			int exitVal = proc.exitValue();
			this.genlogger.info("Process exitValue: " + exitVal);
			
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
			this.genlogger.error("Error in b2pdf. Message "
					+ e.getMessage());
			this.genlogger.error(errors.toString());
		}
		
		this.genlogger.debug("rb2p - after run");
		return GenFileHelper.readErr(errFile.getAbsolutePath());
	}

}
