package br.com.brivavel.nfce.xml.schema.enveventocancnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Retorno de Lote de Envio (retEnvEvento); the code only unmarshals into it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento")
public class TRetEnvEvento {

}
