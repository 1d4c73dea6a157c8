// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type DatiGeneraliDocumentoType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatiGeneraliDocumentoType", propOrder = {"tipoDocumento", "divisa", "data", "numero", "importoTotaleDocumento", "arrotondamento", "causale"})
public class DatiGeneraliDocumentoType {

    @XmlElement(name = "TipoDocumento", required = true)
    protected TipoDocumentoType tipoDocumento;

    @XmlElement(name = "Divisa", required = true)
    protected String divisa;

    @XmlElement(name = "Data", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;

    @XmlElement(name = "Numero", required = true)
    protected String numero;

    @XmlElement(name = "ImportoTotaleDocumento")
    protected BigDecimal importoTotaleDocumento;

    @XmlElement(name = "Arrotondamento")
    protected BigDecimal arrotondamento;

    @XmlElement(name = "Causale")
    protected List<String> causale;

    public TipoDocumentoType getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(TipoDocumentoType value) {
        this.tipoDocumento = value;
    }

    public String getDivisa() {
        return divisa;
    }

    public void setDivisa(String value) {
        this.divisa = value;
    }

    public XMLGregorianCalendar getData() {
        return data;
    }

    public void setData(XMLGregorianCalendar value) {
        this.data = value;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String value) {
        this.numero = value;
    }

    public BigDecimal getImportoTotaleDocumento() {
        return importoTotaleDocumento;
    }

    public void setImportoTotaleDocumento(BigDecimal value) {
        this.importoTotaleDocumento = value;
    }

    public BigDecimal getArrotondamento() {
        return arrotondamento;
    }

    public void setArrotondamento(BigDecimal value) {
        this.arrotondamento = value;
    }

    public List<String> getCausale() {
        if (causale == null) {
            causale = new ArrayList<>();
        }
        return causale;
    }
}
