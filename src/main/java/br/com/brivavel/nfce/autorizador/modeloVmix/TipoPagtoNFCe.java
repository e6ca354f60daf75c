/*
 * Maps short payment codes to their Portuguese payment-type names in one static map, filled once
 * when the class loads and handed out by the getter.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import java.util.HashMap;

public class TipoPagtoNFCe {
	//Lista de Codigos
	public static HashMap<Short, String> lstPagto = new HashMap<Short, String>();
	
	static {
		//Define a estrutura da lista
		lstPagto.clear();
		// Codes 6 to 9 and 14 to 98 are not in the map, so a lookup of those returns null.
		lstPagto.put((short) 1, "Dinheiro");
		lstPagto.put((short) 2, "Cheque");
		lstPagto.put((short) 3, "Cartão de Crédito");
		lstPagto.put((short) 4, "Cartão de Débito");
		lstPagto.put((short) 5, "Crédito Loja");
		lstPagto.put((short) 10, "Vale Alimentação");
		lstPagto.put((short) 11, "Vale Refeição");
		lstPagto.put((short) 12, "Vale Presente");
		lstPagto.put((short) 13, "Vale Combustível");
		lstPagto.put((short) 99, "Outros");
	};
	
	/**
	 * Returns the shared map itself, so any change a caller makes is seen by every other caller.
	 */
	public static HashMap<Short, String> getListaCodPagtoNFCe() {
		return lstPagto;
	}
}
