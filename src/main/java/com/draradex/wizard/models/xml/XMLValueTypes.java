/*
 * Lists the kinds of value an XML property can take.
 */
package com.draradex.wizard.models.xml;

public enum XMLValueTypes {
    FixedBlock,
    FloatingValue,
    Pattern,
    PatternSEQ,
    Variable,
    Static,
    ATTACHMENT,
    ENUM
}
