package com.draradex.core.exceptions;

public class PrintException extends Exception {
    public PrintException(String message) {
        super(message);
    }
}
