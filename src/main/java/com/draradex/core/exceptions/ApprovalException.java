package com.draradex.core.exceptions;

public class ApprovalException extends Exception {
    public ApprovalException(String message) {
        super(message);
    }
}
