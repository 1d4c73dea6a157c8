/*
 * Builds an XML output from a blocks description file. prepareForXSD loads "blocks<suffix>.b2w"
 * from the working directory into a ConvOutputB2W, fills it from the parameters and exports it as
 * "<outputFile>.xml". When the schema file name in the settings is "fatturapa_v1.1",
 * generateXMLfromXSD then passes the filled object, the same XML path and the per-family maximum
 * sequences to ITElectronicInvoice11.fillXSD. The logger lives in a static field that
 * prepareForXSD sets, so printMaptoLog needs that call to have run first.
 */
package com.draradex.gen.web;

import com.draradex.gen.GenParams;
import com.draradex.gen.models.ConvOutputB2W;
import com.draradex.gen.xsd.ITElectronicInvoice11;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

public class XSD2XML {

    /**
     * Static, so every instance shares it and each prepareForXSD call replaces it.
     */
    public static Logger genLogger = null;

    private ConvOutputB2W prepareForXSD(GenParams params) throws Exception {

        genLogger = params.getGenLogger();

        // Replaced by the instance that loadFromXML returns.
        ConvOutputB2W cob = new ConvOutputB2W();

        File xmlOut = new File(params.getWorkingDir(), "" + params.getOutputFile() + ".xml");
        File blocksB2wFile = new File(params.getWorkingDir(), "blocks"+params.getStrSuffix()+".b2w");

        //Load the Blocks File
        genLogger.info("XSD2XML - Loading blocks.b2w: "+ blocksB2wFile.getAbsolutePath());

        cob = ConvOutputB2W.loadFromXML(blocksB2wFile);

        genLogger.info("XSD2XML - Filling the data");

        cob.readAndFillAllConvBlocks(params);

        genLogger.info("");
        cob.exportXML(xmlOut.getAbsolutePath());

        return cob;

    }


    public String generateXMLfromXSD(GenParams params) throws Exception {


        ConvOutputB2W cob = prepareForXSD(params);

        File xmlOut = new File(params.getWorkingDir(), params.getOutputFile() + ".xml");

        //Get max family sequence
        Map<String, Integer> maxFamSeq = cob.getPatternFamilyMaxSeq();

        //Get the XSD file name from b2w -> GenParams -> b2W
        genLogger.info("Schema Filename: " + params.getB2wObj().getXmlSettings().getSchema().getFileName());

        // Any other schema name leaves the exported file as prepareForXSD wrote it, and the method
        // still returns an empty string.
        if (params.getB2wObj().getXmlSettings().getSchema().getFileName().equals("fatturapa_v1.1")) {

            ITElectronicInvoice11 itElectronicInvoice11 = new ITElectronicInvoice11();

            itElectronicInvoice11.fillXSD(cob, params, xmlOut.getAbsolutePath(), maxFamSeq);

        }

        return "";
    }


    /**
     * Logs each entry and then removes it through the iterator, so the map passed in is empty
     * afterwards. A map that does not support removal throws UnsupportedOperationException.
     */
    private static void printMaptoLog(Map mp) {
        Iterator it = mp.entrySet().iterator();

        genLogger.info("********");
        genLogger.info("THE MAP:");
        genLogger.info("********");

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            genLogger.info(pair.getKey() + " = " + pair.getValue());
            it.remove();
        }
    }


}
