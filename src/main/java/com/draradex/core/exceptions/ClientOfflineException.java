package com.draradex.core.exceptions;

/**
 * The desktop client is not connected or did not answer. Unchecked: it passes through methods
 * that declare only RuntimeException.
 */
public class ClientOfflineException extends RuntimeException {
    private final String username;
    private final int clientId;

    public ClientOfflineException(String message) {
        this(message, "", 0);
    }

    public ClientOfflineException(String message, String username, int clientId) {
        super(message);
        this.username = username;
        this.clientId = clientId;
    }

    public String getUsername() {
        return username;
    }

    public int getClientId() {
        return clientId;
    }
}
