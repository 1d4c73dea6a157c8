package com.draradex.noms.distribution.idm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A document type of the IDM server with its attributes, kept in the archive settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDMEntity {

    private String name;
    private String description;
    private List<IDMEntityAttribute> attributes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<IDMEntityAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<IDMEntityAttribute> attributes) {
        this.attributes = attributes;
    }
}
