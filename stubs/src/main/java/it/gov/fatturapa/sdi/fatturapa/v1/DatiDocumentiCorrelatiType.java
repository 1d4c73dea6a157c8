// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type DatiDocumentiCorrelatiType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatiDocumentiCorrelatiType", propOrder = {"idDocumento", "data", "codiceCUP", "codiceCIG"})
public class DatiDocumentiCorrelatiType {

    @XmlElement(name = "IdDocumento", required = true)
    protected String idDocumento;

    @XmlElement(name = "Data")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;

    @XmlElement(name = "CodiceCUP")
    protected String codiceCUP;

    @XmlElement(name = "CodiceCIG")
    protected String codiceCIG;

    public String getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(String value) {
        this.idDocumento = value;
    }

    public XMLGregorianCalendar getData() {
        return data;
    }

    public void setData(XMLGregorianCalendar value) {
        this.data = value;
    }

    public String getCodiceCUP() {
        return codiceCUP;
    }

    public void setCodiceCUP(String value) {
        this.codiceCUP = value;
    }

    public String getCodiceCIG() {
        return codiceCIG;
    }

    public void setCodiceCIG(String value) {
        this.codiceCIG = value;
    }
}
