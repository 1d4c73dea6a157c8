/*
 * Converts a plain text file into a single HTML file. The text lines are split into pages of
 * getPageLength() lines, each with Top, Next and Prev anchors, optional header and footer images
 * embedded as base64 data URIs, and a background paragraph class for the first, middle or last
 * page. runb2HTML writes "<outputFile>.html" in UTF-8 into the working directory, or into the
 * input file's folder when that setting is empty. It inlines the stylesheet from getCsscontent and
 * HTML-escapes each text line. generateCSSFile writes a similar stylesheet to a separate .css file
 * and returns only the file name.
 */
package com.draradex.gen.web;

import com.draradex.gen.GenParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.util.Base64;
import org.slf4j.Logger;

public class b2HTML {

    /**
     * Taken from the parameters at the start of runb2HTML and null until then.
     */
    public Logger genlogger=null;

    public String runb2HTML(GenParams params) throws IOException {

        String hJust="";
        String hWidth="";
        String hHeight="";
        String hImgStr="";
        String fJust="";
        String fWidth="";
        String fHeight="";
        String fImgStr="";

        int lineNum=0;
        int currPage=0;

        genlogger = params.getGenLogger();
        // Font sizes in the CSS are getFontSize() times 10 as a percentage; for example, 12 gives
        // 120%.
        String cssContent = getCsscontent(params);

        String cssFile="<style>"+cssContent+"</style>";

        genlogger.info("Running Std HTML conversion");

        File file = new File(params.getInputTxtFile());
        String workingPath = params.getWorkingDir();

        if (workingPath!=null && workingPath.isEmpty()) {
            workingPath=file.getParent();
        }

        File htmlFile = new File(workingPath, params.getOutputFile() +".html");

         // The output is always UTF-8, whatever the input encoding, and an existing file with that
         // name is truncated.
         PrintWriter writer = new PrintWriter(htmlFile.getAbsolutePath(), "UTF-8");

         writer.println("<html>");

        // read source file
        String currRow;

        BufferedReader br;
        // With an input encoding given, the input is decoded with it and a UTF-8 meta tag is
        // written. With a blank one, the platform default reader is used and no charset is
        // declared.
        if (params.getEncoding().trim().length()>0){
            br = new BufferedReader(new InputStreamReader(new FileInputStream(params.getInputTxtFile()),params.getEncoding()));
            writer.println("<HEAD><meta charset=\"UTF-8\">"+cssFile+"</HEAD>");
        } else {
            br  = new BufferedReader(new FileReader(params.getInputTxtFile()));
            writer.println("<HEAD>"+cssFile+"</HEAD>");
        }

         writer.println("<body>");

        //Process the Headers and Footers
        if ((params.getHeaderLogo().getPath() != null) && (params.getHeaderLogo().getPath().trim().length()>0)) {
            // The whole image file is read into memory and base64-encoded under an image/jpg
            // label, whatever its real type. A missing file throws IOException after the head has
            // been written but before any page text.
            String headImageBase64 = "data:image/jpg;base64,"+Base64.encodeBase64String(FileUtils.readFileToByteArray(new File(params.getHeaderLogo().getPath())));
            if (params.getHeaderLogo().getJust().equals("")) {
                hJust = "<p align=\"left\">";
            }
            if (params.getHeaderLogo().getJust().equals("")) {
                hJust = "<p align=\"center\">";
            }
            if (params.getHeaderLogo().getJust().equals("")) {
                hJust = "<p align=\"right\">";
            }

            // Width and height are size times scale with no division; for example, 100 times 2
            // gives "200.0", which goes unquoted into the IMG tag.
            hWidth = Double.toString(params.getHeaderLogo().getxSize() * params.getHeaderLogo().getScale());
            hHeight = Double.toString(params.getHeaderLogo().getySize() * params.getHeaderLogo().getScale());

            hImgStr= "<IMG ISMAP WIDTH="+hWidth+" HEIGHT="+hHeight+" SRC= \""+headImageBase64+" \">";
        }

        if ((params.getFooterLogo().getPath() != null) && (params.getFooterLogo().getPath().trim().length()>0))  {
            String footImageBase64 = "data:image/jpg;base64,"+Base64.encodeBase64String(FileUtils.readFileToByteArray(new File(params.getFooterLogo().getPath())));
            if (params.getFooterLogo().getJust().equals("")) {
                fJust = "<p align=\"left\">";
            }

            if (params.getFooterLogo().getJust().equals("")) {
                fJust = "<p align=\"center\">";
            }

            if (params.getFooterLogo().getJust().equals("")) {
                fJust = "<p align=\"right\">";
            }

            fWidth = Double.toString(params.getFooterLogo().getxSize() * params.getFooterLogo().getScale());
            fHeight = Double.toString(params.getFooterLogo().getySize() * params.getFooterLogo().getScale());

            fImgStr= "<IMG ISMAP WIDTH="+fWidth+" HEIGHT="+fHeight+" SRC= \" "+footImageBase64 +" \">";


        }



        // read source file

        while ((currRow = br.readLine()) != null) {

            // A lineNum of 0 marks the first line of a page, where the anchor, header image and
            // navigation links are written.
            if (lineNum == 0) {

                writer.println("<A NAME=page_"+Integer.toString(currPage)+"");

                if (!hImgStr.isEmpty()) {
                    writer.println(hJust);
                    writer.println(hImgStr);
                    writer.println("");
                }

                writer.println("");
                // Page 0 always links Next to page 1, even when the document has a single page.
                if (currPage == 0) {
                    writer.println("<A HREF=#page_0> [Top] </A>"+" <A HREF=#page_"+Integer.toString(1)+"> [Next] </A>");

                    // On the first page, a use-on-one-page value of "last" picks the last-page
                    // background class; any other value picks the first-page class.
                    if (params.getPdf().getUseOnOnePage().equals("last")) {
                        if ((params.getLastBG().getPath() != null) && (!params.getLastBG().getPath().isEmpty())) {
                            writer.println("<p class=\"last\">");
                        } else {
                            writer.println("");
                        }
                    } else {
                        if ((params.getFirstBG().getPath() != null) && (!params.getFirstBG().getPath().isEmpty())) {
                            writer.println("<p class=\"one\">");
                        } else {
                            writer.println("");
                        }
                    }


                } else if (currPage == (params.getPageNum() - 1)) {
                    // The last page, index getPageNum() - 1, gets Top and Prev only. A single-page
                    // document never reaches this branch because the page 0 branch is checked
                    // first.
                    writer.println("<A HREF=#page_0> [Top] </A>"+" <A>        </A>"+ " <A HREF=#page_" +Integer.toString(currPage - 1)+ "> [Prev] </A>");

                    if ((params.getLastBG().getPath() != null) && (!params.getLastBG().getPath().isEmpty())) {
                        writer.println("<p class=\"last\">");
                    } else {
                        writer.println("");
                    }

                } else {
                    // Middle pages link both ways; for example, page 3 links Next to page_4 and
                    // Prev to page_2.
                    writer.println("<A HREF=#page_0> [Top] </A>"+" <A HREF=#page_"+Integer.toString(currPage +1)+ "> [Next] </A> <A HREF=#page_" +Integer.toString(currPage - 1) + "> [Prev] </A>");
                    if ((params.getMidBG().getPath() != null) && (!params.getMidBG().getPath().isEmpty())) {
                        writer.println("<p class=\"mid\">");
                    } else {
                        writer.println("");
                    }
                }
            }
            writer.println(escapeHtml(currRow));
            // After getPageLength() lines, such as the 60th line when the length is 60, the footer
            // is written and the counters move on to the next page. A final page shorter than that
            // gets no footer.
            if (lineNum == (params.getPageLength() -1)) {
                writer.println("");

                writer.println("");

                if (!fImgStr.isEmpty()) {
                    writer.println(fJust);
                    writer.println(fImgStr);
                }

                writer.println("");

                lineNum = 0;

                currPage++;
            } else {
                lineNum++;
            }
        }

        writer.println("");

        writer.println("</body>");

        writer.println("</html>");

        //close source
        writer.close();
        br.close();


        return "";
    }

    /**
     * Replaces the five characters that have special meaning in HTML text and attributes. All
     * other characters, including non-ASCII ones, are copied as they are.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getCsscontent(GenParams params) {
                // Close to generateCSSFile's rules, but with its own body background and margin,
                // and built as one string for the inline style element, with each rule on its own
                // line.
                String cssContent ="\n table" ;
                cssContent +="\n {border-style:outset}";
                cssContent +="\n body";
                cssContent +="\n {";
                cssContent +="\n background-color:#f9f9f9; margin:20px";
                cssContent +="\n }";
                cssContent +="";
                cssContent +="\n {";
                cssContent +="\n background-color:#E6E6FA;";
                cssContent +="\n }";
                cssContent +="\n td {background-color:#F0F8FF;font-size:"+Integer.toString(params.getFontSize() * 10)+"%;}";
                cssContent +="\n {";
                cssContent +="\n font-size: "+Integer.toString(params.getFontSize() * 10)+"%;";
                cssContent +="\n }";
                cssContent +="\n p {font-size: "+Integer.toString(params.getFontSize() * 10)+"%; padding:10px;}";
        cssContent+= "\n";
        return cssContent;
    }

    /**
     * Static, so it neither needs nor sets genlogger. It resolves the folder the same way
     * runb2HTML does and returns the file name without its path.
     */
    public static String  generateCSSFile(GenParams params) throws IOException {

        File file = new File(params.getInputTxtFile());
        String workingPath = params.getWorkingDir();

        if (workingPath!=null && workingPath.isEmpty()) {
            workingPath=file.getParent();
        }

        File cssfile = new File(workingPath, params.getOutputFile() +".css");

        PrintWriter csswriter = new PrintWriter(cssfile.getAbsolutePath(), StandardCharsets.UTF_8);


        csswriter.println("table");
        csswriter.println("{");
            csswriter.println("}");
                csswriter.println("body");
                csswriter.println("{");
                    csswriter.println("background-color:#ffffff;");
                csswriter.println("}");
                csswriter.println("");
                csswriter.println("{");
                    csswriter.println("background-color:#E6E6FA;");
                csswriter.println("}");
                csswriter.println("td {background-color:#F0F8FF;font-size:"+Integer.toString(params.getFontSize() * 10)+"%;}");
                csswriter.println("{");
                    csswriter.println("font-size: "+Integer.toString(params.getFontSize() * 10)+"%;");
                csswriter.println("}");
                csswriter.println("table {border-style:outset}");
                csswriter.println("p {font-size: "+Integer.toString(params.getFontSize() * 10)+"%}");

                csswriter.close();

        return  cssfile.getName();
    }

}
