// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type EsigibilitaIVAType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EsigibilitaIVAType")
@XmlEnum
public enum EsigibilitaIVAType {

    @XmlEnumValue("I")
    I("I"),
    @XmlEnumValue("D")
    D("D"),
    @XmlEnumValue("S")
    S("S");

    private final String value;

    EsigibilitaIVAType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EsigibilitaIVAType fromValue(String v) {
        for (EsigibilitaIVAType c : EsigibilitaIVAType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
