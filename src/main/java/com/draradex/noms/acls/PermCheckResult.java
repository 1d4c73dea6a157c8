/*
 * Wraps a possibly null permission cache row. isAllowed is true only when a row exists and it
 * reports allow, so no row counts as not allowed.
 */
package com.draradex.noms.acls;

import models.acl.ACLPermCache;

public class PermCheckResult {
    private ACLPermCache permCache;

    public PermCheckResult(ACLPermCache permCache) {
        this.setPermCache(permCache);
    }
    public ACLPermCache getPermCache() {
        return permCache;
    }

    public void setPermCache(ACLPermCache permCache) {
        this.permCache = permCache;
    }

    public boolean isAllowed() {
        return getPermCache() != null && getPermCache().isAllow();
    }
}
