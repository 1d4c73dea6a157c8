// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type AllegatiType.
// Only the elements that conf/xsds/fatturapa_v1.1.json maps are declared.
package it.gov.fatturapa.sdi.fatturapa.v1;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AllegatiType", propOrder = {"nomeAttachment", "formatoAttachment", "descrizioneAttachment", "attachment"})
public class AllegatiType {

    @XmlElement(name = "NomeAttachment", required = true)
    protected String nomeAttachment;

    @XmlElement(name = "FormatoAttachment")
    protected String formatoAttachment;

    @XmlElement(name = "DescrizioneAttachment")
    protected String descrizioneAttachment;

    @XmlElement(name = "Attachment", required = true)
    protected byte[] attachment;

    public String getNomeAttachment() {
        return nomeAttachment;
    }

    public void setNomeAttachment(String value) {
        this.nomeAttachment = value;
    }

    public String getFormatoAttachment() {
        return formatoAttachment;
    }

    public void setFormatoAttachment(String value) {
        this.formatoAttachment = value;
    }

    public String getDescrizioneAttachment() {
        return descrizioneAttachment;
    }

    public void setDescrizioneAttachment(String value) {
        this.descrizioneAttachment = value;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public void setAttachment(byte[] value) {
        this.attachment = value;
    }
}
