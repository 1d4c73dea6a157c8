/*
 * Copies a configuration file line by line into a new "<outputFile>.cfg" file and inserts
 * signature-image blocks just before each page marker line, then hands the parameters to
 * B2PdfExe.runB2pdf. The constructor stores the original file name and the logger, and addSign
 * reads both. The original file name is resolved against the working directory. While the file is
 * read, a paper marker line sets the page size and the signature position, so it has to come
 * before the page markers for the inserted blocks to use those values. A non-empty error string
 * from the external run becomes a NomsException.
 */
package com.draradex.gen.pdf;

import com.draradex.core.exceptions.NomsException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.slf4j.Logger;

public class CfgEditor  {

    /**
     * Name of the original configuration file, relative to the working directory given in the
     * parameters.
     */
    String origCfgFile;
    /**
     * Also passed to the parameters through setGenLogger, so the external run logs through the
     * same logger.
     */
    Logger logger;

    public CfgEditor(String cfgName, Logger logger) {
        this.setLogger(logger);
        this.setOrigCfgFile(cfgName);
    }

    /**
     * Writes the new cfg in the parameters' encoding and throws on a read, write, parse or signing
     * failure.
     */
    public void addSign(GenParams params) throws Exception {
        FileReader origCfgfr = null;
        BufferedReader origCfgbr = null;
        String sCurrLine;
        int pageWidth=0;
        int pageHeight=0;
        double signX=0;
        double signY=0;
        PrintWriter newCfgfw = null;

        try {

            // The new file is opened before the original, so a missing original still leaves an
            // empty output file behind. An unknown charset name throws an IOException subtype,
            // which the catch below rethrows.
            newCfgfw = new PrintWriter(FileHelper.combine(params.getWorkingDir(),params.getOutputFile()+".cfg"), params.getEncoding());
            this.getLogger().debug("New cfg - "+FileHelper.combine(params.getWorkingDir(),params.getOutputFile()+".cfg"));
            this.getLogger().debug("Orig cfg - "+this.getOrigCfgFile());

            File fileDir = new File(FileHelper.combine(params.getWorkingDir(),this.getOrigCfgFile()));
            FileInputStream fileInSt = new FileInputStream(fileDir);

            // The original is decoded with the same encoding the new file is written with, so
            // characters pass through unchanged.
            InputStreamReader inSt =  new InputStreamReader(fileInSt,params.getEncoding());

            origCfgbr = new BufferedReader(inSt);

            //Read Orig cfg
            while ((sCurrLine = origCfgbr.readLine()) != null) {

                // Pick up the page Parms
                if (sCurrLine.contains("#!paper#")) {
                    // Named sizes map to fixed width and height pairs of 594 x 842 or 612 x 792.
                    // Any other paper value is parsed from the line itself.
                    if (sCurrLine.contains("") || sCurrLine.contains("")) {
                        pageWidth = 594;
                        pageHeight = 842;
                    } else if (sCurrLine.contains("letter") || sCurrLine.contains("")) {
                        pageWidth = 612;
                        pageHeight = 792;
                    } else {// size read from the paper line itself
                        // Offset 8 is the length of the opening "#!paper#" marker, so the width is
                        // read from just after it when the line starts with that marker. A
                        // NumberFormatException from either parse is not caught here and ends
                        // addSign.
                        pageWidth = Integer.parseInt(sCurrLine.substring(8, sCurrLine.indexOf("")));
                        pageHeight = Integer.parseInt(sCurrLine.substring(sCurrLine.indexOf("") + 1, sCurrLine.indexOf("#!/paper#")));
                    }

                    // The position is taken again on every paper line, so the page blocks use
                    // whatever the latest paper line set, or 0,0 if no paper line came first.
                    signX = params.getSignature().getPosX();
                    signY = params.getSignature().getPosY();

                    // No explicit position: place the signature near the bottom of the page
                    if ((signX == 0) && (signY == 0)) {
                        if (params.getSignature().getJust().equalsIgnoreCase("")) {
                            // Worked example: with a page width of 612, a signature width of 200
                            // and a scale of 50, this gives 612 - 20 - 100 = 492, which keeps the
                            // scaled image 20 units in from the right edge. The other branch uses
                            // a fixed margin of 18.
                            signX = pageWidth - 20 - (params.getSignature().getxSize() * params.getSignature().getScale()) / 100;
                        } else {
                            signX = 18;
                        }
                        signY = 45;
                    }
                }

                if (sCurrLine.contains("#!page#")) {
                    // The scale is a percentage; dividing it by 100 gives the factor written into
                    // the impose matrix.
                    double dscale = params.getSignature().getScale() / 100;

                    //Add Page 1 Sign Block
                    if ((params.getSignOcc() != null && (params.getSignOcc().equals("all")))) {
                        //Write the scale info
                        newCfgfw.write("#!bgdesign-1#\n");
                        // A scale of 0 means the image is placed at the position with the
                        // configured border width and height. Otherwise a matrix of the factor,
                        // two zeros, the factor, x and y is written, which scales both axes
                        // equally and moves the image to the position.
                        if (params.getSignature().getScale() == 0) { //Set size here
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + signX + " " + signY + " " + params.getSignBorderWidth() + " " + params.getSignBorderHeight() + "#!/impose#\n");
                        } else { //Scales the Image
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + dscale + " 0 0 " + dscale + " " + signX + " " + signY + "#!/impose#\n");

                        }
                        newCfgfw.write("#!/bgdesign-1#\n");

                        //Add ALL Page Sign Block
                        newCfgfw.write("#!bgdesign#\n");
                        // When the occurrence is "all", the same impose line is written under both
                        // the first-page tag and the general design tag.
                        if (params.getSignature().getScale() == 0) {
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + signX + " " + signY + " " + params.getSignBorderWidth() + " " + params.getSignBorderHeight() + "#!/impose#\n");
                        } else { //Scales the Image
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + dscale + " 0 0 " + dscale + " " + signX + " " + signY + "#!/impose#\n");
                        }

                        newCfgfw.write("#!/bgdesign#\n");
                    }

                    //Add first & last page BG blocks
                    if (params.getPageNum() > 1) { //Add last page background block
                        // The last-page block depends only on the page count, not on the
                        // occurrence setting, so every document of more than one page gets it. The
                        // "last" branch is therefore reached only for single-page documents, and
                        // it writes the first-page tag, since that single page is also the last.
                        newCfgfw.write("#!bgdesign-last#\n");
                        if (params.getSignature().getScale() == 0) { //Set size here
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + signX + " " + signY + " " + params.getSignBorderWidth() + " " + params.getSignBorderHeight() + "#!/impose#\n");
                        } else { //Scales the Image
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + dscale + " 0 0 " + dscale + " " + signX + " " + signY + "#!/impose#\n");
                        }
                        newCfgfw.write("#!/bgdesign-last#\n");
                    } else if (params.getSignOcc() != null && (params.getSignOcc().equals("last"))) {
                        //Write the scale info
                        newCfgfw.write("#!bgdesign-1#\n");
                        if (params.getSignature().getScale() == 0) { //Set size here
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + signX + " " + signY + " " + params.getSignBorderWidth() + " " + params.getSignBorderHeight() + "#!/impose#\n");
                        } else { //Scales the Image
                            newCfgfw.write("#!impose#" + params.getSignature().getPath() + ";" + dscale + " 0 0 " + dscale + " " + signX + " " + signY + "#!/impose#\n");
                        }
                        newCfgfw.write("#!/bgdesign-1#\n");
                    }
                }
                // The original line is written after any inserted blocks, so the blocks land
                // directly before each page marker, and paper lines are copied unchanged.
                newCfgfw.write(sCurrLine + "\n");
            }
            //Finalize newCfgfw
            newCfgfw.close();

            // The new cfg is closed before this call so its content is on disk before the external
            // run reads it. The run takes its logger from the parameters, so the logger is set
            // just before the call.
            params.setGenLogger(this.getLogger());
            B2PdfExe runb2pdf = new B2PdfExe();
            String errStr =runb2pdf.runB2pdf(params);
            // An empty string means success.
            if (!errStr.isEmpty()) {
                throw new NomsException("Error while signing - "+errStr);
            }



        } catch (IOException e) {
            // IO failures are printed and rethrown unchanged. Other exceptions skip this block,
            // but the finally block still runs.
            e.printStackTrace();
            throw e;
        } finally { // always close the file
            try {
                // Closing the BufferedReader also closes the InputStreamReader and FileInputStream
                // it wraps.
                if (origCfgbr != null) origCfgbr.close();
                if (origCfgfr != null) origCfgfr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    public String getOrigCfgFile() {
        return origCfgFile;
    }

    public void setOrigCfgFile(String cfgFile) {
        this.origCfgFile = cfgFile;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
