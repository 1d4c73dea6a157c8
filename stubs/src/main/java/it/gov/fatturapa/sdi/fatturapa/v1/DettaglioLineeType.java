// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type DettaglioLineeType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DettaglioLineeType", propOrder = {"numeroLinea", "tipoCessionePrestazione", "descrizione", "quantita", "unitaMisura", "dataInizioPeriodo", "dataFinePeriodo", "prezzoUnitario", "prezzoTotale", "aliquotaIVA", "natura", "riferimentoAmministrazione"})
public class DettaglioLineeType {

    @XmlElement(name = "NumeroLinea", required = true)
    protected int numeroLinea;

    @XmlElement(name = "TipoCessionePrestazione")
    protected TipoCessionePrestazioneType tipoCessionePrestazione;

    @XmlElement(name = "Descrizione", required = true)
    protected String descrizione;

    @XmlElement(name = "Quantita")
    protected BigDecimal quantita;

    @XmlElement(name = "UnitaMisura")
    protected String unitaMisura;

    @XmlElement(name = "DataInizioPeriodo")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataInizioPeriodo;

    @XmlElement(name = "DataFinePeriodo")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataFinePeriodo;

    @XmlElement(name = "PrezzoUnitario", required = true)
    protected BigDecimal prezzoUnitario;

    @XmlElement(name = "PrezzoTotale", required = true)
    protected BigDecimal prezzoTotale;

    @XmlElement(name = "AliquotaIVA", required = true)
    protected BigDecimal aliquotaIVA;

    @XmlElement(name = "Natura")
    protected NaturaType natura;

    @XmlElement(name = "RiferimentoAmministrazione")
    protected String riferimentoAmministrazione;

    public int getNumeroLinea() {
        return numeroLinea;
    }

    public void setNumeroLinea(int value) {
        this.numeroLinea = value;
    }

    public TipoCessionePrestazioneType getTipoCessionePrestazione() {
        return tipoCessionePrestazione;
    }

    public void setTipoCessionePrestazione(TipoCessionePrestazioneType value) {
        this.tipoCessionePrestazione = value;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String value) {
        this.descrizione = value;
    }

    public BigDecimal getQuantita() {
        return quantita;
    }

    public void setQuantita(BigDecimal value) {
        this.quantita = value;
    }

    public String getUnitaMisura() {
        return unitaMisura;
    }

    public void setUnitaMisura(String value) {
        this.unitaMisura = value;
    }

    public XMLGregorianCalendar getDataInizioPeriodo() {
        return dataInizioPeriodo;
    }

    public void setDataInizioPeriodo(XMLGregorianCalendar value) {
        this.dataInizioPeriodo = value;
    }

    public XMLGregorianCalendar getDataFinePeriodo() {
        return dataFinePeriodo;
    }

    public void setDataFinePeriodo(XMLGregorianCalendar value) {
        this.dataFinePeriodo = value;
    }

    public BigDecimal getPrezzoUnitario() {
        return prezzoUnitario;
    }

    public void setPrezzoUnitario(BigDecimal value) {
        this.prezzoUnitario = value;
    }

    public BigDecimal getPrezzoTotale() {
        return prezzoTotale;
    }

    public void setPrezzoTotale(BigDecimal value) {
        this.prezzoTotale = value;
    }

    public BigDecimal getAliquotaIVA() {
        return aliquotaIVA;
    }

    public void setAliquotaIVA(BigDecimal value) {
        this.aliquotaIVA = value;
    }

    public NaturaType getNatura() {
        return natura;
    }

    public void setNatura(NaturaType value) {
        this.natura = value;
    }

    public String getRiferimentoAmministrazione() {
        return riferimentoAmministrazione;
    }

    public void setRiferimentoAmministrazione(String value) {
        this.riferimentoAmministrazione = value;
    }
}
