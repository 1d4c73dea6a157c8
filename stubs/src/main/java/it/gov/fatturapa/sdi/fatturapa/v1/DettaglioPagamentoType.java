// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type DettaglioPagamentoType.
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
@XmlType(name = "DettaglioPagamentoType", propOrder = {"beneficiario", "modalitaPagamento", "dataScadenzaPagamento", "importoPagamento", "istitutoFinanziario", "iban", "abi", "cab", "bic"})
public class DettaglioPagamentoType {

    @XmlElement(name = "Beneficiario")
    protected String beneficiario;

    @XmlElement(name = "ModalitaPagamento", required = true)
    protected ModalitaPagamentoType modalitaPagamento;

    @XmlElement(name = "DataScadenzaPagamento")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataScadenzaPagamento;

    @XmlElement(name = "ImportoPagamento", required = true)
    protected BigDecimal importoPagamento;

    @XmlElement(name = "IstitutoFinanziario")
    protected String istitutoFinanziario;

    @XmlElement(name = "IBAN")
    protected String iban;

    @XmlElement(name = "ABI")
    protected String abi;

    @XmlElement(name = "CAB")
    protected String cab;

    @XmlElement(name = "BIC")
    protected String bic;

    public String getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(String value) {
        this.beneficiario = value;
    }

    public ModalitaPagamentoType getModalitaPagamento() {
        return modalitaPagamento;
    }

    public void setModalitaPagamento(ModalitaPagamentoType value) {
        this.modalitaPagamento = value;
    }

    public XMLGregorianCalendar getDataScadenzaPagamento() {
        return dataScadenzaPagamento;
    }

    public void setDataScadenzaPagamento(XMLGregorianCalendar value) {
        this.dataScadenzaPagamento = value;
    }

    public BigDecimal getImportoPagamento() {
        return importoPagamento;
    }

    public void setImportoPagamento(BigDecimal value) {
        this.importoPagamento = value;
    }

    public String getIstitutoFinanziario() {
        return istitutoFinanziario;
    }

    public void setIstitutoFinanziario(String value) {
        this.istitutoFinanziario = value;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String value) {
        this.iban = value;
    }

    public String getAbi() {
        return abi;
    }

    public void setAbi(String value) {
        this.abi = value;
    }

    public String getCab() {
        return cab;
    }

    public void setCab(String value) {
        this.cab = value;
    }

    public String getBic() {
        return bic;
    }

    public void setBic(String value) {
        this.bic = value;
    }
}
