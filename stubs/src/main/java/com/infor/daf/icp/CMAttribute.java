// Stand-in for CMAttribute of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import lombok.Getter;
import lombok.Setter;

/**
 * An attribute of an item (name and value), or of an entity's definition (name, type, description,
 * required).
 */
@Getter
@Setter
public class CMAttribute {
    private String name;
    private String value;
    private String type = "string";
    private String description = "";
    private boolean required;

    public CMAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
