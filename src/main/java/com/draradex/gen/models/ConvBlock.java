/*
 * Holds one rectangular text block of a converted page: its type string, numeric id, column and
 * line bounds, pattern sequence and family, and the extracted lines. ConvOutputB2W fills the text
 * and the first-block markers. ConvPage.sortBlocks orders blocks with the type-based compareTo,
 * which puts main blocks ahead of the rest.
 */
package com.draradex.gen.models;

import java.util.ArrayList;

public class ConvBlock implements Comparable<ConvBlock> {
    private String type;
    private int id;
    private int startColumn;
    private int endColumn;
    private int startLine;
    private int endLine;
    /**
     * ConvOutputB2W.getFirstBlock compares this counter to find an earlier block with the same id
     * and type on the page.
     */
    private int blockCounter;
    /**
     * For "pattern" blocks, geBlockListByID subtracts one from this value, so a sequence of 1
     * becomes index 0.
     */
    private int patternSequence;
    private String display;
    private String patternFamily;
    private ArrayList<String> text;
    /**
     * Set to true when no block with the same id and type and a smaller counter is on the page;
     * otherwise firstStartLine gets that block's start line instead.
     */
    private boolean first;
    private int firstStartLine;

    public ConvBlock() {
        // Display starts as an empty string, while type, text and patternFamily stay null until
        // set.
        setDisplay("");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public int getStartColumn() {
        return startColumn;
    }
    
    public void setStartColumn(int startCol) {
        this.startColumn = startCol;
    }
    
    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endCol) {
        this.endColumn = endCol;
    }
    public int getStartLine() {
        return startLine;
    }
    
    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }
    
    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getBlockCounter() {
        return blockCounter;
    }

    public void setBlockCounter(int blockCounter) {
        this.blockCounter = blockCounter;
    }

    public ArrayList<String> getText() {
        return text;
    }

    public void setText(ArrayList<String> text) {
        this.text = text;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }   

    public int getPatternSequence() {
        return patternSequence;
    }

    public void setPatternSequence(int patternSequence) {
        this.patternSequence = patternSequence;
    }

    public String getPatternFamily() {
        return patternFamily;
    }

    public void setPatternFamily(String patternFamily) {
        this.patternFamily = patternFamily;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getFirstStartLine() {
        return firstStartLine;
    }

    public void setFirstStartLine(int firstStartLine) {
        this.firstStartLine = firstStartLine;
    }
    
    /**
     * Ranks by type only: "detail", "main header" and "title" count as main and sort before every
     * other type. Two blocks on the same side compare equal, so Collections.sort, which is stable,
     * keeps their relative order. A null type on either block throws NullPointerException.
     */
    @Override
   public int compareTo(ConvBlock compareWith) {
        boolean isMain = getType().equals("detail") || getType().equals("main header") || getType().equals("title");
        boolean isOtherMain = compareWith.getType().equals("detail") || compareWith.getType().equals("main header") || compareWith.getType().equals("title");
        if(!isOtherMain && isMain){
            return -1;
        } else if(isOtherMain && !isMain){
            return 1;
        } else {
            return 0;
        }                
    }
    
}
