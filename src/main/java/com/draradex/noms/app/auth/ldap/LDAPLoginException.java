/*
 * LDAP-specific login failure; as a UserLoginException subtype, LoginCheck.check can rethrow it
 * unchanged.
 */
package com.draradex.noms.app.auth.ldap;

import com.draradex.noms.app.auth.UserLoginException;

public class LDAPLoginException extends UserLoginException {

    private static final long serialVersionUID = 1L;

    public LDAPLoginException() {
    }

    public LDAPLoginException(String message) {
        super(message);
    }
}
