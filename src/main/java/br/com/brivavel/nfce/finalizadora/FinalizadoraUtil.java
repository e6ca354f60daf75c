/*
 * Reads single columns from the FINALIZADORAS row whose CODIGO matches the given code: its
 * description and its NFC-e payment code. Both methods print and swallow any exception, and they
 * close the record set in finally before returning.
 */
package br.com.brivavel.nfce.finalizadora;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.Util;

public class FinalizadoraUtil {

	public static String getDescricaoFinalizadora(Conexao con, short codFinalizadora) {

		String retorno  		= null;
		IRecordSet rst			= null;

		try {

			rst = con.getRecordSet("SELECT DESCRICAO FROM FINALIZADORAS WHERE CODIGO =" + con.toString(codFinalizadora));

			if(rst.next()){
				retorno = rst.getString("DESCRICAO");
			}else{
				// When no row matches, the result comes from nulltostr, and the finally block
				// still closes the record set before this return.
				retorno = Funcoes.nulltostr(null);
				return retorno;
			}

		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				rst.close();
			} catch (Exception e) {
			}
			rst = null;
		}

		return retorno;

	}

	/**
	 * Returns 0 when no row matches or when the query fails, because retorno starts at 0.
	 */
	public static byte getCodPagtoNFCe(Conexao con, short codFinalizadora) {

		byte retorno  			= 0;
		IRecordSet rst			= null;

		try {

			rst = con.getRecordSet("SELECT COD_PAGTO_NFCE FROM FINALIZADORAS WHERE CODIGO =" + con.toString(codFinalizadora));

			if(rst.next()){
				retorno = rst.getByte("COD_PAGTO_NFCE");
			}else{
				return retorno;
			}

		}catch(Exception e){
			e.printStackTrace();
		} finally {
			Util.fechaRecordSet(rst);
		}

		return retorno;

	}

}
