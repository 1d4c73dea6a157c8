/*
 * Holds a header block's line range, appearance mode, marked flag and text lines on top of
 * MainBlock. The three-argument constructor derives appearance and marked from the range. Jackson
 * uses the no-argument constructor and then applies the JSON values through the setters.
 */
package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.wizard.defines.Configs;

import java.util.ArrayList;
import java.util.List;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Header extends MainBlock {

    private static final Logger.ALogger logger = Logger.of(Header.class);

    private int fromLine;
    private int toLine;
    private String appearance;
    private boolean marked;
    
    private List<String> text;


    /**
     * Unlike the three-argument constructor, this one gives an empty text list and standard
     * appearance even though both line numbers stay 0.
     */
    public Header() {
        this.setAppearance(Configs.HeaderAppearanceStandard);
        this.setMarked(false);
        this.setText(new ArrayList<>());
    }

    /**
     * Example: (0, 0, any) gives range 0-0, none and unmarked; (3, 5, true) gives standard and
     * marked; (0, 4, false) gives range 0-4, different positioning and unmarked. This constructor
     * never calls setText, so getText returns null until setText is called.
     */
    public Header(
            int headFrom,
            int headTo,
            boolean equalHeadPos
    ) {
        // Only when both ends are below 1 is the header treated as absent; a single end of 1 or
        // more is enough to reach the else branch.
        if (headFrom < 1 && headTo < 1) {
            this.setFromLine(0);
            this.setToLine(0);
            this.setAppearance(Configs.HeaderAppearanceNone);
            this.setMarked(false);
        } else {
            this.setFromLine(headFrom);
            this.setToLine(headTo);
            if (equalHeadPos) {
                this.setAppearance(Configs.HeaderAppearanceStandard);
            } else {
                this.setAppearance(Configs.HeaderAppearanceDifPos);
            }
            if (headTo > 0 && headFrom > 0) {
                this.setMarked(true);
            } else {
                this.setMarked(false);
            }
        }
    }

    /**
     * Logs and rethrows the original exception; unknown keys are skipped because of the class
     * annotation.
     */
    public static Header importFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = play.libs.Json.mapper();
            return objectMapper.treeToValue(jsonData, Header.class);
        } catch (Exception e) {
            logger.error("Header - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
            throw e;
        }
    }

    public int getFromLine() {
        return fromLine;
    }

    public void setFromLine(int fromLine) {
        this.fromLine = fromLine;
    }

    public int getToLine() {
        return toLine;
    }

    public void setToLine(int toLine) {
        this.toLine = toLine;
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public List<String> getText() {
        return text;
    }

    public void setText(List<String> text) {
        this.text = text;
    }

}
