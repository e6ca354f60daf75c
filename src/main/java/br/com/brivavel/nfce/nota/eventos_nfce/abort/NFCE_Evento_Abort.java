/*
 * Wraps the shared event record for the abort event type and adds no columns of its own. incluir
 * stamps the type, editar checks it, and salvar saves through the base and commits.
 */
package br.com.brivavel.nfce.nota.eventos_nfce.abort;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.nfce.SistemaBussines;
import br.com.brivavel.nfce.nota.eventos_nfce.IEventoNfce;
import br.com.brivavel.nfce.nota.eventos_nfce.NFCE_Evento;

public class NFCE_Evento_Abort extends NFCE_Evento implements IEventoNfce {

	private final short TIPO_EVENTO = NFCE_TIPO_EVENTO_ABORT; 
	
	public NFCE_Evento_Abort(Conexao con) {
		super();
		setConexao(con);
	}

	@Override
	public void incluir() {
		// Clears errors left by earlier calls, so only this call's failures are reported.
		erros.inicializar();
		super.incluir();
		super.setTipoEvento(TIPO_EVENTO);
		
		setInclusao();
	}

	@Override
	public void editar(int loja, long numNota, short serieNota, short idSequencia) {
		super.editar(loja, numNota, serieNota, idSequencia);
		
		if (erros.getErro()) return;
		
		// A record of another type under this key is refused, and the object is not put in edit
		// mode.
		if (super.getTipoEvento() != TIPO_EVENTO) {
			erros.gerarErro("Tipo Evento Inválido.");
			return;
		}
		
		setEdicao();
	}

	@Override
	public void salvar() {
		super.setVersaoWS(SistemaBussines.VERSAO_APP);
		
		if (super.getTipoEvento() != TIPO_EVENTO) {
			erros.gerarErro("Tipo Evento Inválido.");
			return;
		}
		
		super.salvar();
		
		if (erros.getErro()) return;
		
		super.getConexao().commitTrans();
		setEdicao();
	}

}
