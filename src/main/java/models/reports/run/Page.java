package models.reports.run;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import models.reports.configs.items.KeyMarkPosition;

import play.Logger;

/**
 * This class holds one page of the document
 */
public class Page {

    /**
     * Lines are kept as encoded bytes, so outputToFile writes them back without re-encoding.
     */
    private ArrayList<byte[]> pageLines;


    public Page() {
        this.pageLines = new ArrayList<byte[]>();
    }


    public ArrayList<byte[]> getPageLines() {
        return pageLines;
    }

    public void setPageLines(ArrayList<byte[]> pageLines) {
        this.pageLines = pageLines;
    }

    /**
     * Add line to the page
     * @param currLine text of the new line
     */
    public void addLine(String currLine, String encoding) throws UnsupportedEncodingException {
        this.pageLines.add(currLine.getBytes(encoding));
    }

    public void addLine(byte[] currLine) {
        this.pageLines.add(currLine);
    }

    /**
     * Read values from the page based on the positions of the variables
     * @throws UnsupportedEncodingException
     */
    public void findVarValue(KeyMarkPosition currVar, String encoding) throws UnsupportedEncodingException {

        if (!currVar.isUsed()) {
            return;
        }

        // line, from and to are 1-based and inclusive. For example, line 2, from 5, to 9 reads
        // characters at indexes 4 to 8 of the second line, trimmed. A line past the page end
        // throws.
        String textLine = new String(this.pageLines.get(currVar.getLine() - 1), encoding);

        // A start beyond the line end yields an empty value instead of an exception.
        if ( textLine.length() < currVar.getFrom() ) {
            Logger.info("Line: "+textLine+ "findVarValue: empty");
            currVar.setValue("");
            return;
        }

        // Avoid an exception from substring().
        if (textLine.length() <= currVar.getTo()) {
            currVar.setValue(textLine.substring(currVar.getFrom() - 1).trim());
        } else {
            currVar.setValue(textLine.substring(currVar.getFrom() - 1, currVar.getTo()).trim());
        }
    }
}
