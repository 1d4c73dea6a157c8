package com.draradex.core.defines;

/**
 * Who a Drive permission is granted to.
 */
public enum GSuitePermsType {
    USER
}
