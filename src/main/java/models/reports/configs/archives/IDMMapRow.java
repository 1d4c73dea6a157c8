/*
 * One mapping row of an IDM archive, pairing a name with a value; computedValue lives only in
 * memory because both its accessors carry @JsonIgnore, so Jackson neither writes nor reads it.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IDMMapRow {

    private String name;
    private String value;
    private String computedValue;


    public IDMMapRow() {}

    /**
     * Copies all three fields, including computedValue, which a JSON round trip would lose.
     */
    public IDMMapRow(IDMMapRow row) {
        this.setComputedValue(row.getComputedValue());
        this.setName(row.getName());
        this.setValue(row.getValue());
    }

    /**
     * Arguments are name, value and computedValue in that order; IDM.AddMapRow passes its value
     * for both of the last two.
     */
    public IDMMapRow(String _name, String _value, String computedValue) {
        this.setName(_name);
        this.setValue(_value);
        if (computedValue != null) {
            this.setComputedValue(computedValue);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public @JsonIgnore String getComputedValue() {
        return computedValue;
    }

    public @JsonIgnore void setComputedValue(String computedValue) {
        this.computedValue = computedValue;
    }
}
