// Stand-in for CMAttribute of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

/**
 * An attribute of an item (name and value), or of an entity's definition (name, no value).
 */
public class CMAttribute {
    private final String name;
    private final String value;

    public CMAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
