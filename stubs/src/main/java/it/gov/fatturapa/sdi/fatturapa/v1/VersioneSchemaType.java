// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type VersioneSchemaType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VersioneSchemaType")
@XmlEnum
public enum VersioneSchemaType {

    @XmlEnumValue("1.1")
    V_1_1("1.1");

    private final String value;

    VersioneSchemaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static VersioneSchemaType fromValue(String v) {
        for (VersioneSchemaType c : VersioneSchemaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
