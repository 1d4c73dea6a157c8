// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type ModalitaPagamentoType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ModalitaPagamentoType")
@XmlEnum
public enum ModalitaPagamentoType {

    @XmlEnumValue("MP01")
    MP01("MP01"),
    @XmlEnumValue("MP02")
    MP02("MP02"),
    @XmlEnumValue("MP03")
    MP03("MP03"),
    @XmlEnumValue("MP04")
    MP04("MP04"),
    @XmlEnumValue("MP05")
    MP05("MP05"),
    @XmlEnumValue("MP06")
    MP06("MP06"),
    @XmlEnumValue("MP07")
    MP07("MP07"),
    @XmlEnumValue("MP08")
    MP08("MP08"),
    @XmlEnumValue("MP09")
    MP09("MP09"),
    @XmlEnumValue("MP10")
    MP10("MP10"),
    @XmlEnumValue("MP11")
    MP11("MP11"),
    @XmlEnumValue("MP12")
    MP12("MP12"),
    @XmlEnumValue("MP13")
    MP13("MP13"),
    @XmlEnumValue("MP14")
    MP14("MP14"),
    @XmlEnumValue("MP15")
    MP15("MP15"),
    @XmlEnumValue("MP16")
    MP16("MP16"),
    @XmlEnumValue("MP17")
    MP17("MP17");

    private final String value;

    ModalitaPagamentoType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ModalitaPagamentoType fromValue(String v) {
        for (ModalitaPagamentoType c : ModalitaPagamentoType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
