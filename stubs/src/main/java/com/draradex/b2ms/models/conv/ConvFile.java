// Stand-in for the conversion descriptor of the separate Excel/Word library (b2ms-2.0.jar), which
// no registry serves: the ConvFile part of B2msInput (format described there), written by conv.
package com.draradex.b2ms.models.conv;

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
public class ConvFile {

    @XmlElement(name = "NumOfPivotCols")
    private int numOfPivotCols;
    @XmlElement(name = "NumOfHeadLines")
    private int numOfHeadLines;
    @XmlElement(name = "Delimiter")
    private String delimiter = "|";
    @XmlElement(name = "MaxNumOfMultiLines")
    private int maxNumOfMultiLines;
    @XmlElement(name = "NumOfBlocks")
    private int numOfBlocks;
    @XmlElement(name = "ThousandSeparator")
    private String thousandSeparator = ",";
    @XmlElement(name = "DateOrder")
    private String dateOrder = "dmy";
    @XmlElement(name = "Column")
    private ArrayList<ColumnData> cols = new ArrayList<>();
    @XmlElement(name = "SortBy")
    private List<SortKey> sortBy = new ArrayList<>();

    /**
     * One column per Column element.
     */
    public int getNumofCols() {
        return cols.size();
    }

    /**
     * The column at the 0-based position id.
     */
    public ColumnData getColbyID(int id) {
        return cols.get(id);
    }

    @Getter
    @Setter
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SortKey {
        @XmlAttribute
        private int column;
        @XmlAttribute
        private boolean descending;
    }
}
