package com.draradex.noms.app.auth.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import models.acl.defines.ACLSubject;

import play.mvc.With;

/**
 * Marks a controller or action as needing a logged-in user; AuthAction does the checks.
 */
@With(AuthAction.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Authentication {

    /**
     * JSON makes AuthAction answer failures with JSON instead of a redirect to the login page.
     */
    ResponseType response() default ResponseType.DEFAULT;

    /**
     * A silent action goes on without a user when the login check fails.
     */
    boolean silent() default false;

    /**
     * Each subject must be granted to the user; empty means a login is enough.
     */
    ACLSubject[] perms() default {};
}
