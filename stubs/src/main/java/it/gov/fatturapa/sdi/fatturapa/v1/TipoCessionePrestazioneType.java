// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type TipoCessionePrestazioneType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TipoCessionePrestazioneType")
@XmlEnum
public enum TipoCessionePrestazioneType {

    @XmlEnumValue("SC")
    SC("SC"),
    @XmlEnumValue("PR")
    PR("PR"),
    @XmlEnumValue("AB")
    AB("AB"),
    @XmlEnumValue("AC")
    AC("AC");

    private final String value;

    TipoCessionePrestazioneType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static TipoCessionePrestazioneType fromValue(String v) {
        for (TipoCessionePrestazioneType c : TipoCessionePrestazioneType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
