package com.draradex.core.defines.acts;

import io.ebean.annotation.DbEnumValue;

/**
 * What a user did, stored in Activity.acttype by constant name. groupType names what the
 * activity's groupId refers to and totype what its toid refers to ("" when unused).
 */
public enum ActivityAction {
    USR_CREATED("", "user"),
    USR_LOGIN_SUCCESS("", ""),
    USR_LOGIN_WRONG_PASSWORD("", ""),
    USER_ACTIVATE("", ""),
    USER_LDAP_CREATED("", ""),
    USER_LDAP_LOGIN("", ""),
    CONNECTED_CLIENT("user", "client"),
    CREATED_RUN("", "run"),
    EXECUTED_PRINTJOB("", "printjob");

    public final String groupType;
    public final String totype;

    ActivityAction(String groupType, String totype) {
        this.groupType = groupType;
        this.totype = totype;
    }

    @DbEnumValue(length = 32)
    public String getValue() {
        return name();
    }
}
