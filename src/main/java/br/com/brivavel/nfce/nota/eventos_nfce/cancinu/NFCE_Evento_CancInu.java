/*
 * Extends the shared event record with return data kept in its own NFCE_EVENTO_ENVIO row, keyed by
 * store, note number, series and sequence id. incluir stamps the type and blanks the extra fields.
 * editar loads the shared record first and then this row. salvar writes the shared record through
 * the base class and then inserts or updates this row. Loading and saving both stop at the first
 * error reported in erros. The event type used is NFCE_TIPO_EVENTO_ENVIO, so only records carrying
 * that type are accepted.
 */
package br.com.brivavel.nfce.nota.eventos_nfce.cancinu;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.brivavel.nfce.SistemaBussines;
import br.com.brivavel.nfce.nota.eventos_nfce.IEventoNfce;
import br.com.brivavel.nfce.nota.eventos_nfce.NFCE_Evento;
import br.com.brivavel.nfce.util.Util;

import java.util.Date;

public class NFCE_Evento_CancInu extends NFCE_Evento implements IEventoNfce {

	private final short TIPO_EVENTO = NFCE_TIPO_EVENTO_ENVIO; 
	
	public static final short TIPO_EMISSAO_NORMAL = 1;
	public static final short TIPO_EMISSAO_CONTINGENCIA_OFFLINE = 9;	
	
	/**
	 * Return data read from or written to the NFCE_EVENTO_ENVIO row; incluir resets them to empty
	 * strings, a null date and zeros.
	 */
	private String  versaoAplicativo;
	private Date    dataRecebimento;
	private short   statusRetorno;
	private String  mensagemStatusRetorno;
	private String  assinatura_XML;
	private long    protocoloRetorno;
	private short   tipoEmissaoRetorno;
	
	public NFCE_Evento_CancInu(Conexao con) {
		super();
		setConexao(con);
	}

	public void incluir() {
		// Errors from earlier calls are cleared first, so a later erros.getErro reflects only this
		// object's new work.
		erros.inicializar();		
		super.incluir();
		
		// Setting the type here lets the check in salvar pass for a new event.
		super.setTipoEvento(TIPO_EVENTO);
		
		this.setVersaoAplicativo("");
		this.setDataRecebimento(null);
		this.setStatusRetorno((short)0);
		this.setMensagemStatusRetorno("");
		this.setAssinatura_XML("");
		this.setProtocoloRetorno(0);
		this.setTipoEmissaoRetorno((short)0);		
		
		// Marks the object as new, so salvar takes the insert branch.
		setInclusao();
	}	
	
	public void editar(int loja, long numNota, short serieNota, short idSequencia) {
		super.editar(loja, numNota, serieNota, idSequencia);
		
		// Stops if the base could not load the shared record, leaving these fields unchanged.
		if (erros.getErro()) return;
		
		// A shared record under this key with another type is refused before any query on the
		// extra table.
		if (super.getTipoEvento() != TIPO_EVENTO) {
			erros.gerarErro("Tipo Evento Inválido.");
			return;
		}
		
		SQLCreator objSqlCreator = new  SQLCreator("NFCE_EVENTO_ENVIO");
		
		// All columns are read; the four key columns, flagged true, pick the single row of this
		// event.
		objSqlCreator.addCampo("*");
		
		objSqlCreator.addCampo("LOJA"        , super.getConexao().toString(loja    ), true);
		objSqlCreator.addCampo("NUMERO_NOTA" , super.getConexao().toString(numNota ), true);
		objSqlCreator.addCampo("SERIE_NOTA"  , super.getConexao().toString(serieNota), true);
		objSqlCreator.addCampo("ID_SEQUENCIA", super.getConexao().toString(idSequencia), true);
		
		IRecordSet rst = super.getConexao().getRecordSet(objSqlCreator.getSelect());
		
		// The record set is closed before returning, so a missing row does not leave it open.
		if (!rst.next()) {
			Util.fechaRecordSet(rst);
			erros.gerarErro("Evento não cadastrado.");
			return;
		}
		
		this.setVersaoAplicativo    (rst.getString("VERSAO_APLICATIVO"));  
		this.setDataRecebimento     (rst.getDate  ("DATA_RECEBIMENTO"));
		this.setStatusRetorno       (rst.getShort ("STATUS_RETORNO"));
		this.setMensagemStatusRetorno(rst.getString("MENSAGEM_STATUS_RETORNO"));
		this.setAssinatura_XML      (rst.getString("ASSINATURA_XML"));
		this.setProtocoloRetorno    (rst.getLong  ("PROTOCOLO_RETORNO"));
		this.setTipoEmissaoRetorno  (rst.getShort ("TIPO_EMISSAO_RETORNO"));
		
		// Edit mode makes salvar update this row rather than insert a new one.
		setEdicao();
		
		Util.fechaRecordSet(rst);
		objSqlCreator = null;
	}
	
	public void salvar() {
		
		// The version stamp is set before the type check, so it changes even when the save is
		// refused.
		super.setVersaoWS(SistemaBussines.VERSAO_APP);
		
		if (super.getTipoEvento() != TIPO_EVENTO) {
			erros.gerarErro("Tipo Evento Inválido.");
			return;
		}
		
		// The shared record is written first; if it reports an error, this row is not touched and
		// no commit or rollback happens here.
		super.salvar();
		
		if (erros.getErro()) return;

		SQLCreator objSqlCreator = new  SQLCreator("NFCE_EVENTO_ENVIO");
		
		// The same builder holds key and data columns, so one set of calls serves both the update
		// and the insert below.
		objSqlCreator.addCampo("LOJA"                  , super.getConexao().toString(super.getLoja()        ), true);
		objSqlCreator.addCampo("NUMERO_NOTA"           , super.getConexao().toString(super.getNumNota()     ), true);		
		objSqlCreator.addCampo("SERIE_NOTA"            , super.getConexao().toString(super.getSerieNota()   ), true);		
		objSqlCreator.addCampo("ID_SEQUENCIA"          , super.getConexao().toString(super.getIdSequencia() ), true);		
		objSqlCreator.addCampo("VERSAO_APLICATIVO"     , super.getConexao().toString(this.getVersaoAplicativo()));
		objSqlCreator.addCampo("DATA_RECEBIMENTO"      , super.getConexao().toString(this.getDataRecebimento ()));
		objSqlCreator.addCampo("STATUS_RETORNO"        , super.getConexao().toString(this.getStatusRetorno()));
		objSqlCreator.addCampo("MENSAGEM_STATUS_RETORNO", super.getConexao().toString(this.getMensagemStatusRetorno()));
		objSqlCreator.addCampo("ASSINATURA_XML"        , super.getConexao().toString(this.getAssinatura_XML()));
		objSqlCreator.addCampo("PROTOCOLO_RETORNO"     , super.getConexao().toString(this.getProtocoloRetorno()));
		objSqlCreator.addCampo("TIPO_EMISSAO_RETORNO"     , super.getConexao().toString(this.getTipoEmissaoRetorno()));
		
		int retorno = 0;
		
		if (super.isEdicao()) 
			retorno = super.getConexao().executeSQL(objSqlCreator.getUpdate());
		else
			retorno = super.getConexao().executeSQL(objSqlCreator.getInsert());
		
		// Zero affected rows counts as failure, and the base event is rolled back with it. On
		// success, setEdicao makes a repeated salvar update the same row instead of inserting again.
		if (retorno <= 0) {
			erros.gerarErro("Erro de atualização de Evento de Envio de NFCe.");
			super.getConexao().roolbackTrans();
		} else {
			super.getConexao().commitTrans();
			setEdicao();
		}
	}

	public String getVersaoAplicativo() {
		return versaoAplicativo;
	}

	public void setVersaoAplicativo(String versaoAplicativo) {
		this.versaoAplicativo = versaoAplicativo;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public short getStatusRetorno() {
		return statusRetorno;
	}

	public void setStatusRetorno(short statusRetorno) {
		this.statusRetorno = statusRetorno;
	}

	public String getMensagemStatusRetorno() {
		return mensagemStatusRetorno;
	}

	public void setMensagemStatusRetorno(String mensagemStatusRetorno) {
		this.mensagemStatusRetorno = mensagemStatusRetorno;
	}

	public String getAssinatura_XML() {
		return assinatura_XML;
	}

	public void setAssinatura_XML(String assinatura_XML) {
		this.assinatura_XML = assinatura_XML;
	}

	public long getProtocoloRetorno() {
		return protocoloRetorno;
	}

	public void setProtocoloRetorno(long protocoloRetorno) {
		this.protocoloRetorno = protocoloRetorno;
	}

	public short getTipoEmissaoRetorno() {
		return tipoEmissaoRetorno;
	}

	public void setTipoEmissaoRetorno(short tipoEmissaoRetorno) {
		this.tipoEmissaoRetorno = tipoEmissaoRetorno;
	}	
}
