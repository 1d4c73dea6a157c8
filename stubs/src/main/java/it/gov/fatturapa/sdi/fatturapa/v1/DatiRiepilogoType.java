// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type DatiRiepilogoType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatiRiepilogoType", propOrder = {"aliquotaIVA", "natura", "speseAccessorie", "arrotondamento", "imponibileImporto", "imposta", "esigibilitaIVA", "riferimentoNormativo"})
public class DatiRiepilogoType {

    @XmlElement(name = "AliquotaIVA", required = true)
    protected BigDecimal aliquotaIVA;

    @XmlElement(name = "Natura")
    protected NaturaType natura;

    @XmlElement(name = "SpeseAccessorie")
    protected BigDecimal speseAccessorie;

    @XmlElement(name = "Arrotondamento")
    protected BigDecimal arrotondamento;

    @XmlElement(name = "ImponibileImporto", required = true)
    protected BigDecimal imponibileImporto;

    @XmlElement(name = "Imposta", required = true)
    protected BigDecimal imposta;

    @XmlElement(name = "EsigibilitaIVA")
    protected EsigibilitaIVAType esigibilitaIVA;

    @XmlElement(name = "RiferimentoNormativo")
    protected String riferimentoNormativo;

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

    public BigDecimal getSpeseAccessorie() {
        return speseAccessorie;
    }

    public void setSpeseAccessorie(BigDecimal value) {
        this.speseAccessorie = value;
    }

    public BigDecimal getArrotondamento() {
        return arrotondamento;
    }

    public void setArrotondamento(BigDecimal value) {
        this.arrotondamento = value;
    }

    public BigDecimal getImponibileImporto() {
        return imponibileImporto;
    }

    public void setImponibileImporto(BigDecimal value) {
        this.imponibileImporto = value;
    }

    public BigDecimal getImposta() {
        return imposta;
    }

    public void setImposta(BigDecimal value) {
        this.imposta = value;
    }

    public EsigibilitaIVAType getEsigibilitaIVA() {
        return esigibilitaIVA;
    }

    public void setEsigibilitaIVA(EsigibilitaIVAType value) {
        this.esigibilitaIVA = value;
    }

    public String getRiferimentoNormativo() {
        return riferimentoNormativo;
    }

    public void setRiferimentoNormativo(String value) {
        this.riferimentoNormativo = value;
    }
}
