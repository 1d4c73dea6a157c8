/*
 * Loads a report text file into three sample pages and cuts rectangular text blocks out of them.
 * fillDoc splits the file into pages of pageLength lines and keeps the first page, the second page
 * and the final page from page three on. getBlock picks one of these by number, and
 * getTextFromPage applies getTextFromLine to each requested row. Lines and columns in block
 * requests are 1-based and inclusive.
 */
package com.draradex.gen.wizard.models.instances;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import play.Logger;

public class GraphicalDocument {

    private static final Logger.ALogger logger = Logger.of(GraphicalDocument.class);

    private ArrayList<String> firstPage;
    private ArrayList<String> midPage;
    private ArrayList<String> lastPage;

    public GraphicalDocument() {
        this.setFirstPage(new ArrayList<String>());
        this.setMidPage(new ArrayList<String>());
        this.setLastPage(new ArrayList<String>());

    }

    /**
     * @return the firstPage
     */
    public ArrayList<String> getFirstPage() {
        return firstPage;
    }

    /**
     * @param firstPage the firstPage to set
     */
    public void setFirstPage(ArrayList<String> firstPage) {
        this.firstPage = firstPage;
    }

    /**
     * @return the midPage
     */
    public ArrayList<String> getMidPage() {
        return midPage;
    }

    /**
     * @param midPage the midPage to set
     */
    public void setMidPage(ArrayList<String> midPage) {
        this.midPage = midPage;
    }

    /**
     * @return the lastPage
     */
    public ArrayList<String> getLastPage() {
        return lastPage;
    }

    /**
     * @param lastPage the lastPage to set
     */
    public void setLastPage(ArrayList<String> lastPage) {
        this.lastPage = lastPage;
    }

    public void fillDoc(String filename, String encoding, int pageLength, int emptyLines) throws Exception {
        String line = "";
        int pageCount = 0;
        int rowCount = 0;
        BufferedReader br;
        try {
            // Without an encoding, FileReader reads the file in the platform default charset.
            if (encoding != null && !encoding.isEmpty()) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), encoding));
            } else {
                br = new BufferedReader(new FileReader(filename));
            }

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            throw new Exception("Error: Could not open the input file: " + filename + ". " + errors.toString());
        }

        // Placeholder rows stand in for the leading empty lines and count toward the first page's
        // length.
        for (int i = 0; i < emptyLines; i++) {
            this.getFirstPage().add(" * empty *");
            rowCount++;
        }
        // With placeholders the first page is already open, so the boundary test below opens the
        // next page only when rowCount reaches a multiple of pageLength.
        if (rowCount > 0) {
            pageCount = 1;
        }

        logger.debug("Reading file: " + filename);
        try {
        while ((line = br.readLine()) != null) {
            if (rowCount % pageLength == 0) {
                // Each boundary clears lastPage, so after the loop it holds only the final page's
                // lines; with two or fewer pages it stays empty.
                this.setLastPage(new ArrayList<String>());
                pageCount++;
            }
            if (pageCount == 1) {
                this.getFirstPage().add(line);
            }
            if (pageCount == 2) {
                this.getMidPage().add(line);
            }
            if (pageCount > 2) {
                this.getLastPage().add(line);
            }
            rowCount++;
        }
        } finally {
            br.close();
        }
    }

    /**
     * Page numbers other than 1, 2 or 3 yield an empty list.
     */
    public ArrayList<String> getBlock(int startCol, int endCol, int startLine, int endLine, int pageNum) {
        ArrayList<String> blockText = new ArrayList<String>();
        switch (pageNum) {
            case 1:
                blockText = getTextFromPage(startCol, endCol, startLine, endLine, this.getFirstPage());
                break;
            case 2:
                blockText = getTextFromPage(startCol, endCol, startLine, endLine, this.getMidPage());
                break;
            case 3:
                blockText = getTextFromPage(startCol, endCol, startLine, endLine, this.getLastPage());
                break;
            default:
                break;
        }

        return blockText;
    }

    /**
     * Always returns the startLine row, then further rows up to endLine inclusive, stopping at the
     * page end. startLine must lie within the page, or the first get throws
     * IndexOutOfBoundsException. Example: startLine 2 and endLine 4 read list indexes 1, 2 and 3.
     */
    public ArrayList<String> getTextFromPage(int startCol, int endCol, int startLine, int endLine, ArrayList<String> page) {
        ArrayList<String> blockText = new ArrayList<String>();
        String line = "";

        if (page.get((startLine - 1)).length() > 0) {
            line = page.get((startLine - 1));
        }

        blockText.add(getTextFromLine(startCol, endCol, line));

        //grab all the other lines that are in between startLine and endLine
        for (int i = startLine; i < endLine && i < page.size(); i++) {
            blockText.add(getTextFromLine(startCol, endCol, page.get(i)));
        }

        return blockText;
    }

    /**
     * An endCol of -1 means to the end of the line, and a start of 0 counts as column 1. Example:
     * line ABCDEFG with startCol 3 and endCol 5 gives substring(2, 5), which is CDE. A start past
     * the line end, an end before the start, or an empty line gives an empty string.
     */
    public String getTextFromLine(int startCol, int endCol, String line) {
        String blockText = "";
        String eol = "";
        int orgEndLine = endCol;
        if (endCol == -1) {
            endCol = 2000;
        }

        if (endCol >= line.length()) {
            endCol = line.length();
        }

        // if the startPos is 0 then it's beginning at Position startCol=1
        if (startCol == 0) {
            startCol = 1;
        }

        if (startCol > line.length() || (startCol == 0 && endCol == 0)) {
            blockText = eol;
        } else {
            if ((endCol - startCol + 1) > 0 && line.length() > 0) {
                blockText = line.substring(startCol - 1, endCol) + eol;
            }

        }
        endCol = orgEndLine;
        return blockText;
    }

}
