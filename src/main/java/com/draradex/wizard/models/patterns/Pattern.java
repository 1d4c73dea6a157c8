package com.draradex.wizard.models.patterns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A line pattern of the layout, built of tokens, and where conv found it in the sample: page,
 * line, the line's text and, when it matched more than once, every match as "marks".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pattern {

    private int id;
    private String display;
    private String pattern;
    private List<PatternToken> tokens = new ArrayList<>();
    private int pageNumber;
    private int lineNumber;
    private String lineSample;
    private JsonNode marks;
    private boolean visible = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public List<PatternToken> getTokens() {
        return tokens;
    }

    public void setTokens(List<PatternToken> tokens) {
        this.tokens = tokens;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getLineSample() {
        return lineSample;
    }

    public void setLineSample(String lineSample) {
        this.lineSample = lineSample;
    }

    public JsonNode getMarks() {
        return marks;
    }

    public void setMarks(JsonNode marks) {
        this.marks = marks;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
