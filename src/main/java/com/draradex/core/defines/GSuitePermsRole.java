package com.draradex.core.defines;

/**
 * The role a Drive permission grants.
 */
public enum GSuitePermsRole {
    READER
}
