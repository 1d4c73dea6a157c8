// Stand-in for CMAttributes of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import java.util.LinkedHashMap;

/**
 * Attributes by name; adding one replaces the attribute of the same name.
 */
public class CMAttributes extends LinkedHashMap<String, CMAttribute> {

    public void add(CMAttribute attribute) {
        put(attribute.getName(), attribute);
    }
}
