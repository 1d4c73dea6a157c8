/*
 * Runs an external XML conversion program whose path comes from the parameters. The program gets a
 * ".new" parameter file and an ".xml" output path in the working directory, an XSL argument that
 * is "NONE" on both branches, and the encoding. runb2XML takes the logger from the parameters at
 * its start and keeps it in a public field. The process output is discarded, and the process gets
 * the configured number of minutes. Its exit value is only logged, and an empty string is returned
 * when it ends in time.
 */
package com.draradex.gen.web;

import com.draradex.gen.GenParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class XMLExe {


    public Logger genlogger = null;

    /**
     * The xsl flag chooses whether createXSLFile is consulted. A timeout or a failed start is
     * logged with its stack trace and then rethrown.
     */
    public String runb2XML(GenParams params, boolean xsl) throws Exception {

        genlogger = params.getGenLogger();
        genlogger.info("Running XML conversion");

        File file = new File(params.getInputTxtFile());
        String workingPath = params.getWorkingDir();

        // An empty, non-null working directory falls back to the input file's folder. A null one
        // stays null, and new File(null, name) then resolves the name against the current
        // directory.
        if (workingPath != null && workingPath.isEmpty()) {
            workingPath = file.getParent();
        }

        // Parameter file handed to the program; its folder is also used as the process working
        // directory.
        File newConvParamFile = new File(workingPath, params.getOutputFile() + ".new");

        readConvXML();

        File XmlFile = new File(workingPath, params.getOutputFile() + ".xml");

        String xslFile;

        if (xsl) {
            xslFile = createXSLFile(params);
        } else {
            xslFile = "NONE";
        }

        try {
            List<String> binParams = Arrays.asList(
                    params.getB2xmlExePath(),
                    newConvParamFile.getAbsolutePath(),
                    XmlFile.getAbsolutePath(),
                    xslFile,
                    params.getEncoding()
            );
            genlogger.info("Params : " + binParams.toString());
            ProcessBuilder pb = new ProcessBuilder(binParams);

            pb.directory(newConvParamFile.getParentFile());
            // With the error stream merged into the discarded output, neither stream can fill a
            // pipe and stall the process, but none of the program's messages reach the log.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true);

            Process proc = pb.start();

            // Wait for the application to terminate
            if (!proc.waitFor(params.getTimeout(), TimeUnit.MINUTES)) {
                // destroy() asks the process to stop without waiting for it. The Exception thrown
                // here is caught below, logged and rethrown.
                proc.destroy();
                throw new Exception("Error: b2xml timeout");
            }

            // A non-zero exit value is not treated as a failure.
            int exitVal = proc.exitValue();

            genlogger.info("Process exitValue: " + exitVal);

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            genlogger.error("Error in b2xml. Message " + e.getMessage());
            genlogger.error(errors.toString());
            throw e;
        }

        return "";

    }


    /**
     * Returns "NONE" in every case; readHeaders is reached only when the header count is above
     * zero.
     */
    private String createXSLFile(GenParams params) throws IOException {
        String[] headers = null;

        int numofLinesInHeader = 0;

        if (numofLinesInHeader > 0) {
            headers = readHeaders(1, "", "");
        }
        return "NONE";
    }


    /**
     * Returns an array of cols entries in which only index 0 is filled, from the first line. Later
     * lines are read and counted but not stored. An empty encoding falls back to FileReader and
     * the platform default charset.
     */
    private String[] readHeaders(int cols, String headerFile, String encoding) throws IOException {
        String[] headers = new String[cols];
        int lineNum = 0;
        BufferedReader br;
        if (!encoding.isEmpty()) {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(headerFile), encoding));
        } else {
            br = new BufferedReader(new FileReader(headerFile));
        }
        String currRow;
        while ((currRow = br.readLine()) != null) {
            if (lineNum == 0) {
                headers[lineNum] = cleanTitle4XML(currRow);
            }

            lineNum += 1;
        }
        br.close();
        return headers;
    }


    private String cleanTitle4XML(String strDesc) {
        String xml10pattern = "";

        String xml11pattern = "";
        strDesc = strDesc.replaceAll(xml10pattern, "_");
        return strDesc;
    }

    private void readConvXML() {
    }
}
