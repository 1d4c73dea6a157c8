/*
 * Builds an Italian FatturaPA electronic invoice from conv output with the fatturapa v1 JAXB types
 * and writes it as XML. fillXSD sets the shared logger and number separators on XSDHelper, fills
 * one header and one body through XSDHelper.setMainNode, dumps the tree to JSON next to the XML
 * path, and then marshals it. The invoice tree is an instance field, so a second fillXSD call on
 * the same object replaces the header but adds a second body.
 */
package com.draradex.gen.xsd;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.AppConfig;
import com.draradex.gen.GenParams;
import com.draradex.gen.models.ConvOutputB2W;

import it.gov.fatturapa.sdi.fatturapa.v1.FatturaElettronicaBodyType;
import it.gov.fatturapa.sdi.fatturapa.v1.FatturaElettronicaHeaderType;
import it.gov.fatturapa.sdi.fatturapa.v1.FatturaElettronicaType;
import it.gov.fatturapa.sdi.fatturapa.v1.ObjectFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import models.wizard.WizardB2W;

import play.Logger;
import play.libs.Json;

public class ITElectronicInvoice11 {

    private final static Logger.ALogger logger = Logger.of(ITElectronicInvoice11.class);
    /**
     * The invoice tree filled by fillXSD and read by generateXML and exportJson; both output
     * methods only show what was set before they are called.
     */
    FatturaElettronicaType fet = new ObjectFactory().createFatturaElettronicaType();
    /**
     * Static, so the logger set by the latest fillXSD call is shared by every instance.
     */
    public static org.slf4j.Logger genLogger = null;
    
/**
     * Fill the XSD main nodes (Header and Body)
     *
     * @param cob
     * @param params
     * @throws Exception
     */
    public void fillXSD(ConvOutputB2W cob, GenParams params, String xmlPath, Map<String, Integer> maxFamSeq) throws Exception {
        WizardB2W b2wObj = params.getB2wObj();
        genLogger = params.getGenLogger();
        // XSDHelper is configured before any node is filled; the header call passes null for
        // maxFamSeq, while the body call receives it.
        initHelper(params);

        FatturaElettronicaHeaderType fatturaElettronicaHeader = new FatturaElettronicaHeaderType();
        fet.setFatturaElettronicaHeader(fatturaElettronicaHeader);
        XSDHelper.setMainNode(params.getGenMode(), fet.getFatturaElettronicaHeader(), cob, b2wObj, "header", null, genLogger);

        FatturaElettronicaBodyType bodyElement = new FatturaElettronicaBodyType();
        XSDHelper.setMainNode(params.getGenMode(), bodyElement, cob, b2wObj, "body", maxFamSeq, genLogger);
        fet.getFatturaElettronicaBody().add(bodyElement);
        // export the nodes in a json
        exportJson(xmlPath + ".json", "", null);

        genLogger.info("XSD is ready. Generating XML ...");
        generateXML(xmlPath);
    }

    /**
     * Initialize the helper
     */
    private void initHelper(GenParams params) {
        XSDHelper.setSchemaClassPath("it.gov.fatturapa.sdi.fatturapa.v1.");

        // Only "," selects the comma-thousands style; any other value, such as "." or " ", gives
        // '.' for thousands and ',' for decimals.
        if (params.getInputThousandSep().equals(",")) {
            XSDHelper.setThousandSeparator(',');
            XSDHelper.setDecimalSeparator('.');
        } else {
            XSDHelper.setThousandSeparator('.');
            XSDHelper.setDecimalSeparator(',');
        }

    }

    /**
     * this method used to generate the actual XML file from the XSD structure
     *
     * @throws JAXBException
     */
    public void generateXML(String xmlPath) throws JAXBException {
        // The context is built from the package name on each call, and the type is wrapped by
        // createFatturaElettronica so it is marshalled with its root element.
        JAXBContext jaxbContext = JAXBContext.newInstance("it.gov.fatturapa.sdi.fatturapa.v1");
        Marshaller marshaller = jaxbContext.createMarshaller();
        JAXBElement<FatturaElettronicaType> fatturaElement = new ObjectFactory().createFatturaElettronica(fet);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(fatturaElement, new File(xmlPath));
    }

    /**
     * Export object to Json file
     *
     * @param filePath
     * @param encoding
     * @param internalLogger
     * @throws IOException
     */
    @JsonIgnore
    public void exportJson(String filePath, String encoding, org.slf4j.Logger internalLogger) throws IOException {
        try {

            // The copy keeps INDENT_OUTPUT from changing Play's shared mapper.
            ObjectMapper mapper = Json.mapper().copy();
            if (!AppConfig.isProd) {
                mapper.enable(SerializationFeature.INDENT_OUTPUT);
            }
            // Serialization goes through the Views.Internal view; JsonProcessingException from it
            // is caught by the outer handler and only logged.
            String jsonStr = mapper.writerWithView(Views.Internal.class).writeValueAsString(this.fet);

            BufferedWriter bw = null;
            try {
                // fillXSD passes an empty encoding, so the JSON file is written in the platform
                // default charset.
                if (!(encoding == null || encoding.isEmpty())) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), encoding));
                } else {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath)));
                }
                bw.write(jsonStr);
                if (internalLogger != null) {
                    internalLogger.info("Exported to file: " + filePath + " (Encoding: " + encoding + ")");
                }
                // Write and close failures are logged, not thrown, so fillXSD continues to the XML
                // step even when the JSON dump fails; the second close in the finally block has no
                // effect on an already closed writer.
                bw.close();
            } catch (IOException e) {
                if (internalLogger != null) {
                    internalLogger.error("WizardB2W - Failed to export, Error: " + e.getMessage(), e);
                } else {
                    logger.error("Failed to export, Error: " + e.getMessage(), e);
                }
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        logger.error("Failed to close file: " + e.getMessage(), e);
                    }
                }
            }
        } catch (JsonProcessingException e) {
            if (internalLogger != null) {
                internalLogger.error("Failed to export, Error: " + e.getMessage(), e);
            } else {
                logger.error("Failed to export, Error: " + e.getMessage(), e);
            }
        }
    }
}
