/*
 * Static lookups of per-state NFC-e settings in SEFAZ_NFCE_URLS_ESTADOS. Each method takes a state
 * code and an environment type and reads one column for them. All five methods work the same way:
 * build the SQL by concatenating values through con.toString, read the first row, and close the
 * record set in a finally block. The caller owns the Conexao, and it stays open.
 */
package br.com.brivavel.nfce.sefaz;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

public class SefazUtil 
{
	/**
	 * Reads NFCE_URLCONSULTA for the given state and environment.
	 */
	public static String getNFCe_UrlConsulta(Conexao con, String uf,
			short tipoAmbiente) 
	{
		String retorno = null;
		String sql = "";
		IRecordSet rst = null;

		try {
			sql = "SELECT NFCE_URLCONSULTA FROM SEFAZ_NFCE_URLS_ESTADOS WHERE UF="
					+ con.toString(uf) + " AND " + "NFCE_TIPOAMBIENTE =" + con.toString(tipoAmbiente);
			rst = con.getRecordSet(sql);
			// Only the first matching row is read. Any extra rows for the same state and
			// environment are ignored.
			if (rst.next()) {
				retorno = rst.getString("NFCE_URLCONSULTA");
			} else {
				// When no row matches, the result is whatever Funcoes.nulltostr returns for null.
				// That differs from the error path, where the result stays null.
				retorno = Funcoes.nulltostr(null);
			}
		} catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, so callers get no
			// exception.
			e.printStackTrace();
		} finally {
			// If getRecordSet threw, rst is still null here. The close call then fails, and the
			// empty catch swallows that failure.
			try {
				rst.close();
			} catch (Exception e) {
			}
			rst = null;
		}
		return retorno;
	}
	
	/**
	 * Same lookup pattern, reading NFCE_DIRINPUTNDD.
	 */
	public static String getNFCe_DirInputNDD(Conexao con, String uf,
			short tipoAmbiente) 
	{
		String retorno = null;
		String sql = "";
		IRecordSet rst = null;

		try {
			sql = "SELECT NFCE_DIRINPUTNDD FROM SEFAZ_NFCE_URLS_ESTADOS WHERE UF="
					+ con.toString(uf) + " AND " + "NFCE_TIPOAMBIENTE =" + con.toString(tipoAmbiente);
			rst = con.getRecordSet(sql);
			if (rst.next()) {
				retorno = rst.getString("NFCE_DIRINPUTNDD");
			} else {
				retorno = Funcoes.nulltostr(null);
			}
		} catch (Exception e) {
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
	 * Same lookup pattern, reading NFCE_DIROUTPUTNDD.
	 */
	public static String getNFCe_DirOutputNDD(Conexao con, String uf,
			short tipoAmbiente) 
	{
		String retorno = null;
		String sql = "";
		IRecordSet rst = null;

		try {
			sql = "SELECT NFCE_DIROUTPUTNDD FROM SEFAZ_NFCE_URLS_ESTADOS WHERE UF="
					+ con.toString(uf) + " AND " + "NFCE_TIPOAMBIENTE =" + con.toString(tipoAmbiente);
			rst = con.getRecordSet(sql);
			if (rst.next()) {
				retorno = rst.getString("NFCE_DIROUTPUTNDD");
			} else {
				retorno = Funcoes.nulltostr(null);
			}
		} catch (Exception e) {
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
	 * Same lookup pattern, reading NFCE_URLAUTORIZACAO.
	 */
	public static String getNFCe_UrlAutorizacao(Conexao con, String uf,
			short tipoAmbiente) 
	{
		String retorno = null;
		String sql = "";
		IRecordSet rst = null;


		try {
			sql = "SELECT NFCE_URLAUTORIZACAO FROM SEFAZ_NFCE_URLS_ESTADOS WHERE UF="
					+ con.toString(uf) + " AND " + "NFCE_TIPOAMBIENTE =" + con.toString(tipoAmbiente);
			rst = con.getRecordSet(sql);
			if (rst.next()) {
				retorno = rst.getString("NFCE_URLAUTORIZACAO");
			} else {
				retorno = Funcoes.nulltostr(null);
			}
		} catch (Exception e) {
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
	 * Same lookup pattern, reading NFCE_URLAUTORIZACAORETORNO.
	 */
	public static String getNFCe_UrlAutorizacaoRetorno(Conexao con, String uf,
			short tipoAmbiente) 
	{
		String retorno = null;
		String sql = "";
		IRecordSet rst = null;
		
		try {
			sql = "SELECT NFCE_URLAUTORIZACAORETORNO FROM SEFAZ_NFCE_URLS_ESTADOS WHERE UF="
					+ con.toString(uf) + " AND " + "NFCE_TIPOAMBIENTE =" + con.toString(tipoAmbiente);
			rst = con.getRecordSet(sql);
			if (rst.next()) {
				retorno = rst.getString("NFCE_URLAUTORIZACAORETORNO");
			} else {
				retorno = Funcoes.nulltostr(null);
			}
		} catch (Exception e) {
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

}
