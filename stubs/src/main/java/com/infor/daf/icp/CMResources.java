// Stand-in for CMResources of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import java.util.LinkedHashMap;

/**
 * Resources by name ("" is the main one); adding one replaces the resource of the same name.
 */
public class CMResources extends LinkedHashMap<String, CMResource> {

    public void add(CMResource resource) {
        put(resource.getName(), resource);
    }
}
