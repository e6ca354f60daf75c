/**
 * CF-e-SAT cancellation (layout 0.07) as the AC sends it to the SAT and as the SAT returns it.
 * No namespace; only the members the code reads or writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package br.com.brivavel.sat.xml.schema.cancelamento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
