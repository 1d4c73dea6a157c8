// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type ContattiTrasmittenteType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContattiTrasmittenteType", propOrder = {"telefono", "email"})
public class ContattiTrasmittenteType {

    @XmlElement(name = "Telefono")
    protected String telefono;

    @XmlElement(name = "Email")
    protected String email;

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }
}
