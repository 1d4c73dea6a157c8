/*
 * Reads a text file into pages of a fixed number of lines and cuts rectangular text blocks out of
 * them by 1-based column and line ranges. fillDoc must run first to populate allPages. getBlock
 * then picks a page by 1-based number, and getTextFromPage slices each row through
 * getTextFromLine.
 */
package com.draradex.gen.models;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import play.Logger;

public class ConvNewTextFile {
    private static final Logger.ALogger logger = Logger.of(ConvNewTextFile.class); 

    private ArrayList<ArrayList<String>> allPages;
    
    public ConvNewTextFile() {
        setAllPages(new ArrayList<ArrayList<String>>());
    }
    
    public ArrayList<ArrayList<String>> getAllPages() {
        return allPages;
    }

    public void setAllPages(ArrayList<ArrayList<String>> allPages) {
        this.allPages = allPages;
    }
    
    public void fillDoc(String filename, String encoding, int pageLength) throws Exception {
        String line = "";
        int rowCount = 1;
        ArrayList<String> singlePage  = new ArrayList<>();
        BufferedReader br;
        try
	{
            // A null or empty encoding falls back to FileReader and the platform default charset.
            if (encoding != null && !encoding.isEmpty()) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), encoding));
            } else {
                br = new BufferedReader(new FileReader(filename));
            }
	}
	catch (Exception e)
	{
            // Any open failure is rethrown as a plain Exception whose message carries the file
            // name and the full stack trace text.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            throw new Exception("Error: Could not open the input file: " + filename + ". "+ errors.toString());
	}
        logger.debug("Reading file: " + filename);
        try {
        while ((line = br.readLine()) != null) {
            singlePage.add(line);
            
            if (rowCount % pageLength == 0 && rowCount > 0) {            
                getAllPages().add(singlePage);
                singlePage = new ArrayList<>();
            }
            rowCount++;
        }
        // A shorter trailing page is kept; an empty file leaves allPages empty.
        if (!singlePage.isEmpty()) {
            getAllPages().add(singlePage);
        }
        } finally {
    br.close();    
        }
    }
    
    /**
     * pageNum is 1-based, so 1 selects index 0; a number past the last page throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<String> getBlock (int startCol, int endCol, int startLine, int endLine, int pageNum) {
        ArrayList<String> blockText = new ArrayList<>();
        blockText = getTextFromPage(startCol, endCol, startLine, endLine, getAllPages().get(pageNum-1));
        return blockText;
    }
    
    /**
     * The first row is always added, so the result has at least one entry. Rows after it run from
     * index startLine to endLine-1 and stop at the page end: startLine 2 and endLine 4 read
     * indexes 1, 2 and 3. startLine must lie between 1 and the page size.
     */
    public ArrayList<String> getTextFromPage(int startCol, int endCol, int startLine, int endLine, ArrayList<String> page) {
        ArrayList<String> blockText = new ArrayList<>();
        String line = "";
        if (page.get(startLine-1).length() > 0) {
            line = page.get(startLine-1);
        }
        blockText.add(getTextFromLine(startCol, endCol, line));
        for (int i=startLine; i < endLine && i < page.size(); i++) {
            blockText.add(getTextFromLine(startCol, endCol, page.get(i)));
        }
        return blockText;
    }
    
     /**
      * Columns are 1-based and inclusive; endCol -1 means up to column 2000, and an end beyond the
      * line is clipped to its length. For "abcdefg" with columns 3 to 5, substring(2, 5) gives
      * "cde"; startCol 0 is treated as 1.
      */
     public String getTextFromLine(int startCol, int endCol, String line) {
        String blockText = "";
        String eol = "";
        int orgEndLine = endCol;
        if (endCol == -1) {
            endCol = 2000;
        }
         //Prevent out of range exceptions
         if (endCol >= line.length()) {
             endCol = line.length();
         }
         if (startCol == 0) {
             startCol = 1;
         }
         // A start past the end of the line, including any start on an empty line, yields an empty
         // string.
         if (startCol > line.length() || (startCol == 0 && endCol == 0)) {
            return eol;
         }
        // A reversed range, where end comes before start, leaves the result empty.
        if (endCol - startCol + 1 > 0 && line.length() > 0 ) {
            blockText = line.substring(startCol-1, endCol) + eol;
        }
        endCol = orgEndLine;
        return blockText;
    }
}
