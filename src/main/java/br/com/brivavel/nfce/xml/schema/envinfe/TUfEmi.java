package br.com.brivavel.nfce.xml.schema.envinfe;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Sigla da UF de emissor (sem EX).
 */
@XmlType(name = "TUfEmi")
@XmlEnum
public enum TUfEmi {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

}
