/*
 * Builds an XML preview of the wizard's current design. It stamps the WizardInput with a
 * millisecond time suffix and exports the wizard's B2W definition to a suffixed JSON file,
 * recording that path on the input. It then copies paths, page layout, the empty-line count and
 * the number separators into a GenParams and passes it to GenerateFile. A non-empty error string
 * from createFile becomes an exception; otherwise the caller gets the path of review.xml in the
 * working directory.
 */
package com.draradex.gen.wizard.models.engine;

import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.GenerateFile;

import java.io.File;
import java.util.Date;

import models.wizard.WizardInput;

public class XMLPreview {

    public static File generatePreview(WizardInput wizInput) throws Exception {
        GenParams engineParams = new GenParams();

        wizInput.logger().info("Generating XML Preview.");
        // The suffix is stored on wizInput and copied into the params, so the JSON file and the
        // conv XML from one call share it, while calls made in different milliseconds get
        // different names.
        wizInput.setStrSuffix(String.valueOf(new Date().getTime()));
        File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");
        wizInput.setB2wFile(jsonFile.getAbsolutePath());
        wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());
        String errStr = "";

        engineParams.setGenLogger(wizInput.logger());
        engineParams.setInputTxtFile(wizInput.getInputFile().getFileFullPath());
        engineParams.setWorkingDir(wizInput.getWorkingDir());
        engineParams.setStrSuffix(wizInput.getStrSuffix());
        // The output base name carries no suffix, so every preview uses the same review name, and
        // the returned path is rebuilt from this value.
        engineParams.setOutputFile("review");
        engineParams.setConvBlocksB2WSyntax("xml");
        engineParams.setXmlOutput("conv" + engineParams.getStrSuffix() + ".xml");
        engineParams.setB2wFile(wizInput.getB2wFile());
        engineParams.setPageLength(wizInput.getPageLength());
        engineParams.setLinesInResult("ALL");
        engineParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        engineParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());
        engineParams.setB2wObj(wizInput.getWizB2W());
        engineParams.setInputThousandSep(wizInput.getData().getThouSepInput());
        engineParams.setInputDecimalSep(wizInput.getData().getDecimalSepInput());
        wizInput.logger().info("Num of pages: " + wizInput.getNumOfPages());
        engineParams.setPageNum(wizInput.getNumOfPages());
        engineParams.setGenMode("WIZARD_DESIGNED_XML");

        if (wizInput.getEncoding() != null) {
            engineParams.setEncoding(wizInput.getEncoding());
        } else {
            engineParams.setEncoding("");
        }

        GenerateFile gf = new GenerateFile(wizInput.logger());
        errStr = gf.createFile(engineParams);

        // createFile reports failure by returning a message; only an empty string means success.
        if (!errStr.isEmpty()) {
            throw new Exception("Error in XML Preview: " + errStr);
        }

        return new File(wizInput.getWorkingDir(), engineParams.getOutputFile() + ".xml");
    }

}
