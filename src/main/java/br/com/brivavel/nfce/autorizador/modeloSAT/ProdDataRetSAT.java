/*
 * Public-field holder of one item's sequence number with its vProd, vlDescRat, vlAcrescRat, vlItem
 * and tax amounts, all starting at zero.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

public class ProdDataRetSAT {
	public int seqItem = 0;
	public double vProd = 0;
	public double vlDescRat = 0;
	public double vlAcrescRat = 0;
	public double vlItem = 0;
	public double vlIcms = 0;
	public double vlPis = 0;
	public double vlCofins = 0;
}
