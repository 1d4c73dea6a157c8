// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: simple type CondizioniPagamentoType (an enumeration).
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CondizioniPagamentoType")
@XmlEnum
public enum CondizioniPagamentoType {

    @XmlEnumValue("TP01")
    TP01("TP01"),
    @XmlEnumValue("TP02")
    TP02("TP02"),
    @XmlEnumValue("TP03")
    TP03("TP03");

    private final String value;

    CondizioniPagamentoType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static CondizioniPagamentoType fromValue(String v) {
        for (CondizioniPagamentoType c : CondizioniPagamentoType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
