/*
 * Byte codes 1 to 3 naming the three tax-regime options for a store.
 */
package br.com.brivavel.nfce.loja;

public class Loja {

	public static final byte REGIME_TRIBUTARIO_SIMPLES_NACIONAL									= 1;
	public static final byte REGIME_TRIBUTARIO_SIMPLES_NACIONAL_EXCESSO_SUBLIMITE_RECEITA 			= 2;
	public static final byte REGIME_TRIBUTARIO_NORMAL												= 3;

}
