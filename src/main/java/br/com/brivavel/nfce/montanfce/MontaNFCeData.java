/*
 * Holds the loja, pdv, eventoCupom and eventoNsu numbers and a date, readable and writable only
 * through protected accessors, so only this package and subclasses reach them; the numbers start
 * at zero.
 */
package br.com.brivavel.nfce.montanfce;

import br.com.maxicode.util.Funcoes;

import java.util.Date;

public class MontaNFCeData {
	
	private int eventoCupom = 0;
	
	private int eventoNsu = 0;
	
	private int loja = 0;
	
	private int pdv = 0;
	
	/**
	 * Taken from Funcoes.now() when the instance is built, not when getData is first called.
	 */
	private Date data = Funcoes.now();

	protected Date getData() {
		return data;
	}

	protected void setData(Date data) {
		this.data = data;
	}

	protected int getLoja() {
		return loja;
	}

	protected void setLoja(int loja) {
		this.loja = loja;
	}

	protected int getPdv() {
		return pdv;
	}

	protected void setPdv(int pdv) {
		this.pdv = pdv;
	}

	protected int getEventoCupom() {
		return eventoCupom;
	}

	protected void setEventoCupom(int eventoCupom) {
		this.eventoCupom = eventoCupom;
	}

	protected int getEventoNsu() {
		return eventoNsu;
	}

	protected void setEventoNsu(int eventoNsu) {
		this.eventoNsu = eventoNsu;
	}
}
