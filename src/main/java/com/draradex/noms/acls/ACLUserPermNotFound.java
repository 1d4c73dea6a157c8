/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.draradex.noms.acls;

public class ACLUserPermNotFound extends Exception {
    private static final long serialVersionUID = 1L;
    public ACLUserPermNotFound(String message) {
        super(message);
    }
}
