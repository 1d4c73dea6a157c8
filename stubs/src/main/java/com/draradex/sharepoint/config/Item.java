// Stand-in for one entry of the separate SharePoint library's job description, which no registry
// serves: a file for a list or library (type, name, folder) with its column values.
package com.draradex.sharepoint.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {
    private String filepath;
    private String type;
    private String name;
    private String folder;
    private String filename;
    @XmlElement(name = "column")
    private List<Column> columns = new ArrayList<>();

    public void addColumn(String name, String type, String value) {
        Column column = new Column();
        column.name = name;
        column.type = type;
        column.value = value;
        columns.add(column);
    }

    @Getter
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Column {
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String type;
        @XmlAttribute
        private String value;
    }
}
