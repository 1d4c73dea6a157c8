package com.draradex.core.exceptions;

/**
 * The desktop client is not connected or did not answer. Unchecked: it passes through methods
 * that declare only RuntimeException.
 */
public class ClientOfflineException extends RuntimeException {

    public ClientOfflineException(String message) {
        super(message);
    }

    /**
     * The message names the failed action; username and clientId (the client looked for) are not
     * read by any handler.
     */
    public ClientOfflineException(String message, String username, int clientId) {
        super(message);
    }
}
