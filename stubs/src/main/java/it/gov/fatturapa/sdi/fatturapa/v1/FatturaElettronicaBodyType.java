// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type FatturaElettronicaBodyType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FatturaElettronicaBodyType", propOrder = {"datiGenerali", "datiBeniServizi", "datiPagamento", "allegati"})
public class FatturaElettronicaBodyType {

    @XmlElement(name = "DatiGenerali", required = true)
    protected DatiGeneraliType datiGenerali;

    @XmlElement(name = "DatiBeniServizi", required = true)
    protected DatiBeniServiziType datiBeniServizi;

    @XmlElement(name = "DatiPagamento")
    protected List<DatiPagamentoType> datiPagamento;

    @XmlElement(name = "Allegati")
    protected List<AllegatiType> allegati;

    public DatiGeneraliType getDatiGenerali() {
        return datiGenerali;
    }

    public void setDatiGenerali(DatiGeneraliType value) {
        this.datiGenerali = value;
    }

    public DatiBeniServiziType getDatiBeniServizi() {
        return datiBeniServizi;
    }

    public void setDatiBeniServizi(DatiBeniServiziType value) {
        this.datiBeniServizi = value;
    }

    public List<DatiPagamentoType> getDatiPagamento() {
        if (datiPagamento == null) {
            datiPagamento = new ArrayList<>();
        }
        return datiPagamento;
    }

    public List<AllegatiType> getAllegati() {
        if (allegati == null) {
            allegati = new ArrayList<>();
        }
        return allegati;
    }
}
