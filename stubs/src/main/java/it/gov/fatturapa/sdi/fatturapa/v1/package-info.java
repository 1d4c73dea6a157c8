// Stand-in for the package annotation that xjc generates from the public FatturaPA 1.1 schema:
// the root element is in the schema's namespace, the child elements are unqualified.
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.fatturapa.gov.it/sdi/fatturapa/v1.1")
package it.gov.fatturapa.sdi.fatturapa.v1;
