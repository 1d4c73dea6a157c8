/*
 * Request-attribute keys that AuthAction sets and controllers read: the authenticated user, a last
 * message, and the measured authentication time.
 */
package com.draradex.noms.app.auth.action;

import models.users.User;

import play.libs.typedmap.TypedKey;

public enum Attrs {
        ;
        public static final play.libs.typedmap.TypedKey<User> ARG_USER = TypedKey.create("user");
        public static final play.libs.typedmap.TypedKey<String> LAST_MSG = TypedKey.create("lastmsg");
        public static final play.libs.typedmap.TypedKey<Long> AUTH_TIME = TypedKey.create("authtime");
}
