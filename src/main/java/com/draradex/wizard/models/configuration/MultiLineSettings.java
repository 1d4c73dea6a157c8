/*
 * Holds one multi-line anchor setting of the kind kept in the list of Detail, with its own format,
 * anchor range, condition flag and pattern. Both constructors set a new BlockFormat, fromAnchor
 * -1, equalCondition true and an empty display. Jackson uses the no-argument constructor, so keys
 * missing from the JSON keep those values.
 */
package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.wizard.models.pdf.BlockFormat;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiLineSettings extends ParentBlock {


    public MultiLineSettings() {
        this.setFormat(new BlockFormat());
        this.setFromAnchor(-1);
        this.setEqualCondition(true);
        this.setDisplay("");
    }

    /**
     * Sets the same defaults plus the given id; toAnchor, index and blockid stay 0 and pattern
     * stays null.
     */
    public MultiLineSettings(int id) {
        this.setFormat(new BlockFormat());
        this.setFromAnchor(-1);
        this.setId(id);
        this.setEqualCondition(true);
        this.setDisplay("");
    }

    /**
     * Logs the failure and rethrows the same exception. The static logger is initialised when the
     * class loads, so its later declaration does not matter here.
     */
    public static MultiLineSettings importFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = play.libs.Json.mapper();
            return objectMapper.treeToValue(jsonData, MultiLineSettings.class);
        } catch (Exception e) {
            logger.error("MultiLineSettings - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
            throw e;
        }
    }
    /**
     * The fields are declared after the methods, which Java allows; id and blockid are separate
     * values with separate accessors.
     */
    private int id;
    private static final Logger.ALogger logger = Logger.of(MultiLineSettings.class);
    private int blockid;
    private int fromAnchor;
    private int toAnchor;
    private int index;
    private String display;
    private boolean equalCondition;
    private String pattern;
    private BlockFormat format;

    /**
     * Overrides the ParentBlock display accessors to use this class's own field, which both
     * constructors set.
     */
    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public void setDisplay(String display) {
        this.display = display;
    }

    public int getFromAnchor() {
        return fromAnchor;
    }

    public void setFromAnchor(int fromAnchor) {
        this.fromAnchor = fromAnchor;
    }

    public int getToAnchor() {
        return toAnchor;
    }

    public void setToAnchor(int toAnchor) {
        this.toAnchor = toAnchor;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEqualCondition() {
        return equalCondition;
    }

    public void setEqualCondition(boolean equalCondition) {
        this.equalCondition = equalCondition;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public BlockFormat getFormat() {
        return format;
    }

    public void setFormat(BlockFormat format) {
        this.format = format;
    }

    public int getBlockid() {
        return blockid;
    }

    public void setBlockid(int blockid) {
        this.blockid = blockid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
