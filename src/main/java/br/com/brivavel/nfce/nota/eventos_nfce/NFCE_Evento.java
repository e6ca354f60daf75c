/*
 * Reads and writes rows of the NFCE_EVENTO table, keyed by loja, note number, series and sequence
 * id, through a Conexao that a subclass supplies with setConexao. incluir clears the key fields,
 * editar loads one row by its full key, and salvar validates and writes the current fields inside
 * a transaction it opens itself. Failures are reported through the inherited erros object rather
 * than by exceptions, so callers must check it after editar and salvar.
 */
package br.com.brivavel.nfce.nota.eventos_nfce;

import br.com.maxicode.core.BaseData;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.Util;

import java.util.Date;

public abstract class NFCE_Evento extends BaseData {
	
	/**
	 * Codes stored in TIPO_EVENTO; critica accepts only the first four, so a subclass must set one
	 * of them before salvar.
	 */
	public static final short NFCE_TIPO_EVENTO_ENVIO = 1;
	public static final short NFCE_TIPO_EVENTO_INUTILIZACAO = 2;
	public static final short NFCE_TIPO_EVENTO_CANCELAMENTO = 3;
	public static final short NFCE_TIPO_EVENTO_ABORT = 4;
	public static final short NFCE_TIPO_EVENTO_CANCINU = 5;
	
	/**
	 * Every database method dereferences this, so calling editar, salvar or existe before
	 * setConexao throws NullPointerException.
	 */
	private Conexao conexao;
	private int loja;
	private long numNota;
	private short serieNota;
	private short idSequencia;
	private Date dataEvento;
	private short tipoEvento;
	private short versaoWS;
	
	/**
	 * Zeroes the key and clears the date and type; versaoWS keeps its value, and tipoEvento 0
	 * would fail critica unless the subclass sets a type afterwards.
	 */
	protected void incluir() {
		setLoja(0);
		setNumNota(0);
		setSerieNota((short)0);
		setIdSequencia((short)0);
		setDataEvento(null);
		setTipoEvento((short)0);
	}
	
	protected void editar(int loja, long numNota, short serieNota, short idSequencia) {
		// Clears earlier errors so that a failed lookup is the only error reported by this call.
		super.erros.inicializar();
		SQLCreator objSqlCreator = new SQLCreator("NFCE_EVENTO");
		objSqlCreator.addCampo("*");
		objSqlCreator.addCampo("LOJA", conexao.toString(loja), true);
		objSqlCreator.addCampo("NUMERO_NOTA", conexao.toString(numNota), true);
		objSqlCreator.addCampo("SERIE_NOTA", conexao.toString(serieNota), true);
		objSqlCreator.addCampo("ID_SEQUENCIA", conexao.toString(idSequencia), true);
		IRecordSet rst = conexao.getRecordSet(objSqlCreator.getSelect());
		// On a missing row the fields keep their previous values and only the error is raised; the
		// record set is closed on both paths.
		if (!rst.next()) {
			Util.fechaRecordSet(rst);
			super.erros.gerarErro("Evento não cadastrado.");
			return;
		}
		setLoja(rst.getInt("LOJA"));
		setNumNota(rst.getLong("NUMERO_NOTA"));
		setSerieNota(rst.getShort("SERIE_NOTA"));
		// Taken from the argument rather than the row; the query filtered on it, so the two are
		// equal.
		setIdSequencia(idSequencia);
		setDataEvento(rst.getDate("DATA_EVENTO"));
		setTipoEvento(rst.getShort("TIPO_EVENTO"));
		Util.fechaRecordSet(rst);
		
	}
	
	/**
	 * Order: open the transaction and clear errors, assign the next sequence on inclusion,
	 * validate, stamp the date, then write. A failure rolls the transaction back; on success it
	 * stays open for the subclass, which writes its own fields and then commits.
	 */
	protected void salvar() {
		
		int retorno = 0;
		
		// Every later early return pairs with roolbackTrans, so no path leaves this transaction
		// open after an error.
		conexao.beginTrans();
		super.erros.inicializar();
		
		if (super.isInclusao()) {
			
			// The sequence is computed for the current key just before the existence check; the
			// check stops the insert if a row with that full key is already present.
			setIdSequencia(getProxSequencia(loja, numNota, serieNota));
			if (existe(getLoja(), getNumNota(), getSerieNota(), getIdSequencia())) {
				super.erros.gerarErro("Evento " + getIdSequencia() + "já cadastrado.");
				conexao.roolbackTrans();
				return;
			}
			
		}
		
		// Runs after the sequence step, so a duplicate key is reported before the type is checked.
		critica();
		
		if (super.erros.getErro()) {
			conexao.roolbackTrans();
			return;
		}
		
		// Only new events get the current time; an edit keeps the date loaded by editar.
		if (super.isInclusao()) {
			setDataEvento(Funcoes.now());
		}
		
		SQLCreator objSqlCreator = new SQLCreator("NFCE_EVENTO");
		objSqlCreator.addCampo("LOJA", conexao.toString(getLoja()), true);
		objSqlCreator.addCampo("NUMERO_NOTA", conexao.toString(getNumNota()), true);
		objSqlCreator.addCampo("SERIE_NOTA", conexao.toString(getSerieNota()), true);
		objSqlCreator.addCampo("ID_SEQUENCIA", conexao.toString(getIdSequencia()), true);
		objSqlCreator.addCampo("DATA_EVENTO", conexao.toString(getDataEvento()));
		objSqlCreator.addCampo("TIPO_EVENTO", conexao.toString(getTipoEvento()));
		objSqlCreator.addCampo("VERSAO_WS", conexao.toString(getVersaoWS()));

		// The mode from BaseData chooses update or insert over the same field list built above.
		if (super.isEdicao()) {
			retorno = conexao.executeSQL(objSqlCreator.getUpdate());
		} else {
			retorno = conexao.executeSQL(objSqlCreator.getInsert());
		}
		// No affected row rolls the transaction back; otherwise the subclass commits it.
		if (retorno <= 0) {
			super.erros.gerarErro("Erro de atualização de Evento NFCe.");
			conexao.roolbackTrans();
		}
		
		objSqlCreator = null;
		
	}
	
	private void critica() {
		switch (getTipoEvento()) {
		case NFCE_Evento.NFCE_TIPO_EVENTO_ENVIO :
		case NFCE_Evento.NFCE_TIPO_EVENTO_INUTILIZACAO :
		case NFCE_Evento.NFCE_TIPO_EVENTO_CANCELAMENTO :
		case NFCE_Evento.NFCE_TIPO_EVENTO_ABORT :
			break;
		default :
			super.erros.gerarErro("Tipo Evento Inválido.");
		}
	}
	
	/**
	 * Returns one more than ID_SEQUENCIA of the first row the sorted query returns, or 1 when the
	 * note has no events; for example, a first row holding 3 gives 4. The short cast wraps, so
	 * 32767 would become -32768.
	 */
	private short getProxSequencia(int loja, long numNota, short serieNota) {
		SQLCreator objSqlCreator = new SQLCreator("NFCE_EVENTO");
		objSqlCreator.addCampo("ID_SEQUENCIA");
		objSqlCreator.addCampo("LOJA", conexao.toString(loja), true);
		objSqlCreator.addCampo("NUMERO_NOTA", conexao.toString(numNota), true);
		objSqlCreator.addCampo("SERIE_NOTA", conexao.toString(serieNota), true);
		objSqlCreator.addSort("ID_SEQUENCIA", false);
		IRecordSet rst = conexao.getRecordSet(objSqlCreator.getSelect());
		short retorno;
		if (!rst.next()) {
			retorno = 1;
		} else {
			retorno = (short)(rst.getInt("ID_SEQUENCIA") + 1);
		}
		Util.fechaRecordSet(rst);
		return retorno;
	}
	
	/**
	 * Public check used by salvar; true only when a row matches all four key values.
	 */
	public boolean existe(int loja, long numNota, short serieNota, short idSequencia) {
		SQLCreator objSqlCreator = new SQLCreator("NFCE_EVENTO");
		boolean retorno = false;
		objSqlCreator.addCampo("LOJA", conexao.toString(loja), true);
		objSqlCreator.addCampo("NUMERO_NOTA", conexao.toString(numNota), true);
		objSqlCreator.addCampo("SERIE_NOTA", conexao.toString(serieNota), true);
		objSqlCreator.addCampo("ID_SEQUENCIA", conexao.toString(idSequencia), true);
		retorno = objSqlCreator.getExiste(conexao);
		objSqlCreator = null;
		return retorno;
	}
	
	/**
	 * @return the loja
	 */
	public int getLoja() {
		return loja;
	}
	/**
	 * @param loja the loja to set
	 */
	public void setLoja(int loja) {
		this.loja = loja;
	}
	/**
	 * @return the numNota
	 */
	public long getNumNota() {
		return numNota;
	}
	/**
	 * @param numNota the numNota to set
	 */
	public void setNumNota(long numNota) {
		this.numNota = numNota;
	}
	/**
	 * @return the serieNota
	 */
	public short getSerieNota() {
		return serieNota;
	}
	/**
	 * @param serieNota the serieNota to set
	 */
	public void setSerieNota(short serieNota) {
		this.serieNota = serieNota;
	}
	/**
	 * @return the idSequencia
	 */
	public short getIdSequencia() {
		return idSequencia;
	}
	/**
	 * @param idSequencia the idSequencia to set
	 */
	protected void setIdSequencia(short idSequencia) {
		this.idSequencia = idSequencia;
	}
	/**
	 * @return the dataEvento
	 */
	public Date getDataEvento() {
		return dataEvento;
	}
	/**
	 * @param dataEvento the dataEvento to set
	 */
	protected void setDataEvento(Date dataEvento) {
		this.dataEvento = dataEvento;
	}
	/**
	 * @param tipoEvento the tipoEvento to set
	 */
	protected void setTipoEvento(short tipoEvento) {
		this.tipoEvento = tipoEvento;
	}
	/**
	 * @return the tipoEvento
	 */
	public short getTipoEvento() {
		return tipoEvento;
	}
	/**
	 * @param versaoWS the versaoWS to set
	 */
	public void setVersaoWS(short versaoWS) {
		this.versaoWS = versaoWS;
	}
	/**
	 * @return the versaoWS
	 */
	public short getVersaoWS() {
		return versaoWS;
	}
	/**
	 * Must be called by the subclass before any database method, since the field has no other
	 * setter.
	 */
	protected void setConexao(Conexao conexao) {
		this.conexao = conexao;
	}
	protected Conexao getConexao() {
		return conexao;
	}
	
}
