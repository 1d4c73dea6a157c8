package com.draradex.core.defines;

/**
 * Sort direction. Both getValue() and toString() give the SQL keyword, since callers concatenate
 * either into order-by clauses.
 */
public enum OrderDir {
    ASC("asc"),
    DESC("desc");

    final String value;

    OrderDir(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
