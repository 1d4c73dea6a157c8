// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type TipoDocumentoType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TipoDocumentoType")
@XmlEnum
public enum TipoDocumentoType {

    @XmlEnumValue("TD01")
    TD01("TD01"),
    @XmlEnumValue("TD02")
    TD02("TD02"),
    @XmlEnumValue("TD03")
    TD03("TD03"),
    @XmlEnumValue("TD04")
    TD04("TD04"),
    @XmlEnumValue("TD05")
    TD05("TD05"),
    @XmlEnumValue("TD06")
    TD06("TD06");

    private final String value;

    TipoDocumentoType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static TipoDocumentoType fromValue(String v) {
        for (TipoDocumentoType c : TipoDocumentoType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
