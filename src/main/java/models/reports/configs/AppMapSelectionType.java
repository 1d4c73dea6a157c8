package models.reports.configs;

import io.ebean.annotation.DbEnumValue;

/**
 * Each constant's lowercase code is what gets stored, so renaming a constant leaves stored values
 * unaffected.
 */
public enum AppMapSelectionType {

    USERMAP("usermap"),
    MANUAL("manual");

    final String selType;

    /**
     * Construct an enum with the associated Code.
     *
     * @param selType - the enum value to associate with the element.
     */
    AppMapSelectionType(String selType) {
        this.selType = selType;
    }

    /**
     * Ebean stores and matches this string instead of the constant name, so changing a code
     * affects stored rows.
     */
    @DbEnumValue
    public String getValue() {
        return selType;
    }

}
