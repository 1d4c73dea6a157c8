package com.draradex.wizard.models.pdf.extras;

import com.draradex.wizard.models.configuration.ParentBlock;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * An object drawn on the designed page besides the report blocks: a logo, text, rectangle,
 * circle, barcode or image (Configs.EXTRAOBJ_*). Its settings are the JSON value, read into the
 * type's own class (ExtraObjectLogo, ExtraObjectRect...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraObject extends ParentBlock {

    private String id;
    private String type;
    private JsonNode value;

    public ExtraObject() {
    }

    public ExtraObject(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonNode getValue() {
        return value;
    }

    public void setValue(JsonNode value) {
        this.value = value;
    }
}
