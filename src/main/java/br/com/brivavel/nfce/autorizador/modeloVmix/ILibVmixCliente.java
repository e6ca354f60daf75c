/*
 * JNA library mapping with one native call, nfceCSCDLL, returning a String for a double id.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import com.sun.jna.Library;

public interface ILibVmixCliente extends Library {

	public String nfceCSCDLL(double id);
}
