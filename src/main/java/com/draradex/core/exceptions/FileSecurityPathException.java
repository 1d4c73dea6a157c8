package com.draradex.core.exceptions;

public class FileSecurityPathException extends Exception {
    public FileSecurityPathException(String message) {
        super(message);
    }
}
