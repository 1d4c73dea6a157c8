/*
 * One print job of a distribution: the printer, the number of copies, and whether attachments and
 * images are printed. Jackson maps it from JSON, ignores unknown fields, and adds a derived
 * printerid value.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import models.print.SuitePrinter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BDistributePrint {

    private SuitePrinter printer;
    private int copies;
    private boolean printAttachments;
    private boolean includeImages;

    /**
     * Copies the values but keeps the source's printer object rather than a copy of it.
     */
    public BDistributePrint(BDistributePrint dPrint) {
        this.setPrinter(dPrint.getPrinter());
        this.setCopies(dPrint.getCopies());
        this.setPrintAttachments(dPrint.isPrintAttachments());
        this.setIncludeImages(dPrint.isIncludeImages());
    }

    /**
     * Images are printed by default; copies starts at 0 and printAttachments at false.
     */
    public BDistributePrint() {
        this.setIncludeImages(true);
    }

    /**
     * Written to JSON as printerid: the printer's name, or an empty string when no printer is set.
     */
    @JsonProperty("printerid")
    public String getPrinterId() {
        if (getPrinter() != null)
            return getPrinter().getPrinterName();
        else
            return "";
    }

    public SuitePrinter getPrinter() {
        return printer;
    }

    public void setPrinter(SuitePrinter printer) {
        this.printer = printer;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public boolean isPrintAttachments() {
        return printAttachments;
    }

    public void setPrintAttachments(boolean printAttachments) {
        this.printAttachments = printAttachments;
    }

    public boolean isIncludeImages() {
        return includeImages;
    }

    public void setIncludeImages(boolean includeImages) {
        this.includeImages = includeImages;
    }
}
