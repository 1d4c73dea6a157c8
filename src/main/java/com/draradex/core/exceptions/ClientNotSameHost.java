package com.draradex.core.exceptions;

/**
 * The desktop client is connected from another address than the request. Unchecked: it passes
 * through methods that declare only RuntimeException.
 */
public class ClientNotSameHost extends RuntimeException {
    public ClientNotSameHost(String message) {
        super(message);
    }
}
