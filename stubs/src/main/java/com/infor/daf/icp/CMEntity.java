// Stand-in for CMEntity of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import lombok.Getter;
import lombok.Setter;

/**
 * A document type of IDM with its attribute definitions.
 */
@Getter
@Setter
public class CMEntity {
    private String name;
    private String description = "";
    private CMAttributes attributes = new CMAttributes();

    /**
     * A new, not yet added item of this entity. The flags ask for the attribute and resource
     * collections, which every item here has.
     */
    public CMItem createItem(boolean withAttributes, boolean withResources) {
        return new CMItem(name);
    }
}
