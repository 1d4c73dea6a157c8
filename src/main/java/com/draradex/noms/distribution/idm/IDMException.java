/*
 * Checked exception that IDMUpload throws for unique-attribute settings and repository client
 * failures.
 */
package com.draradex.noms.distribution.idm;

public class IDMException extends Exception {

    private static final long serialVersionUID = 1L;

    public IDMException() { super(); }

    public IDMException(String message) { super(message); }
}
