// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type AnagraficaType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnagraficaType", propOrder = {"denominazione", "nome", "cognome"})
public class AnagraficaType {

    @XmlElement(name = "Denominazione")
    protected String denominazione;

    @XmlElement(name = "Nome")
    protected String nome;

    @XmlElement(name = "Cognome")
    protected String cognome;

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String value) {
        this.denominazione = value;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String value) {
        this.cognome = value;
    }
}
