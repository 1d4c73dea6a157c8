/*
 * Models an output file name template as an ordered list of OutputFilePart entries: free text,
 * DATE or TIME placeholders with an optional format, and other named placeholders. The string
 * constructor parses a template into parts and getFileName writes the parts back into template
 * form. Jackson builds instances through the no-argument constructor and setParts, since the
 * parsing constructor and getFileName carry @JsonIgnore.
 */
package models.reports.configs.file;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutputFile {

    private List<OutputFilePart> parts = new ArrayList<>();

    /**
     * Starts with one free-text part holding a fixed default name, kept unless setParts replaces
     * the list.
     */
    public OutputFile() {
        this.parts = new ArrayList<>();
        this.getParts().add(new OutputFilePart("FREE_TEXT", "b2win1")); // Default FILE name
    }


    /**
     * Reads the template left to right, one free-text run or one placeholder per pass; an empty
     * string yields no parts and a null one throws NullPointerException.
     */
    public @JsonIgnore OutputFile(String outputfile) {
        int nextVarPos = -1;
        this.parts = new ArrayList<>();
        while (!outputfile.isEmpty()) {
            nextVarPos = outputfile.indexOf("<");
            // Example "r_<DATE:yy>_<USER>": the first pass adds FREE_TEXT "r_" and DATE named
            // "yy"; the rest "_<USER>" then gives FREE_TEXT "_" and a part whose option is "USER"
            // with an empty name.
            if (nextVarPos == -1 || outputfile.indexOf(">", nextVarPos) == -1) {
                //Free Text
                this.parts.add(new OutputFilePart("FREE_TEXT", outputfile));
                outputfile = "";
            } else {
                if (nextVarPos > 0) {
                    this.parts.add(new OutputFilePart("FREE_TEXT", outputfile.substring(0, nextVarPos)));
                }
                //Match Option
                String dateTimeVarName = "";
                // The length check keeps charAt(nextVarPos + 5) in range. A template ending in
                // "<DATE" has no closing '>' and is kept as free text above.
                if (outputfile.length() > nextVarPos + 5) {
                    dateTimeVarName = outputfile.substring(nextVarPos + 1, nextVarPos + 5);
                }
                // Any other placeholder becomes the part's option with an empty name; "<>" gives
                // an empty option, which getFileName later drops.
                if (dateTimeVarName.equals("DATE") || dateTimeVarName.equals("TIME")) {
                    // The format runs from the first ':' to the first '>' of the remaining text;
                    // "<DATE>" without a colon gets an empty name.
                    if (outputfile.charAt(nextVarPos + 5) == ':') {
                        this.parts.add(new OutputFilePart(dateTimeVarName,
                                outputfile.substring(outputfile.indexOf(":") + 1,
                                        outputfile.indexOf(">"))));
                    } else {
                        this.parts.add(new OutputFilePart(dateTimeVarName, ""));
                    }
                } else {
                    // An unclosed '<' is kept as free text above, so a closing '>' follows the
                    // '<' here.
                    this.parts.add(new OutputFilePart(outputfile.substring(
                            outputfile.indexOf("<") + 1,
                            outputfile.indexOf(">")), ""));
                }
                // Drops everything through the first '>', so the next pass starts right after the
                // placeholder just read.
                outputfile = outputfile.substring(outputfile.indexOf(">") + 1);
            }
        }
    }


    public List<OutputFilePart> getParts() {
        return parts;
    }

    public void setParts(List<OutputFilePart> parts) {
        this.parts = parts;
    }

    /**
     * Reverses the parse: DATE and TIME parts become "<DATE>" or "<DATE:fmt>", free text is copied
     * as is, other parts become "<option>", and parts with an empty option are left out.
     */
    public @JsonIgnore String getFileName() {
        StringBuilder fileName = new StringBuilder();
        for (OutputFilePart filePart : parts) {
            if (filePart.getOption().equals("DATE") || filePart.getOption().equals("TIME")) {
                if (filePart.getName().isEmpty()) {
                    fileName.append("<").append(filePart.getOption()).append(">");
                } else {
                    fileName.append("<").append(filePart.getOption())
                            .append(":").append(filePart.getName()).append(">");
                }
                continue;
            }

            if (filePart.getOption().equals("FREE_TEXT")) {
                fileName.append(filePart.getName());
                continue;
            }

            if (!filePart.getOption().isEmpty()) {
                fileName.append("<").append(filePart.getOption()).append(">");
            }
        }
        return fileName.toString();
    }

}
