/*
 * Loads, resets and saves one row of NFCE_NOTA through the inherited connection, keeping the row
 * in the public data object. incluir clears data and marks it as new, while editar fills it from
 * an existing row found by store, series and number and marks it as edited. salvar then writes it
 * back inside a transaction: for a new row it first takes the next number from NFCE_NUMERACAO_NOTA
 * through retornaNumNota, checks that number is free and stamps the emission date. Each of these
 * three methods resets data.erros and records failures there rather than throwing, so callers
 * check it after each call.
 */
package br.com.brivavel.nfce.nota;

import br.com.maxicode.core.Base;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.SistemaBussines;
import br.com.brivavel.nfce.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotaNFCE extends Base {	

	public static final short MODELO_DOCUMENTO_FISCAL_NFE = 55;
	public static final short MODELO_DOCUMENTO_FISCAL_NFCE = 65;
	
	public static final byte TIPO_AMBIENTE_PRODUCAO = 1;
	public static final byte TIPO_AMBIENTE_HOMOLOGACAO = 2;
	
	public static final byte PAGAMENTO_A_VISTA = 0;
	public static final byte PAGAMENTO_A_PRAZO = 1;
	public static final byte PAGAMENTO_A_OUTROS = 2;
	
	public static final byte TIPO_OPERACAO_ENTRADA = 0;
	public static final byte TIPO_OPERACAO_SAIDA = 1;
	
	public static final byte DESTINO_OPERACAO_INTERNA = 1;
	public static final byte DESTINO_OPERACAO_INTERESTADUAL = 2;
	public static final byte DESTINO_OPERACAO_EXTERIOR = 3;
	
	public static final byte TIPO_IMPRESSAO_SEM_GERACAO_DANFE = 0;
	public static final byte TIPO_IMPRESSAO_DANFE_NORMAL_RETRATO = 1;
	public static final byte TIPO_IMPRESSAO_DANFE_NORMAL_PAISAGEM = 2;
	public static final byte TIPO_IMPRESSAO_DANFE_SIMPLIFICADO = 3;
	public static final byte TIPO_IMPRESSAO_DANFE_NFCE = 4;		
	public static final byte TIPO_IMPRESSAO_DANFE_NFCE_MENSAGEM_ELETRONICA = 5;
	
	public static final byte TIPO_EMISSAO_NORMAL = 1;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_FSIA = 2;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_SCAN = 3;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_DPEC = 4; 
	public static final byte TIPO_EMISSAO_CONTINGENCIA_FSDA = 5;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_SEFAZ_VIRTUAL_AN = 6;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_SEFAZ_VIRTUAL_RS = 7;
	public static final byte TIPO_EMISSAO_CONTINGENCIA_OFFLINE = 9;
	
	public static final byte FINALIDADE_NFCE_NORMAL = 1;
	public static final byte FINALIDADE_NFCE_COMPLEMENTAR = 2;
	public static final byte FINALIDADE_NFCE_AJUSTE = 3;

	public static final byte PRESENCA_CONSUMIDOR_NAO_SE_APLICA = 0;
	public static final byte PRESENCA_CONSUMIDOR_OPERACAO_PRESENCIAL = 1;
	public static final byte PRESENCA_CONSUMIDOR_OPERACAO_NAO_PRESENCIAL_INTERNET = 2;
	public static final byte PRESENCA_CONSUMIDOR_OPERACAO_NAO_PRESENCIAL_TELEFONE = 3;
	public static final byte PRESENCA_CONSUMIDOR_OPERACAO_NAO_PRESENCIAL_OUTROS = 9;
	
	public static final byte PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE = 0;
	public static final byte PROCESSO_EMISSAO_AVULSA_FISCO = 1;
	public static final byte PROCESSO_EMISSAO_AVULSA_CONTRIBUINTE_SITE_FISCO = 2;
	public static final byte PROCESSO_EMISSAO_AVULSA_CONTRIBUINTE_APLICATIVO_FISCO = 3;

	public static final byte STATUS_NOTA_PENDENTE = 0;
	public static final byte STATUS_NOTA_AUTORIZADA = 1;
	public static final byte STATUS_NOTA_CANCELADA = 2;
	public static final byte STATUS_NOTA_INUTILIZADA = 3;		
	public static final byte STATUS_NOTA_PRAZO_EXCEDIDO = 4;

	public static final byte STATUS_NOTA_TRATADO_OPERACINALMENTE = 5;
	public static final byte STATUS_NOTA_PENDENTE_CONSULTAR = 96;
	public static final byte STATUS_NOTA_PENDENTE_COM_ERRO = 97;
	public static final byte STATUS_NOTA_PENDENTE_SEM_XML = 98;
	public static final byte STATUS_NOTA_REJEICAO = 99;
	public static final byte STATUS_NOTA_ERRO = 100;
	
	public static final byte OPERACAO_AUTORIZACAO = 1;
	public static final byte OPERACAO_CANCELAMENTO = 2;
	public static final byte OPERACAO_INUTILIZACAO = 3;
	public static final byte OPERACAO_CONSULTA = 4;	
	
	public static final byte TIPO_DOC_NFCE = 1;
	public static final byte TIPO_DOC_SAT = 2;
	
	/**
	 * Holds the row being worked on; callers fill its fields between incluir or editar and salvar,
	 * and read errors from data.erros.
	 */
	public NotaNFCEData data = new NotaNFCEData();
	/**
	 * Series given at construction; salvar copies it into data before saving, so it overrides any
	 * series loaded by editar or set by the caller.
	 */
	private short SERIE_NOTA = 0;

	//Variaveis para a funcao retornaNumNota
	private static boolean retornaNumNota_emUso=false;

	public NotaNFCE(Conexao conexao, short serienota) {
		super.setConexao(conexao);
		this.SERIE_NOTA = serienota;
	}

	/**
	 * Without a connection, one must be set through the inherited setter before editar or salvar,
	 * since both reach the database through getConexao.
	 */
	public NotaNFCE(short serienota) {
		this.SERIE_NOTA = serienota;
	}
	
	/**
	 * Resets the fields to zero, empty or null and marks inclusion, so the next salvar numbers the
	 * note and runs an INSERT. The situation and process status fields are not touched here and
	 * keep whatever data already holds.
	 */
	public void incluir() {
		data.erros.inicializar();
		data.setLoja(0);
		data.setNumNota(0L);
		data.setSerieNota((short)0);
		data.setCupom(0L);
		data.setDataMovimentacao(null);
		data.setPdv((short)0);
		data.setDataEmissao(null);
		data.setTipoEmissao((byte)0); 
		data.setTipoAmbiente((byte)0);
		data.setNaturezaOperacao("");
		data.setIndicadorPagamento((byte)0);
		data.setModeloDocumento((short)0);
		data.setTipoOperacao((byte)0);
		data.setDestinoOperacao((byte)0);
		// Defaults that differ from zero-filling: no DANFE printing, issued by the taxpayer's own
		// application, and final consumer set to true.
		data.setTipoImpressaoDanfe(NotaNFCE.TIPO_IMPRESSAO_SEM_GERACAO_DANFE);
		data.setFinalidadeNFCe((byte)0);
		data.setIsConsumidorFinal(true);
		data.setIndicadorPresencaConsumidor((byte)0);
		data.setIndicadorProcessoEmissao(NotaNFCE.PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE);
		data.setChaveNFCe("");
		data.setDV_ChaveNFCe((byte)0);
		data.setChaveNfceRef("");
		data.setDescSituacao("");
		data.setTimeZone("");
		// salvar writes VERSAO_APP again whatever is set here.
		data.setVersaoWS(SistemaBussines.VERSAO_APP);
		data.setInclusao();		
	}

	/**
	 * Looks the row up by store, number and series, passed as the key fields with the third
	 * argument true. When nothing matches, an error is recorded and data keeps its previous
	 * contents and mode; otherwise every column is copied in and data is marked as edited.
	 */
	public void editar(int loja, short serie, long nota) {
		 // SQL da Nota
		data.erros.inicializar();
		SQLCreator objSqlCreator = new SQLCreator("NFCE_NOTA");
		objSqlCreator.addCampo("*");
		objSqlCreator.addCampo("LOJA", super.getConexao().toString(loja), true);
		objSqlCreator.addCampo("NUMERO_NOTA", super.getConexao().toString(nota), true);
		objSqlCreator.addCampo("SERIE_NOTA", super.getConexao().toString(serie), true);
		IRecordSet rst = super.getConexao().getRecordSet(objSqlCreator.getSelect());
		// The record set is closed in both branches, before the error is raised or after all
		// columns are read.
		if (!rst.next()) {
			Util.fechaRecordSet(rst);
			data.erros.gerarErro("NOTA "+nota+"(SÃ©rie " + serie + ") NÃƒO cadastrada para a loja " + loja +".");
		} else {
			data.setLoja(rst.getInt("LOJA"));
			data.setNumNota(rst.getLong("NUMERO_NOTA"));
			data.setSerieNota(rst.getShort("SERIE_NOTA"));			
			data.setCupom(rst.getLong("CUPOM"));
			data.setDataMovimentacao(rst.getDate("DATA_MOVIMENTACAO"));
			data.setPdv(rst.getShort("PDV"));
			data.setDataEmissao(rst.getDate("DATA_EMISSAO"));
			data.setTipoEmissao(rst.getByte("FORMA_EMISSAO"));
			data.setTipoAmbiente(rst.getByte("TIPO_AMBIENTE"));
			data.setNaturezaOperacao(rst.getString("NATUREZA_OPERACAO"));
			data.setIndicadorPagamento(rst.getByte("INDICADOR_PAGAMENTO"));
			data.setModeloDocumento(rst.getShort("MODELO_DOCUMENTO"));
			data.setTipoOperacao(rst.getByte("TIPO_OPERACAO"));
			data.setDestinoOperacao(rst.getByte("DESTINO_OPERACAO"));
			data.setTipoImpressaoDanfe(rst.getByte("TIPO_IMPRESSAO_DANFE"));
			data.setFinalidadeNFCe(rst.getByte("FINALIDADE_NFCE"));
			data.setIsConsumidorFinal(rst.getBoolean("IS_CONSUMIDOR_FINAL"));
			data.setIndicadorPresencaConsumidor(rst.getByte("INDICADOR_PRESENCA_CONSUMIDOR"));
			data.setIndicadorProcessoEmissao(rst.getByte("INDICADOR_PROCESSO_EMISSAO"));
			data.setChaveNFCe(rst.getString("CHAVE_NFCE"));
			data.setDV_ChaveNFCe(rst.getByte("DV_CHAVENFCE"));
			data.setChaveNfceRef(rst.getString("CHAVE_NFCE_REF"));
			data.setSituacaoNota(rst.getByte("SITUACAO_NOTA"));
			data.setDescSituacao(rst.getString("DESC_SITUACAO"));
			data.setStatusProcesso(rst.getByte("STATUS_PROCESSO"));
			data.setTimeZone(rst.getString("TIMEZONE"));
			data.setVersaoWS(rst.getShort("VERSAO_WS"));
			data.setEdicao();
			Util.fechaRecordSet(rst);
		}
		objSqlCreator = null;
	}

	/**
	 * Order matters: the transaction opens first so that numbering, the duplicate check and the
	 * write succeed or fail together. Series and version are forced from this object and the
	 * application before anything else, and any error from numbering, duplication or critica rolls
	 * back before SQL is built.
	 */
	public void salvar() {
		int retorno = 0;
		super.getConexao().beginTrans();
		data.erros.inicializar();
		data.setSerieNota(SERIE_NOTA);
		data.setVersaoWS(SistemaBussines.VERSAO_APP);
		// INCLUINDO
		if (data.isInclusao()) {
			// Runs on the same connection after beginTrans, so the counter update belongs to this
			// transaction. With the counter at 41 for this store and series, the note gets number
			// 42.
			data.setNumNota(retornaNumNota(super.getConexao(), data.getLoja(),	data.getSerieNota()));
			// 0 means the counter could not be read or written; the error leads to a rollback.
			if (data.getNumNota() <= 0) {
				data.erros.gerarErro("NFCE_NOTA: Erro na numeracao da nota.");
			}
			// Checked even when numbering failed; both errors can then be recorded together.
			if (existe(data.getLoja(), data.getSerieNota(),	data.getNumNota())) {
				data.erros.gerarErro("NOTA "+data.getNumNota()+"(SÃ©rie " + data.getSerieNota() + ") JÃ¡ cadastrada para a loja " + data.getLoja() +".");
			}
			// Only new notes get the current time; edited notes keep the emission date loaded by
			// editar.
			data.setDataEmissao(Funcoes.now());
		}		
		// critica adds an error unless the operation code is 1 or 2.
		critica();
		if (data.erros.getErro()) {
			super.roolbackTrans();
			return;
		} 
		// Every column is written both on insert and on update; the three fields flagged true are
		// the key, so an update rewrites the whole row with data's current values.
		SQLCreator objSqlCreator = new SQLCreator("NFCE_NOTA");
		objSqlCreator.addCampo("LOJA", super.getConexao().toString(data.getLoja()), true);
		objSqlCreator.addCampo("NUMERO_NOTA", super.getConexao().toString(data.getNumNota()), true);
		objSqlCreator.addCampo("SERIE_NOTA", super.getConexao().toString(data.getSerieNota()), true);
		objSqlCreator.addCampo("CUPOM", super.getConexao().toString(data.getCupom()));
		objSqlCreator.addCampo("DATA_MOVIMENTACAO", super.getConexao().toString(data.getDataMovimentacao()));
		objSqlCreator.addCampo("PDV", super.getConexao().toString(data.getPdv()));
		objSqlCreator.addCampo("DATA_EMISSAO", super.getConexao().toString(data.getDataEmissao()));
		objSqlCreator.addCampo("FORMA_EMISSAO", super.getConexao().toString(data.getTipoEmissao()));
		objSqlCreator.addCampo("TIPO_AMBIENTE", super.getConexao().toString(data.getTipoAmbiente()));
		objSqlCreator.addCampo("NATUREZA_OPERACAO", super.getConexao().toString(data.getNaturezaOperacao()));
		objSqlCreator.addCampo("INDICADOR_PAGAMENTO", super.getConexao().toString(data.getIndicadorPagamento()));
		objSqlCreator.addCampo("MODELO_DOCUMENTO", super.getConexao().toString(data.getModeloDocumento()));
		objSqlCreator.addCampo("TIPO_OPERACAO", super.getConexao().toString(data.getTipoOperacao()));
		objSqlCreator.addCampo("DESTINO_OPERACAO", super.getConexao().toString(data.getDestinoOperacao()));
		objSqlCreator.addCampo("TIPO_IMPRESSAO_DANFE", super.getConexao().toString(data.getTipoImpressaoDanfe()));
		objSqlCreator.addCampo("FINALIDADE_NFCE", super.getConexao().toString(data.getFinalidadeNFCe()));
		objSqlCreator.addCampo("IS_CONSUMIDOR_FINAL", super.getConexao().toString(data.getIsConsumidorFinal()));
		objSqlCreator.addCampo("INDICADOR_PRESENCA_CONSUMIDOR", super.getConexao().toString(data.getIndicadorPresencaConsumidor()));
		objSqlCreator.addCampo("INDICADOR_PROCESSO_EMISSAO", super.getConexao().toString(data.getIndicadorProcessoEmissao()));
		objSqlCreator.addCampo("CHAVE_NFCE", super.getConexao().toString(data.getChaveNFCe()));
		objSqlCreator.addCampo("DV_CHAVENFCE", super.getConexao().toString(data.getDV_ChaveNFCe()));
		objSqlCreator.addCampo("CHAVE_NFCE_REF", super.getConexao().toString(data.getChaveNfceRef()));
		objSqlCreator.addCampo("SITUACAO_NOTA", super.getConexao().toString(data.getSituacaoNota()));
		objSqlCreator.addCampo("DESC_SITUACAO", super.getConexao().toString(data.getDescSituacao()));
		objSqlCreator.addCampo("STATUS_PROCESSO", super.getConexao().toString(data.getStatusProcesso()));
		objSqlCreator.addCampo("TIMEZONE", super.getConexao().toString(data.getTimeZone()));
		objSqlCreator.addCampo("VERSAO_WS", super.getConexao().toString(data.getVersaoWS()));
		if (data.isEdicao()) {	
			retorno = super.getConexao().executeSQL(objSqlCreator.getUpdate());
		} else {
			retorno = super.getConexao().executeSQL(objSqlCreator.getInsert());
		}		
		// A count of zero or less is treated as failure and rolled back. On success the commit is
		// followed by a switch to edit mode, so calling salvar again updates the same row instead
		// of taking another number.
		if (retorno <= 0) {
			data.erros.gerarErro("NFCe_NOTA: Erro de atualizacao.");
			super.getConexao().roolbackTrans();
		} else {
			super.getConexao().commitTrans();
			data.setEdicao();
		}		
		objSqlCreator = null;
	}

	/**
	 * Accepts only operation codes 1 and 2 from data; any other value records an error that makes
	 * salvar roll back.
	 */
	private void critica() {
		switch (data.getOperacao()) {
		case 1:
		case 2:
			break;
		default:
			data.erros.gerarErro("NFCE_NOTA: OperaÃ§Ã£o invÃ¡lida.");
			break;
		}
	}

	/**
	 * True when a row with this store, series and number already exists, as answered by
	 * SQLCreator.getExiste on the current connection.
	 */
	private boolean existe(int loja, short serie, long notaFiscal) {		
		boolean retorno = false;
		SQLCreator objSqlCreator = new SQLCreator("NFCE_NOTA");
		objSqlCreator.addCampo("LOJA", super.getConexao().toString(loja), true);
		objSqlCreator.addCampo("SERIE_NOTA", super.getConexao().toString(serie), true);
		objSqlCreator.addCampo("NUMERO_NOTA", super.getConexao().toString(notaFiscal), true);
		retorno = objSqlCreator.getExiste(super.getConexao());
		objSqlCreator = null;
		return retorno;
	}
	
	public static Map<Byte,String> listaStatusNota() {
		return listaStatusNota(false);
	}
	
	public static Map<Byte,String> listaStatusNota(boolean includeItmTodos) {
		Map<Byte,String> lista = new HashMap<>();
		if (includeItmTodos) {
			lista.put((byte)-1, "Todos");
		}		
		lista.put(STATUS_NOTA_PENDENTE, "Pendente");			
		lista.put(STATUS_NOTA_AUTORIZADA, "Autorizada");
		lista.put(STATUS_NOTA_CANCELADA, "Cancelada");
		lista.put(STATUS_NOTA_INUTILIZADA, "Inutilizada");
		lista.put(STATUS_NOTA_PRAZO_EXCEDIDO, "Prazo Excedido");
		lista.put(STATUS_NOTA_TRATADO_OPERACINALMENTE, "Tratada Operacionalmente");
		lista.put(STATUS_NOTA_PENDENTE_CONSULTAR, "Pendente Consultar");
		lista.put(STATUS_NOTA_PENDENTE_COM_ERRO, "Pendente c/ Erro");
		lista.put(STATUS_NOTA_PENDENTE_SEM_XML, "Pendente s/ XML");
		lista.put(STATUS_NOTA_REJEICAO, "Rejeitada");
		lista.put(STATUS_NOTA_ERRO, "Erro");
		return lista;
	}

	/**
	 * Retorna o proximo numero de nota para a loja e serie informadas,
	 * atualizando (ou criando) o registro de numeracao.
	 *
	 * @return Retorna o numero da nota, ou 0 quando a numeracao nao pode ser lida ou gravada
	 */
	private static synchronized long retornaNumNota(Conexao con, int loja, short serieNota) {
		IRecordSet rst = null;
		long cod = 0;
		long codAtual;
		// Spins while the static flag is set; the flag is raised just below and cleared in
		// finally, whether the method returns normally or after an exception.
		while (retornaNumNota_emUso) {}
		retornaNumNota_emUso = true;
		try {
			String strsql = "SELECT ULTIMO_NUM_NOTA FROM NFCE_NUMERACAO_NOTA WHERE "
					+ "LOJA = " + con.toString(loja) + " AND  "
					+ "SERIE_NOTA = " + con.toString(serieNota);
			rst = con.getRecordSet(strsql);
			// No counter row yet for this store and series: the first number is 1, and a counter
			// row holding 1 is inserted.
			if (!rst.next()) {
				cod = 1;				
				strsql = "INSERT INTO NFCE_NUMERACAO_NOTA (LOJA, SERIE_NOTA, ULTIMO_NUM_NOTA) values (" 
						+ con.toString(loja) + "," 
						+ con.toString(serieNota) + "," 
						+ con.toString(cod) + ")";
				if (con.executeSQL(strsql) <= 0) cod = 0;				
			} else {
				// Increments the stored last number and writes it back, for example 41 becomes 42,
				// which is both saved and returned.
				codAtual = rst.getLong("ULTIMO_NUM_NOTA");
				cod = (codAtual + 1);			
				strsql = "UPDATE NFCE_NUMERACAO_NOTA SET " 
						+ "ULTIMO_NUM_NOTA = " + con.toString(cod) + " "
						+ "WHERE LOJA = " + con.toString(loja) + " "
						+ "AND SERIE_NOTA = " + con.toString(serieNota);
				// Any failed write or any exception leaves cod at 0, which salvar reports as a
				// numbering error.
				if (con.executeSQL(strsql) <= 0) cod = 0;	
			}
		} catch (Exception e) {
			cod = 0;
		} finally {
			retornaNumNota_emUso = false;
			Util.fechaRecordSet(rst);
		}		
		return cod;
	}	

	/**
	 * Prints the current time and a fixed timestamp carrying a -0200 offset, parsed and
	 * reformatted through Funcoes. It uses no connection and no instance of the class.
	 */
	public static void main(String[]args){
		try {
			System.out.println(Funcoes.format(Funcoes.now(), "yyyy-MM-dd'T'HH:mm:ss'T'zZD"));

			java.util.Date data = new Date();			
			data = Funcoes.strtodate("2013-09-13 15:41:28-0200", "yyyy-MM-dd HH:mm:ssZ");		
			System.out.println(Funcoes.format(data, "yyyy-MM-dd'T'hh:mm:ss'T'Z"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
