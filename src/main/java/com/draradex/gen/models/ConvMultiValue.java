/*
 * Pairs a block's space-joined text with a sequence index; the no-argument form starts with empty
 * text and seq -1.
 */
package com.draradex.gen.models;

public class ConvMultiValue {

    private String tagValue = "";
    private int seq = -1;

    public ConvMultiValue() {

    }

    public ConvMultiValue(String tval, int sq) {
        setTagValue(tval);
        setSeq(sq);
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

}
