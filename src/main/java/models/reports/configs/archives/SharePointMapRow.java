package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One SharePoint list column set on upload: its name, column type and value. computedValue is the
 * value with the run's variables filled in; it is not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SharePointMapRow {

    private String name;
    private String type;
    private String value;
    private String computedValue;

    public SharePointMapRow() {}

    public SharePointMapRow(SharePointMapRow row) {
        this.setName(row.getName());
        this.setType(row.getType());
        this.setValue(row.getValue());
        this.setComputedValue(row.getComputedValue());
    }

    public SharePointMapRow(String name, String type, String value) {
        this.setName(name);
        this.setType(type);
        this.setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
