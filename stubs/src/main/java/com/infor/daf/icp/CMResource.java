// Stand-in for CMResource of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import java.net.URL;

import lombok.Getter;
import lombok.Setter;

/**
 * A file of an item. The main resource has the empty name; url is set once the service holds it.
 */
@Getter
@Setter
public class CMResource {
    private String name = "";
    private String filename;
    /** The bytes to send; null for a resource read from the service. */
    private byte[] data;
    private URL url;

    public CMResource(String filename, byte[] data) {
        this.filename = filename;
        this.data = data;
    }
}
