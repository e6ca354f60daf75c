/*
 * Contract for an event record: reset for inclusion, load by key, save.
 */
package br.com.brivavel.nfce.nota.eventos_nfce;

public interface IEventoNfce {
	
	public void incluir();
	public void editar(int loja, long numNota, short serieNota, short idSequencia);
	public void salvar();

}
