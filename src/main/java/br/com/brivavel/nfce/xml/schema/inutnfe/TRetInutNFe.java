package br.com.brivavel.nfce.xml.schema.inutnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Retorno do Pedido de Inutilização (retInutNFe); the code only unmarshals into it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutNFe")
public class TRetInutNFe {

}
