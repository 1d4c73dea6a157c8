// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type RegimeFiscaleType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RegimeFiscaleType")
@XmlEnum
public enum RegimeFiscaleType {

    @XmlEnumValue("RF01")
    RF01("RF01"),
    @XmlEnumValue("RF02")
    RF02("RF02"),
    @XmlEnumValue("RF03")
    RF03("RF03"),
    @XmlEnumValue("RF04")
    RF04("RF04"),
    @XmlEnumValue("RF05")
    RF05("RF05"),
    @XmlEnumValue("RF06")
    RF06("RF06"),
    @XmlEnumValue("RF07")
    RF07("RF07"),
    @XmlEnumValue("RF08")
    RF08("RF08"),
    @XmlEnumValue("RF09")
    RF09("RF09"),
    @XmlEnumValue("RF10")
    RF10("RF10"),
    @XmlEnumValue("RF11")
    RF11("RF11"),
    @XmlEnumValue("RF12")
    RF12("RF12"),
    @XmlEnumValue("RF13")
    RF13("RF13"),
    @XmlEnumValue("RF14")
    RF14("RF14"),
    @XmlEnumValue("RF15")
    RF15("RF15"),
    @XmlEnumValue("RF16")
    RF16("RF16"),
    @XmlEnumValue("RF17")
    RF17("RF17"),
    @XmlEnumValue("RF18")
    RF18("RF18");

    private final String value;

    RegimeFiscaleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static RegimeFiscaleType fromValue(String v) {
        for (RegimeFiscaleType c : RegimeFiscaleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
