// Stand-in for CMException of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

/**
 * An IDM call failed: the service refused it, or it could not be reached.
 */
public class CMException extends Exception {

    public CMException(String message) {
        super(message);
    }

    public CMException(String message, Throwable cause) {
        super(message, cause);
    }
}
