/*
 * Response formats an Authentication annotation can request; AuthAction checks only JSON.
 */
package com.draradex.noms.app.auth.action;

public enum ResponseType {
        DEFAULT,
        JSON,
        XML,
        FILE,
        HTML;
    }
