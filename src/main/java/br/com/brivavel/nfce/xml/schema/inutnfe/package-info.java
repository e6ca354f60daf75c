/**
 * Places this package's elements, nested ones included, in the NF-e namespace.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package br.com.brivavel.nfce.xml.schema.inutnfe;
