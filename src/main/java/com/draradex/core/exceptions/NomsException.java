package com.draradex.core.exceptions;

public class NomsException extends Exception {
    public NomsException(String message) {
        super(message);
    }
}
