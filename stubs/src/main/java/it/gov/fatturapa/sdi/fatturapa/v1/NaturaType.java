// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type NaturaType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "NaturaType")
@XmlEnum
public enum NaturaType {

    @XmlEnumValue("N1")
    N1("N1"),
    @XmlEnumValue("N2")
    N2("N2"),
    @XmlEnumValue("N3")
    N3("N3"),
    @XmlEnumValue("N4")
    N4("N4"),
    @XmlEnumValue("N5")
    N5("N5"),
    @XmlEnumValue("N6")
    N6("N6");

    private final String value;

    NaturaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static NaturaType fromValue(String v) {
        for (NaturaType c : NaturaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
