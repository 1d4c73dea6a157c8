package com.draradex.core.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The signed pieces of a link: when it was made (epoch millis), the token over the id and, for
 * login links, the token over the login ("" otherwise). Made and checked by Passwords.
 */
@Getter
@AllArgsConstructor
public class SecureToken {
    private final long timestamp;
    private final String mainToken;
    private final String userToken;
}
