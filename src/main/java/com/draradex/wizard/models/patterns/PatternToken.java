package com.draradex.wizard.models.patterns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *
 * This Class represent a single Token of a Built Pattern.
 * It is holding the start within the Pattern string (as offset index),
 * the END (as offset index) and the matching Datatype of the Token
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatternToken {
    
    private int tokenStart; //Start position of the Token within the built Pattern
    private int tokenEnd; //End position of the Token within the built Pattern
    /**
     * Stays -1 unless setUiid is called, including when the JSON has no uiid field.
     */
    private int uiid = -1; // UIID on format

    private TokenDatatype datatype; //This Token are matching Datatype

    /**
     * Constructor
     */
    public PatternToken() {
        // Starts with an empty TokenDatatype, so getDatatype() is not null unless
        // setDatatype(null) is called later.
        setDatatype(new TokenDatatype());
    }

    /**
     * ================================
     * GETTERS AND SETTERS
     * ================================
     */

    public int getTokenStart() {
        return tokenStart;
    }
    public void setTokenStart(int from) {
        this.tokenStart = from;
    }

    public int getTokenEnd() {
        return tokenEnd;
    }
    public void setTokenEnd(int to) {
        this.tokenEnd = to;
    }

    public TokenDatatype getDatatype() {
        return datatype;
    }
    public void setDatatype(TokenDatatype datatype) {
        this.datatype = datatype;
    }

    public int getUiid() {
        return uiid;
    }

    public void setUiid(int uiid) {
        this.uiid = uiid;
    }
}
