/*
 * Holds the rows and headers produced for a tabular step and writes them to a JSON file. Jackson
 * serializes the object through its getters, so data, headers and columnsUpdated are written,
 * while the @JsonIgnore getter leaves allB2WCols out.
 */
package com.draradex.gen.wizard.models.instances;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.draradex.core.helpers.AppConfig;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import play.Logger;
import play.libs.Json;

public class OutputForTabularStep {

    private static final Logger.ALogger logger = Logger.of(OutputForTabularStep.class);

    /**
     * Each row is a map keyed by Integer. The list starts empty, while allB2WCols stays null until
     * it is set.
     */
    private ArrayList<Map<Integer, String>> data;
    private Map<Integer, String> headers;
    private boolean columnsUpdated = false;
    private ArrayList<b2wColumn> allB2WCols;

    public OutputForTabularStep() {
        this.headers = new HashMap<Integer, String>();
        this.setData(new ArrayList<Map<Integer, String>>());
    }

    /**
     * @return the data
     */
    public ArrayList<Map<Integer, String>> getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(ArrayList<Map<Integer, String>> data) {
        this.data = data;
    }

    /**
     * @return the headers
     */
    public Map<Integer, String> getHeaders() {
        return headers;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(Map<Integer, String> headers) {
        this.headers = headers;
    }

    @JsonIgnore
    public void exportJson(String filePath) throws IOException {
        try {
            // The shared Play mapper is copied so that enabling indentation does not change it for
            // other callers; output is indented only when AppConfig.isProd is false.
            ObjectMapper mapper = Json.mapper().copy();
            if (!AppConfig.isProd) {
                mapper.enable(SerializationFeature.INDENT_OUTPUT);
            }
            String jsonStr = mapper.writeValueAsString(this);
            // write to file
            try (FileWriter file = new FileWriter(filePath)) {
                file.write(jsonStr);
                logger.info("Exported id: , to file: " + filePath);
            }
        } catch (JsonProcessingException e) {
            logger.error("Failed to export {} ", filePath, e);
        }
    }

    /**
     * @return the columnsUpdated
     */
    public boolean isColumnsUpdated() {
        return columnsUpdated;
    }

    /**
     * @param columnsUpdated the columnsUpdated to set
     */
    public void setColumnsUpdated(boolean columnsUpdated) {
        this.columnsUpdated = columnsUpdated;
    }

    /**
     * @return the allB2WCols
     */
    @JsonIgnore
    public ArrayList<b2wColumn> getAllB2WCols() {
        return allB2WCols;
    }

    /**
     * @param allB2WCols the allB2WCols to set
     */
    public void setAllB2WCols(ArrayList<b2wColumn> allB2WCols) {
        this.allB2WCols = allB2WCols;
    }

}
