package br.com.brivavel.nfce.xml.schema.envinfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Retorno do Pedido de Autorização da Nota Fiscal Eletrônica (retEnviNFe); the code only
 * unmarshals into it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviNFe")
public class TRetEnviNFe {

}
