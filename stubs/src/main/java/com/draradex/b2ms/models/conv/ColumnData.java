// Stand-in for the column description of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves: one Column of ConvFile (format described in B2msInput).
package com.draradex.b2ms.models.conv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
public class ColumnData {
    @XmlElement(name = "HeaderName")
    private String headerName = "";
    @XmlElement(name = "DataType")
    private String dataType;
    @XmlElement(name = "FromPos")
    private int fromPos;
    @XmlElement(name = "ToPos")
    private int toPos;
    @XmlElement(name = "DetectedDataType")
    private String detectedDataType;
    @XmlElement(name = "DetectedDataTypeFormat")
    private String detectedDataTypeFormat;
    @XmlElement(name = "Formula")
    private boolean formula;
}
