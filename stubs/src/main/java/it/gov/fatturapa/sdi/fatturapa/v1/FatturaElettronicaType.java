// Stand-in for the JAXB class generated (xjc) from the public FatturaPA 1.1 schema: complex type
// FatturaElettronicaType, the document root (one header, one or more bodies, attribute versione).
package it.gov.fatturapa.sdi.fatturapa.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FatturaElettronicaType", propOrder = {"fatturaElettronicaHeader", "fatturaElettronicaBody"})
public class FatturaElettronicaType {

    @XmlElement(name = "FatturaElettronicaHeader", required = true)
    protected FatturaElettronicaHeaderType fatturaElettronicaHeader;

    @XmlElement(name = "FatturaElettronicaBody", required = true)
    protected List<FatturaElettronicaBodyType> fatturaElettronicaBody;

    /**
     * Required by the schema, which allows the one value "1.1".
     */
    @XmlAttribute(name = "versione", required = true)
    protected VersioneSchemaType versione = VersioneSchemaType.V_1_1;

    public FatturaElettronicaHeaderType getFatturaElettronicaHeader() {
        return fatturaElettronicaHeader;
    }

    public void setFatturaElettronicaHeader(FatturaElettronicaHeaderType value) {
        this.fatturaElettronicaHeader = value;
    }

    public List<FatturaElettronicaBodyType> getFatturaElettronicaBody() {
        if (fatturaElettronicaBody == null) {
            fatturaElettronicaBody = new ArrayList<>();
        }
        return fatturaElettronicaBody;
    }

    public VersioneSchemaType getVersione() {
        return versione;
    }

    public void setVersione(VersioneSchemaType value) {
        this.versione = value;
    }
}
