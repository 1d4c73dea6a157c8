/*
 * Produces new stored files from a stored text file. It either repaginates the file on form-feed
 * page breaks so every page has the same number of lines, or re-encodes it. Both paths write to a
 * unique name in the temp directory, register the result with StoredFile.addFile under the
 * original's file name and label, and keep it as newTextFile. convert also records the computed
 * page length, which is 0 and yields no file when the text has at most one page. The encoding
 * passed at construction is used for both reading and writing when repaginating.
 */
package com.draradex.noms.app.helpers;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import models.system.StoredFile;

import play.Logger;

public class TextFileConvert {

    private final static Logger.ALogger logger = Logger.of(TextFileConvert.class);

    /**
     * Must be set before convert or convertEncoding, since both read it without a null check.
     */
    private StoredFile origTextFile = null;
    private String encoding;
    /**
     * newTextFile and newPageLength are filled only by a conversion.
     */
    private StoredFile newTextFile = null;
    private int newPageLength = 0;



    public TextFileConvert(StoredFile origTextFile, String encoding) {

        this.setOrigTextFile(origTextFile);
        this.setEncoding(encoding);
    }

    /**
     * Recalculate text by new page delimeter.
     * To file: StoredFile: newTextFile
     */
    public StoredFile convert() throws Exception {

        long startTime = TextHelper.startTime();

        String filewithoutext = FileHelper.getFilenameWithoutExt(origTextFile.getFileName());
        // Keeps the original base name and extension, resolved against the temp directory.
        String uniqueFileName = FileHelper.getUniqueFileName(FileHelper.getTempDir()
                , filewithoutext, origTextFile.getExt());
        String newFilePath = FileHelper.combine(FileHelper.getTempDir(), uniqueFileName);

        logger.info("Running converting for text file: " + origTextFile.getFileFullPath() + " ...");

        // 12 is the form feed character
        this.setNewPageLength(convertPagesBydelim(this.getOrigTextFile().getFileFullPath(), newFilePath, this.getEncoding(), 12));

        // Zero means at most one page was found and nothing was written, so null is returned and
        // newTextFile keeps its previous value.
        if (this.getNewPageLength() > 0) {
            File newFileObj = new File(newFilePath);
            // A positive page count with no output file is treated as a failure.
            if (newFileObj.exists()) {

                // The new record reuses the original's file name and label, and its description
                // cites the original's id.
                StoredFile newStoredFile = StoredFile.addFile(newFileObj,
                        this.getOrigTextFile().getFileName(), this.getOrigTextFile().getLabel(),
                        "Converted from: " + this.getOrigTextFile().getId(), true);

                this.setNewTextFile(newStoredFile);
                logger.info("Finished converting: " + newStoredFile.getFileFullPath() + ", to: " + newStoredFile.getId()
                        + " (Took: "+TextHelper.endTime(startTime)+").");

                return newStoredFile;

            } else {
                throw new Exception("Failed to find the file: " + newFilePath);
            }
        } else {
            logger.warn("No pages found in report!");
            return null;
        }

    }

    /**
     * Convert text from SrcEncoding to TargetEncoding
     */
    public StoredFile convertEncoding(String srcEncoding, String targetEncoding) throws Exception {

        // Uses the explicit source and target encodings, not the instance's encoding field, and
        // leaves newPageLength unchanged.
        long startTime = TextHelper.startTime();

        String filewithoutext = FileHelper.getFilenameWithoutExt(origTextFile.getFileName());
        String uniqueFileName = FileHelper.getUniqueFileName(FileHelper.getTempDir()
                , filewithoutext, origTextFile.getExt());

        logger.info("Running converting for text file encoding: {}, Encoding from {}, To: {} ...",
                origTextFile.getFileFullPath(), srcEncoding, targetEncoding);

        File targetFile = new File(FileHelper.combine(FileHelper.getTempDir(), uniqueFileName));

        TextHelper.convertFileEncoding(new File(this.getOrigTextFile().getFileFullPath()), srcEncoding, targetFile, targetEncoding);

        // A missing target file after conversion raises an exception instead of returning null.
        if (targetFile.exists()) {

            StoredFile newStoredFile = StoredFile.addFile(targetFile,
                    this.getOrigTextFile().getFileName(), this.getOrigTextFile().getLabel(),
                    "Converted from: " + this.getOrigTextFile().getId(), true);

            this.setNewTextFile(newStoredFile);
            logger.info("Finished converting: " + newStoredFile.getFileFullPath() + ", to: " + newStoredFile.getId()
                    + " (Took: "+TextHelper.endTime(startTime)+").");
            return newStoredFile;

        } else {
            throw new Exception("Failed to find the file: " + targetFile);
        }

    }

    /**
     * Lines come without terminators; an encoding name the JVM does not know fails with an
     * UnsupportedEncodingException, which is an IOException.
     */
    public List<String> readLines(String filename, String encoding) throws IOException {

        List<String> lines = new ArrayList<>();

        try (DataInputStream stream = new DataInputStream(new FileInputStream(filename))) {

            logger.debug("Reading file: " + filename + ", Encoding: " + encoding);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, encoding))) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    lines.add(line);
                }
            }
        }

        return lines;

    }

    /**
     * Splits the text into pages at lines starting with the delimiter and pads
     * every page to the same length.
     *
     * @return Page Length, or 0 when there is no more than one page
     */
    public int convertPagesBydelim(String inputTextPath, String outputFilePath, String encoding, int delim) throws IOException {

        // Stays 0 unless there are at least two pages, and is returned as is.
        int maxPageLines = 0;
        //<editor-fold defaultstate="collapsed" desc="Loading pages">
        List<String> all_lines = readLines(inputTextPath, encoding);
        List<ArrayList<String>> pages = new ArrayList<>();

        ArrayList<String> tmpPage = null;
        String lineAfterBreak = "";

        for (int i = 0; i < all_lines.size(); i++) {

            // A page list is created lazily, so the line after a break always starts a fresh page.
            if (tmpPage == null) {
                tmpPage = new ArrayList<>();
            }

            String line = all_lines.get(i);
            char[] chars = line.toCharArray();

            // Only index 3 onward can break a page, so a form feed in the first three lines stays
            // as text. Example: A, B, C, D, then a form feed followed by E, then F gives pages
            // [A,B,C,D] and [E,F].
            if (i > 2 && (chars.length > 0 && chars[0] == delim)) {
                logger.debug("Page break found at line #" + i + ": " + line);

                // Text held from the previous break goes onto the page being closed; after two
                // breaks in a row that page is a fresh list, so the held text becomes a page of
                // its own, and an empty held text leaves an empty page.
                if (!lineAfterBreak.isEmpty()) {
                    tmpPage.add(lineAfterBreak);
                }
                // Drops the form feed and keeps the rest of the line as the first line of the next
                // page.
                lineAfterBreak = line.substring(1);

                pages.add(tmpPage);
                tmpPage = null;
            } else {

                // Held text is added before the current line, so it opens the new page.
                if (!lineAfterBreak.isEmpty()) {
                    tmpPage.add(lineAfterBreak);
                    lineAfterBreak = "";
                }

                tmpPage.add(line);

            }

        }

        // Null here means the last line was a break, so no trailing empty page is added, unless
        // text followed that break.
        if (tmpPage == null && !lineAfterBreak.isEmpty()) {
            // The held text from a final break becomes a one-line last page.
            tmpPage = new ArrayList<>();
            tmpPage.add(lineAfterBreak);
        }
        // An empty input leaves no page at all, so the method returns 0.
        if (tmpPage != null) {
            pages.add(tmpPage);
        }

        //</editor-fold>
        if (pages.size() > 1) {

            logger.debug("Got total pages: " + pages.size());

            // The longest page sets the length for every page.
            for (int i = 0; i < pages.size(); i++) {
                if (maxPageLines < pages.get(i).size()) {
                    maxPageLines = pages.get(i).size();
                }
            }

            // Raises short results to at least 66 lines; in the example above both pages are
            // padded to 66, giving 132 output lines.
            if (maxPageLines < 66) {
                maxPageLines = 66;
            }

            logger.debug("Page length: " + maxPageLines);
            //<editor-fold defaultstate="collapsed" desc="Extand pages to page lengh">
            for (int i = 0; i < pages.size(); i++) {

                // Pads with empty lines at the end of each page up to the common length.
                if (maxPageLines > pages.get(i).size()) {
                    int lines2add = maxPageLines - pages.get(i).size();

                    for (int np = 0; np < lines2add; np++) {
                        pages.get(i).add("");
                    }

                }

            }
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="Writing pages">
            logger.info("Writing new text file to: " + outputFilePath + " ...");

            // Overwrites any existing output and writes in the same encoding that was read. Each
            // line ends with a newline, and no form feeds are written, so page boundaries come
            // only from the fixed length.
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(outputFilePath), encoding))) {

                for (int i = 0; i < pages.size(); i++) {
                    for (int pi = 0; pi < pages.get(i).size(); pi++) {
                        out.write(pages.get(i).get(pi) + '\n');
                    }
                }

            }

            logger.info("Finished writing file: " + outputFilePath);
            
            //</editor-fold>
        }

        return maxPageLines;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public StoredFile getNewTextFile() {
        return newTextFile;
    }

    public StoredFile getOrigTextFile() {
        return origTextFile;
    }

    public void setOrigTextFile(StoredFile origTextFile) {
        this.origTextFile = origTextFile;
    }

    public void setNewTextFile(StoredFile newTextFile) {
        this.newTextFile = newTextFile;
    }

    public int getNewPageLength() {
        return newPageLength;
    }

    public void setNewPageLength(int newPageLength) {
        this.newPageLength = newPageLength;
    }

}
