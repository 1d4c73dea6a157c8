/*
 * Copies report settings from a JSON object onto a ReportDefault, changing the passed object in
 * place and returning it. parse2DefaultObj walks every field of the JSON. Per-format transform
 * settings (excel, word, text, pdf, html, xml) go straight to setters. Launch, send, archive and
 * print choices are held in local variables and kept only for the format named by the "startupTab"
 * field; after the walk they are written to the distribute section, adding archive and print
 * entries where a path or printer was given. parseActions sets distribute flags directly from
 * "action" keys, so calling it after parse2DefaultObj overwrites the launch, email, archive and
 * print flags the first method set.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.exceptions.PrintException;

import java.util.Iterator;
import java.util.Map;

import models.data.PaperType;
import models.print.SuitePrinter;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.BDistributePrint;
import models.reports.configs.ReportDefault;
import models.reports.configs.file.OutputFile;

import play.Logger;

public class ConfigureRun {

    /**
     * Shared by all instances; used only for debug tracing of the chosen tab and convert type.
     */
    private final static Logger.ALogger logger = Logger.of(ConfigureRun.class);

    /**
     * cr must be non-null, since its fields are read at once. Each field is handled inside its own
     * try, so a bad value for one key does not stop the rest from being applied.
     */
    public ReportDefault parse2DefaultObj(ReportDefault inDobj, JsonNode cr) throws PrintException {
        Iterator<Map.Entry<String, JsonNode>> nodeIterator = cr.fields();
        // The tab is read before the loop because field order is not known: a key such as pdfPrint
        // may come before startupTab, and the filtering below must already know the tab.
        JsonNode startupTabJN = cr.get("startupTab");
        // Stays empty when startupTab is absent, which matches no tab name, so every per-tab
        // launch, send, archive and print key is then ignored.
        String startupTab = "";
        PaperType tempPT = null;

        // Held distribute choices. Each "Touched" flag records that a key was seen, so an explicit
        // false can still override the ReportDefault's existing value while an absent key leaves
        // it alone.
        boolean finLaunch = false,
                finSend = false,
                finPrint = false;
        boolean finArchive = false;
        boolean finLaunchTouched = false,
                finSendTouched = false,
                finPrintTouched = false;
        boolean finArchiveTouched = false;
        // An empty string here means no archive or print entry is created after the loop.
        String finPrinter = "", finArchivePath = "";
        boolean finServerArchive = false;
        boolean finServerArchiveTouched = false;

        // Server print is kept apart from the tab print so both can feed the OR and the printer
        // choice below.
        boolean finServerPrint = false;
        boolean finServerPrintTouched = false;

        logger.debug("----------------");
        logger.debug("parse2DefaultObj");
        if (startupTabJN != null) {
            startupTab = startupTabJN.asText();
            logger.debug("startupTab '{}'", startupTab);
        }

        // Fields come in the JSON object's own order; several keys below share one target, so that
        // order decides between them.
        while (nodeIterator.hasNext()) {
            Map.Entry<String, JsonNode> elt = nodeIterator.next();

            try {
                // Skips JSON null, which Jackson renders as the text "null", and also a string
                // literally equal to "null"; such keys leave the existing setting unchanged.
                if (elt == null || elt.getValue() == null || elt.getValue().asText().equals("null")) {
                    continue;
                }

                switch (elt.getKey()) {
                    case "excelMacro":
                        // Giving a macro forces the mode to "macro"; if excelConvMode is also
                        // present, whichever of the two comes later in the JSON wins.
                        inDobj.getBTransform().getExcel().setMacroName(elt.getValue().asText());
                        inDobj.getBTransform().getExcel().setConvMode("macro");
                        break;
                    case "format":
                    // startupTab also lands here, so the tab name becomes the convert type; when
                    // both format and startupTab are present, the one iterated last decides.
                    case "startupTab":
                        inDobj.getBTransform().setConvertType(elt.getValue().asText());
                        logger.debug("Setting ConvertType: '{}'", inDobj.getBTransform().getConvertType());
                        break;
                    case "excelConvMode":
                        inDobj.getBTransform().getExcel().setConvMode(elt.getValue().asText());
                        break;
                    case "excelDesign":
                        inDobj.getBTransform().getExcel().setDesignName(elt.getValue().asText());
                        break;
                    case "excelFontSize":
                        // asDouble yields 0.0 for text that is not a number, and that 0.0 is
                        // stored.
                        inDobj.getBTransform().getExcel().setFontSize(elt.getValue().asDouble());
                        break;
                    case "excelOrientation":
                        // Only "p" or "portrait", in any case, gives portrait; every other value,
                        // such as "L", "land" or an empty string, falls to landscape.
                        if (elt.getValue().asText().equalsIgnoreCase("p") || elt.getValue().asText().equalsIgnoreCase("portrait")) {
                            inDobj.getBTransform().getExcel().setOrientation("portrait");
                        } else {
                            inDobj.getBTransform().getExcel().setOrientation("landscape");
                        }
                        break;
                    case "excelLaunch":
                        // Per-tab distribute keys count only for the tab in use: with startupTab
                        // "pdf", excelLaunch is dropped and pdfLaunch is kept. The same pattern
                        // repeats for each format below.
                        if (startupTab.equals("excel")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "excelSend":
                        if (startupTab.equals("excel")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "excelArchive":
                        if (startupTab.equals("excel")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "excelArchivePath":
                        if (startupTab.equals("excel")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;
                    case "excelPrint":
                        if (startupTab.equals("excel")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "excelPrinter":
                        if (startupTab.equals("excel")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;

                    case "wordConvMode":
                        inDobj.getBTransform().getWord().setConvMode(elt.getValue().asText());
                        break;
                    case "wordMacro":
                        inDobj.getBTransform().getWord().setMacroName(elt.getValue().asText());
                        inDobj.getBTransform().getWord().setConvMode("macro");
                        break;
                    case "wordLogo":
                        inDobj.getBTransform().getWord().setLogoName(elt.getValue().asText());
                        break;
                    case "wordFontSize":
                        // asInt truncates a fractional number, so 11.7 becomes 11, and non-numeric
                        // text becomes 0.
                        inDobj.getBTransform().getWord().setFontSize(elt.getValue().asInt());
                        break;
                    case "wordOrientation":
                        if (elt.getValue().asText().equalsIgnoreCase("p") || elt.getValue().asText().equalsIgnoreCase("portrait")) {
                            inDobj.getBTransform().getWord().setOrientation("portrait");
                        } else {
                            inDobj.getBTransform().getWord().setOrientation("landscape");
                        }
                        break;
                    case "wordTopMargin":
                        inDobj.getBTransform().getWord().setTopMargin(elt.getValue().asInt());
                        break;
                    case "wordLeftMargin":
                        inDobj.getBTransform().getWord().setLeftMargin(elt.getValue().asInt());
                        break;
                    case "wordPaperType":
                        tempPT = null;
                        // Looks the paper type up by name first; if that finds nothing, the same
                        // value is read as a number and looked up by id, with non-numeric text
                        // read as 0. The result of the id lookup is stored even when null.
                        tempPT = PaperType.getbyname(elt.getValue().asText());
                        if (tempPT == null) {
                            tempPT = PaperType.getbyid(elt.getValue().asInt());
                        }
                        inDobj.getBTransform().getWord().setPaperType(tempPT);
                        break;
                    case "wordBackground":
                        inDobj.getBTransform().getWord().setBgName(elt.getValue().asText());
                        break;
                    case "wordHasBg":
                        inDobj.getBTransform().getWord().setHasBg(elt.getValue().asBoolean());
                        break;
                    case "wordLaunch":
                        if (startupTab.equals("word")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "wordSend":
                        if (startupTab.equals("word")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "wordArchive":
                        if (startupTab.equals("word")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "wordArchivePath":
                        if (startupTab.equals("word")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;
                    case "wordPrint":
                        if (startupTab.equals("word")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "wordPrinter":
                        if (startupTab.equals("word")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;

                    case "textConvMode":
                        inDobj.getBTransform().getText().setConvMode(elt.getValue().asText());
                        break;
                    case "textLaunch":
                        if (startupTab.equals("text")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "textSend":
                        if (startupTab.equals("text")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "textArchive":
                        if (startupTab.equals("text")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "textArchivePath":
                        if (startupTab.equals("text")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;

                    case "textPrint":
                        if (startupTab.equals("text")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "textPrinter":
                        if (startupTab.equals("text")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;

                    case "pdfConvMode":
                        inDobj.getBTransform().getPdf().setConvMode(elt.getValue().asText());
                        break;
                    case "pdfDesign":
                        inDobj.getBTransform().getPdf().setDesignName(elt.getValue().asText());
                        break;
                    case "pdfLogo":
                        inDobj.getBTransform().getPdf().setLogoName(elt.getValue().asText());
                        break;
                    case "pdfHorizontalFontScale":
                        inDobj.getBTransform().getPdf().setHorizontalFontScale(elt.getValue().asDouble());
                        break;
                    case "pdfVerticalFontScale":
                        inDobj.getBTransform().getPdf().setVerticalFontScale(elt.getValue().asDouble());
                        break;
                    case "pdfLineSpacing":
                        inDobj.getBTransform().getPdf().setLineSpacing(elt.getValue().asDouble());
                        break;
                    case "pdfOrientation":
                        if (elt.getValue().asText().equalsIgnoreCase("p") || elt.getValue().asText().equalsIgnoreCase("portrait")) {
                            inDobj.getBTransform().getPdf().setOrientation("portrait");
                        } else {
                            inDobj.getBTransform().getPdf().setOrientation("landscape");
                        }
                        break;
                    case "pdfLeftMargin":
                        inDobj.getBTransform().getPdf().setLeftMargin(elt.getValue().asInt());
                        break;
                    case "pdfTopMargin":
                        inDobj.getBTransform().getPdf().setTopMargin(elt.getValue().asInt());
                        break;
                    case "pdfPaperType":
                        tempPT = null;
                        // Same name-then-id lookup as for wordPaperType.
                        tempPT = PaperType.getbyname(elt.getValue().asText());
                        if (tempPT == null) {
                            tempPT = PaperType.getbyid(elt.getValue().asInt());
                        }
                        inDobj.getBTransform().getPdf().setPaperType(tempPT);
                        break;
                    case "pdfBackground":
                        inDobj.getBTransform().getPdf().setBgName(elt.getValue().asText());
                        break;
                    case "pdfHasBg":
                        inDobj.getBTransform().getPdf().setHasBg(elt.getValue().asBoolean());
                        break;
                    case "pdfLaunch":
                        if (startupTab.equals("pdf")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "pdfSend":
                        if (startupTab.equals("pdf")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "pdfArchive":
                        if (startupTab.equals("pdf")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "pdfArchivePath":
                        if (startupTab.equals("pdf")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;
                    case "pdfPrint":
                        if (startupTab.equals("pdf")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "pdfPrinter":
                        if (startupTab.equals("pdf")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;
                    case "pdfSignAppearance":
                        inDobj.getBTransform().getPdf().setSignAppearance(elt.getValue().asText());
                        break;
                    case "pdfSignPosX":
                        inDobj.getBTransform().getPdf().setSignPosX(elt.getValue().asInt());
                        break;
                    case "pdfSignPosY":
                        inDobj.getBTransform().getPdf().setSignPosY(elt.getValue().asInt());
                        break;
                    case "pdfAllowCopy":
                        inDobj.getBTransform().getPdf().setAllowCopy(elt.getValue().asBoolean());
                        break;
                    case "pdfAllowPrinting":
                        inDobj.getBTransform().getPdf().setAllowPrinting(elt.getValue().asBoolean());
                        break;
                    case "pdfAllowEditing":
                        inDobj.getBTransform().getPdf().setAllowEditing(elt.getValue().asBoolean());
                        break;
                    case "pdfPassword":
                        inDobj.getBTransform().getPdf().setPassword(elt.getValue().asText());
                        break;

                    case "htmlConvMode":
                        inDobj.getBTransform().getHtml().setConvMode(elt.getValue().asText());
                        break;
                    case "htmlLogo":
                        inDobj.getBTransform().getHtml().setLogoName(elt.getValue().asText());
                        break;
                    case "htmlFontSize":
                        inDobj.getBTransform().getHtml().setFontSize(elt.getValue().asInt());
                        break;
                    case "htmlBackground":
                        inDobj.getBTransform().getHtml().setBgName(elt.getValue().asText());
                        break;
                    case "htmlHasBg":
                        inDobj.getBTransform().getHtml().setHasBg(elt.getValue().asBoolean());
                        break;
                    case "htmlLaunch":
                        if (startupTab.equals("html")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "htmlSend":
                        if (startupTab.equals("html")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "htmlArchive":
                        if (startupTab.equals("html")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "htmlArchivePath":
                        if (startupTab.equals("html")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;
                    case "htmlPrint":
                        if (startupTab.equals("html")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "htmlPrinter":
                        if (startupTab.equals("html")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;

                    case "xmlConvMode":
                        inDobj.getBTransform().getXml().setConvMode(elt.getValue().asText());
                        break;

                    case "xmlLaunch":
                        if (startupTab.equals("xml")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "xmlSend":
                        if (startupTab.equals("xml")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;
                    case "xmlArchive":
                        if (startupTab.equals("xml")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;

                    case "xmlArchivePath":
                        if (startupTab.equals("xml")) {
                            finArchivePath = elt.getValue().asText();
                        }
                        break;

                    case "xmlPrint":
                        if (startupTab.equals("xml")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "xmlPrinter":
                        if (startupTab.equals("xml")) {
                            finPrinter = elt.getValue().asText();
                        }
                        break;

                    case "outputFile":
                        // Each outputFile key replaces the distribute section's output file with a
                        // new OutputFile built from the text.
                        inDobj.getBDistribute().setOutputFile(new OutputFile(elt.getValue().asText()));
                        break;

                    //From XML Special Tab
                    case "Launch":
                        // These bare keys act like the xml tab's keys and are honoured only when
                        // startupTab is "xml".
                        if (startupTab.equals("xml")) {
                            finLaunch = elt.getValue().asBoolean();
                            finLaunchTouched = true;
                        }
                        break;
                    case "Send":
                        if (startupTab.equals("xml")) {
                            finSend = elt.getValue().asBoolean();
                            finSendTouched = true;
                        }
                        break;

                    case "Archive":
                        if (startupTab.equals("xml")) {
                            finArchive = elt.getValue().asBoolean();
                            finArchiveTouched = true;
                        }
                        break;
                    case "ServerArchive":
                        // ServerArchive, ArchivePath, ServerPrint and Printer apply whatever the
                        // tab is. ArchivePath and Printer share their variables with the per-tab
                        // path and printer keys, so the one iterated last wins.
                        finServerArchive = elt.getValue().asBoolean();
                        finServerArchiveTouched = true;
                        break;
                    case "ArchivePath":
                        finArchivePath = elt.getValue().asText();
                        break;

                    case "Print":
                        if (startupTab.equals("xml")) {
                            finPrint = elt.getValue().asBoolean();
                            finPrintTouched = true;
                        }
                        break;
                    case "ServerPrint":
                        finServerPrint = elt.getValue().asBoolean();
                        finServerPrintTouched = true;
                        break;
                    case "Printer":
                        finPrinter = elt.getValue().asText();
                        break;
                }

            } catch (Exception e) {
                // Any exception from one field, for instance a null sub-object inside inDobj, is
                // printed and the loop moves on to the next field.
                e.printStackTrace();
            }

        }

        // Flags are written only when a key for them was seen, so untouched ones keep inDobj's
        // existing values.
        if (finLaunchTouched) {
            inDobj.getBDistribute().setLaunch(finLaunch);
        }
        if (finSendTouched) {
            inDobj.getBDistribute().setEmail(finSend);
        }
        // Archive is on if either the tab archive or the server archive is true: pdfArchive false
        // with ServerArchive true sets it to true.
        if (finArchiveTouched || finServerArchiveTouched) {
            inDobj.getBDistribute().setArchive(finArchive || finServerArchive);
        }

        // Entries are appended, so earlier archives stay and repeated calls add more. The tab
        // entry is added once its key was seen, even with a false value, and both entries use the
        // same path. Example: startupTab "pdf", pdfArchive false, pdfArchivePath "/x" and
        // ServerArchive false add two entries, each built as createArchive(false, "/x").
        if (!finArchivePath.isEmpty()) {
            if (finArchiveTouched) {
                inDobj.getBDistribute().getArchives().add(BDistributeArchive.createArchive(false, finArchivePath));
            }
            if (finServerArchiveTouched) {
                inDobj.getBDistribute().getArchives().add(BDistributeArchive.createArchive(finServerArchive, finArchivePath));
            }
        }

        // As with archive, the print flag is the OR of the tab print value and ServerPrint.
        if (finPrintTouched || finServerPrintTouched) {
            inDobj.getBDistribute().setPrint(finPrint || finServerPrint);
        }
        // A single print entry is added per call, only when a print flag was seen. If both a tab
        // print key and ServerPrint are set, the server printer is set last.
        if (!finPrinter.isEmpty() && (finPrintTouched || finServerPrint)) {
            BDistributePrint distPrint = new BDistributePrint();
            if (finPrintTouched) {
                // The printer name is the same in both branches; only the second SuitePrinter
                // argument differs between the tab and server cases.
                distPrint.setPrinter(new SuitePrinter(finPrinter, false));
            }
            if (finServerPrint) {
                distPrint.setPrinter(new SuitePrinter(finPrinter, true));
            }
            // Appended to the existing list, so earlier print entries remain.
            inDobj.getBDistribute().getPrints().add(distPrint);
        }

        // The same object that was passed in, now changed.
        return inDobj;
    }

    /**
     * hasNonNull skips keys that are missing or JSON null, but unlike parse2DefaultObj a string
     * "null" is not skipped and reads as false. Each present key overwrites its flag whatever its
     * previous value.
     */
    public ReportDefault parseActions(ReportDefault inDobj, JsonNode cr) {
        if (cr.hasNonNull("actionLaunch")) {
            // asBoolean gives true for JSON true, a non-zero number or the text "true"; any other
            // value is false.
            inDobj.getBDistribute().setLaunch(cr.get("actionLaunch").asBoolean());
        }
        if (cr.hasNonNull("actionSend")) {
            inDobj.getBDistribute().setEmail(cr.get("actionSend").asBoolean());
        }
        if (cr.hasNonNull("actionArchive")) {
            inDobj.getBDistribute().setArchive(cr.get("actionArchive").asBoolean());
        }
        if (cr.hasNonNull("actionPrint")) {
            inDobj.getBDistribute().setPrint(cr.get("actionPrint").asBoolean());
        }

        // Download, fax and DMS flags are set only here; parse2DefaultObj never touches them.
        if (cr.hasNonNull("actionDownload")) {
            inDobj.getBDistribute().setDownload(cr.get("actionDownload").asBoolean());
        }
        if (cr.hasNonNull("actionFax")) {
            inDobj.getBDistribute().setEfax(cr.get("actionFax").asBoolean());
        }
        if (cr.hasNonNull("actionDMS")) {
            inDobj.getBDistribute().setDms(cr.get("actionDMS").asBoolean());
        }

        return inDobj;
    }

}
