package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import models.reports.configs.BDistributeKeys;
import models.reports.configs.items.KeyMarkPosition;

import org.slf4j.Logger;

/**
 * Data structure for pages holding document lines
 */
public class DocPages {


    /**
     * setPages can make this null; addPage and getNoOfPages guard against that.
     */
    private ArrayList<Page> pages;

    public DocPages() {
        this.pages = new ArrayList<Page>();
    }

    /**
     * Add page to document
     */
    public void addPage(Page onePage) {

        if(pages != null) {
            this.pages.add(onePage);
        }
    }

    /**
     * Get number of pages in the document
     */
    @JsonIgnore
    public int getNoOfPages() {
        if (this.pages != null) {
            return this.pages.size();
        } else {
            return 0;
        }
    }

    /**
     * Save document to file
     * @param filePath full path of the new file
     * @param logger Logger
     */
    @JsonIgnore
    public void outputToFileOld(String filePath, Logger logger) throws IOException {

        File file = new File(filePath);

        logger.debug("Document - outputToFile - Filename: " + filePath);

        file.createNewFile();

        // Create file
        FileWriter writer = new FileWriter(file);
        try {


        for (int pageInd = 0; pageInd < pages.size(); pageInd++) {
            for (int rowInd = 0; rowInd < pages.get(pageInd).getPageLines().size(); rowInd++) {
                // Writes each byte array as numeric text. For example, the bytes of "Hi" come out
                // as "[72, 105]", not the original characters.
                writer.write(Arrays.toString(pages.get(pageInd).getPageLines().get(rowInd)) + "\n");
            }
        }

        writer.flush();
        } finally {
            writer.close();
        }

    }

    @JsonIgnore
    public void outputToFile(String filePath, Logger logger) throws IOException {

        FileOutputStream fileOuputStream = null;
        fileOuputStream = new FileOutputStream(filePath);
        try {

        for (int pageInd = 0; pageInd < pages.size(); pageInd++) {
            for (int rowInd = 0; rowInd < pages.get(pageInd).getPageLines().size(); rowInd++) {
                fileOuputStream.write(pages.get(pageInd).getPageLines().get(rowInd));
                fileOuputStream.write(10);//NEW LINE
            }
        }
        } finally {
            fileOuputStream.close();
        }
    }

    /**
     * Assign to all predefined variables of the run value within the document
     * @throws UnsupportedEncodingException
     */
    @JsonIgnore
    public void assignVarsValues(BDistributeKeys vars, String runMode, String encoding) throws UnsupportedEncodingException {
        int pageNum;

        if (getPages() == null) {
            return;
        }

        if (vars == null) {
            return;
        }

        // At least one page is required: get(0) throws on an empty list.
        if (runMode.equals("mm")) {
            getPages().get(0).findVarValue(vars.getByName("firstpagekey"), encoding);

            getPages().get(0).findVarValue(vars.getByName("otherpagekey"), encoding);

            getPages().get(0).findVarValue(vars.getByName("bpkey"), encoding);
        }


        getPages().get(0).findVarValue(vars.getByName("var1"), encoding);

        getPages().get(0).findVarValue(vars.getByName("var2"), encoding);

        getPages().get(0).findVarValue(vars.getByName("var3"), encoding);


        // Amount and currency come from the last page. In a one-page document, that is the same
        // page as the keys.
        getPages().get(getPages().size() - 1).findVarValue(vars.getByName("amount"), encoding);
        getPages().get(getPages().size() - 1).findVarValue(vars.getByName("currency"), encoding);


        // Now for the custom mark fields, find out in which page should we go for
        // reading values.
        Iterator<Map.Entry<String, KeyMarkPosition>> iterator = vars.getCustomVars().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, KeyMarkPosition> varIt = iterator.next();

            KeyMarkPosition varMark = varIt.getValue();
            pageNum = -1;

            if (varMark != null) {

                // First check where to go
                if (varMark.getPage().equals("first")) {
                    pageNum = 0;
                }
                else if (varMark.getPage().equals("last")) {
                    pageNum = getPages().size() - 1;
                }
                // And or we check the mid version, check if the document has at
                // least 3 pages.
                else if (varMark.getPage().equals("mid")) {
                    // "mid" means the second page (index 1), and only when there are three or more
                    // pages.
                    if (getPages().size() >= 3) {
                        pageNum = 1;
                    }
                    else {
                        pageNum = -1;
                    }
                }


                //if there is a valid page, do the work.
                if (pageNum > -1) {
                    getPages().get(pageNum).findVarValue(varMark, encoding);
                }
            }
        }
    }

    /**
     * Read pages from file
     * @param filename Full path of OutputSRC file
     * @param pageLen Length of page
     * @throws IOException
     */
    @JsonIgnore
    public void initFromFile(String filename, int pageLen, String encoding) throws IOException {
        // Splits the file into pages of pageLen lines; for example, 7 lines with pageLen 3 give
        // pages of 3, 3 and 1. readLine drops line terminators. An empty file still yields one
        // empty page.
        int rowNo = 0;

        Page currPage = new Page();
        String currLine;

        try (
            FileInputStream fIn = new FileInputStream(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(fIn, encoding));
        ) {
            // Loop for records
            while ((currLine = br.readLine()) != null) {


                // A page is closed only when a further line arrives, so a file that fills its last
                // page exactly adds no trailing empty page.
                if (rowNo >= pageLen) {
                    //Add it to the document
                    addPage(currPage);

                    //now new page
                    currPage = new Page();

                    //Add first line (current line)
                    currPage.addLine(currLine, encoding);

                    // reset row number
                    rowNo = 0;
                } else {
                    //Add row to current page
                    currPage.addLine(currLine, encoding);
                }

                // Increase the row number.
                rowNo++;

            }
            //Add last page
            if (rowNo <= pageLen) {
                addPage(currPage);
            }
        }
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }
}
