package com.draradex.core.defines;

public enum Justify {
    LEFT("Left");

    final String value;

    Justify(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
