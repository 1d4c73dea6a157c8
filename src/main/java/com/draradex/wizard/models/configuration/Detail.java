/*
 * Holds detail-block settings on top of MainBlock, filled either by its constructors or by Jackson
 * through importFromJson. Jackson builds the object with the no-argument constructor and then
 * calls the setters. A JSON document that omits a property therefore keeps the constructor
 * default: an empty anchor list and multi-line off.
 */
package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import play.Logger;

/**
 * Unknown JSON keys are dropped without error, so a misspelt key silently leaves its field at the
 * default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Detail extends MainBlock {

    private static final Logger.ALogger logger = Logger.of(Detail.class);

    private boolean RemoveEmptySpaces;
    private boolean RemoveDelimitedOnlyLines;
    private boolean MultiLine;
    private boolean MultiLineShow;
    private int maxLineWidth;
    private int maxNumofLineinMulti;
    /**
     * The list is reached only through getMultiSet and setMultiSet, so with Jackson's default
     * accessor detection its JSON key is multiSet.
     */
    private List<MultiLineSettings> multiLineAnchorsSet;

    public Detail() {
        this.setMultiSet(new ArrayList<>());
        this.setMultiLine(false);
    }

    /**
     * Sets only the line width; maxNumofLineinMulti and the boolean flags keep the Java defaults
     * of 0 and false.
     */
    public Detail(int inMaxLineWidth) {
        this.setMultiSet(new ArrayList<>());
        this.setMaxLineWidth(inMaxLineWidth);
        this.setMultiLine(false);
    }

    /**
     * Logs the failure message and rethrows the same exception, so callers still see the original
     * error type.
     */
    public static Detail importFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = play.libs.Json.mapper();
            return objectMapper.treeToValue(jsonData, Detail.class);
        } catch (Exception e) {
            logger.error("Detail - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
            throw e;
        }
    }

    public boolean isRemoveEmptySpaces() {
        return RemoveEmptySpaces;
    }

    public void setRemoveEmptySpaces(boolean removeEmptySpaces) {
        RemoveEmptySpaces = removeEmptySpaces;
    }

    public boolean isRemoveDelimitedOnlyLines() {
        return RemoveDelimitedOnlyLines;
    }

    public void setRemoveDelimitedOnlyLines(boolean removeDelimitedOnlyLines) {
        RemoveDelimitedOnlyLines = removeDelimitedOnlyLines;
    }

    public List<MultiLineSettings> getMultiSet() {
        return multiLineAnchorsSet;
    }

    public void setMultiSet(List<MultiLineSettings> multiSet) {
        this.multiLineAnchorsSet = multiSet;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setMaxLineWidth(int maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public boolean isMultiLine() {
        return MultiLine;
    }

    public void setMultiLine(boolean multiLine) {
        MultiLine = multiLine;
    }

    public boolean isMultiLineShow() {
        return MultiLineShow;
    }

    public void setMultiLineShow(boolean multiLineShow) {
        MultiLineShow = multiLineShow;
    }

    public int getMaxNumofLineinMulti() {
        return maxNumofLineinMulti;
    }

    public void setMaxNumofLineinMulti(int maxNumofLineinMulti) {
        this.maxNumofLineinMulti = maxNumofLineinMulti;
    }
}
