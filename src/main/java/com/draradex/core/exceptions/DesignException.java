package com.draradex.core.exceptions;

public class DesignException extends Exception {
    public DesignException(String message) {
        super(message);
    }
}
