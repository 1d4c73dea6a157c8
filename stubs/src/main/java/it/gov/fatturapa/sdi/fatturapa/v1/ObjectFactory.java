// Stand-in for the JAXB ObjectFactory generated (xjc) from the public FatturaPA 1.1 schema.
// It declares the root element FatturaElettronica, so JAXBContext.newInstance(package) finds the model.
package it.gov.fatturapa.sdi.fatturapa.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _FatturaElettronica_QNAME =
            new QName("http://www.fatturapa.gov.it/sdi/fatturapa/v1.1", "FatturaElettronica");

    public ObjectFactory() {
    }

    public FatturaElettronicaType createFatturaElettronicaType() {
        return new FatturaElettronicaType();
    }

    @XmlElementDecl(namespace = "http://www.fatturapa.gov.it/sdi/fatturapa/v1.1", name = "FatturaElettronica")
    public JAXBElement<FatturaElettronicaType> createFatturaElettronica(FatturaElettronicaType value) {
        return new JAXBElement<>(_FatturaElettronica_QNAME, FatturaElettronicaType.class, null, value);
    }
}
