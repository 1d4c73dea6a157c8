/*
 * Holds the action, per-page formats and lock flag shared by Header and Detail. Both inherit its
 * defaults: action Keep from the field initializer and an empty formatPages list from the
 * constructor.
 */
package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.wizard.defines.Configs;
import com.draradex.wizard.models.pdf.BlockFormat;

import java.util.ArrayList;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MainBlock extends ParentBlock {


    private static final Logger.ALogger logger = Logger.of(MainBlock.class);

    private String action = Configs.ActionKeep;
    private ArrayList<BlockFormat> formatPages;
    private boolean locked;

    public MainBlock() {
        this.setFormatPages(new ArrayList<>());
    }
    
    /**
     * Builds a MainBlock from the tree with Jackson; on failure it logs the message and rethrows
     * the same exception.
     */
    public static MainBlock importMainBlockFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = play.libs.Json.mapper();
            return objectMapper.treeToValue(jsonData, MainBlock.class);
        } catch (Exception e) {
            logger.error("MainBlock - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
            throw e;
        }
    }
    

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ArrayList<BlockFormat> getFormatPages() {
        return formatPages;
    }

    public void setFormatPages(ArrayList<BlockFormat> formatPages) {
        this.formatPages = formatPages;
    }

    /**
     * Overrides the ParentBlock lock accessors with this class's own field, so isLocked returns
     * whatever setLocked last stored here.
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
