/*
 * Holds four label-type string constants; the value of START_AND_END_LABEL mixes upper and lower
 * case, so matches must use that exact spelling.
 */
package com.draradex.wizard.defines;

public class XmlTypes {

    public static final String NO_LABEL = "No_Label";
    public static final String START_LABEL = "Start_Label";
    public static final String START_AND_END_LABEL = "START_and_End_Label";
    public static final String END_LABEL = "End_Label";
}
