package com.draradex.noms.distribution.idm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.infor.daf.icp.CMAttribute;

/**
 * An attribute of an IDM document type; its name is what a mapping row fills.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDMEntityAttribute {

    private String name;

    public IDMEntityAttribute() {
    }

    public IDMEntityAttribute(CMAttribute attribute) {
        this.name = attribute.getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
