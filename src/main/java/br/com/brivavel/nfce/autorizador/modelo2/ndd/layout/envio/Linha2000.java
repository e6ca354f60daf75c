/*
 * Renders the infNFe record from the version and Id strings; nothing here adds the NFe prefix, so
 * the caller must pass it already joined to the key.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** infNFe: 2000;versao;Id ("NFe" + chave) */
public class Linha2000 implements ILinha {

	private String versao;
	private String id;

	public void setVersao(String versao) { this.versao = versao; }
	public void setId(String id) { this.id = id; }

	public String toStringNDD() {
		return ILinha.montar("2000", versao, id);
	}
}
