package com.draradex.noms.scripting;

/**
 * What a script is for, as the "type" key of its .conf file names it.
 */
public enum ScriptActionType {
    /**
     * The script computes the value of a report variable of the same name.
     */
    VARIABLE;

    /**
     * Case-insensitive; an unknown name throws IllegalArgumentException.
     */
    public static ScriptActionType fromString(String type) {
        return ScriptActionType.valueOf(type.trim().toUpperCase());
    }
}
