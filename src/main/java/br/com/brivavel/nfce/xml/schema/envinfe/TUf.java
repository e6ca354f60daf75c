/*
 * Lists the UF codes the XML accepts, including EX; each constant's name is written as its XML
 * value.
 */
package br.com.brivavel.nfce.xml.schema.envinfe;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Sigla da UF (EX = exterior).
 */
@XmlType(name = "TUf")
@XmlEnum
public enum TUf {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

}
