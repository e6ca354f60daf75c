/*
 * Loads a store's registration data into a LojaData, either from its LOJAS table row or from a ROW
 * element of an XML file. Both loaders normalise fields the same way: registration numbers pass
 * through soNumeros, CNAE, CEP and telephone are parsed and formatted with fixed zero patterns,
 * and text has accents and special characters removed. The numeric state code comes from looking
 * up the UF sigla in EnmUF. Each loader catches every exception, prints it and returns null.
 * getPathLojaCentral reads a single column from the same table.
 */
package br.com.brivavel.nfce.loja;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.estados.EnmUF;
import br.com.brivavel.nfce.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LojaUtil {

	/**
	 * Same as the three-argument form with loadInfAdic false.
	 */
	public static LojaData carregaDadosLoja(Conexao con, int idLoja){
		return carregaDadosLoja(con, idLoja, false);
	}


	public static LojaData carregaDadosLoja(Conexao con, int idLoja, boolean loadInfAdic){

		LojaData data			= null;
		IRecordSet rst			= null;
		
		try {

			// data stays null when no row has this CODIGO.
			rst = con.getRecordSet("SELECT * FROM LOJAS WHERE CODIGO =" + con.toString(idLoja));

			if(rst.next()){

				data = new LojaData();

				data.setIdLoja(rst.getInt("CODIGO"));
				data.setCnpj(rst.getLong("CGC"));
				data.setInscEstadual(Util.soNumeros(rst.getString("INSCESTADUAL")));
				data.setInscMunicipal(Util.soNumeros(rst.getString("INSCMUNICIPAL")));
				// The "0" prefix keeps the string non-empty for parseLong when the column holds no
				// digits. The value is then formatted with a seven-zero pattern, and CEP and
				// telephone below use the same steps with eight and ten zeros.
				data.setCnae(Funcoes.format(Long.parseLong(Util.soNumeros("0" + rst.getString("CNAE"))), "0000000"));
				data.setRazaoSocial(Util.removeSpecialChars(Util.removeAcentos(rst.getString("RAZAOSOCIAL"))).trim());
				data.setDescricao(Util.removeSpecialChars(Util.removeAcentos(rst.getString("DESCRICAO"))).trim());
				data.setEndereco(Util.removeSpecialChars(Util.removeAcentos(rst.getString("ENDERECO"))).trim());
				// The house number is only trimmed, so any letters or symbols it holds are kept.
				data.setNumero(rst.getString("NUM_ENDERECO").trim());
				data.setComplemento(Util.removeSpecialChars(Util.removeAcentos(rst.getString("COMPLEMENTO"))).trim());
				data.setBairro(Util.removeSpecialChars(Util.removeAcentos(rst.getString("BAIRRO"))).trim());
				data.setCidade(Util.removeSpecialChars(Util.removeAcentos(rst.getString("CIDADE"))).trim());
				data.setCodMun(rst.getInt("CODMUNIC"));
				data.setUf(rst.getString("UF").trim());
				// An unknown sigla makes getBySiglaUF return null, the getCodUf call on it throws,
				// and the catch below turns the whole load into null.
				data.setCodUf(EnmUF.getBySiglaUF(data.getUf()).getCodUf());
				data.setCep(Funcoes.format(Long.parseLong(Util.soNumeros("0" + rst.getString("CEP"))), "00000000"));
				data.setDdd(rst.getString("DDD").trim());
				data.setTelefone(Funcoes.format(Long.parseLong(Util.soNumeros("0" + rst.getString("TELEFONE"))), "0000000000"));
				data.setCrt(rst.getString("CRT").trim());
				data.setTimeZone(rst.getString("TIMEZONE").trim());

			}

		}catch(Exception e){
			e.printStackTrace();
			// Reset so that a partly filled LojaData is never returned after a failure part-way
			// through the row.
			data = null;
		} finally {
			try {
				// Exceptions from close are ignored so they cannot replace the result already
				// computed.
				rst.close();
			} catch (Exception e) {
			}
			rst = null;
		}

		return data;

	}

	/**
	 * Only tipoXML 1 is handled; any other value leaves data null.
	 */
	public static LojaData carregaDadosLojaFromXML(String pathXml, byte tipoXML){

		LojaData data 			= null;

		try {

			switch (tipoXML) {
				case 1:

					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					docFactory.setNamespaceAware(true);
					// nao carrega entidades nem DTDs externos
					docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					docFactory.setExpandEntityReferences(false);

					File xml = new File(pathXml);
					// A missing file is only reported here; the method still goes on to read it.
					if (!xml.exists()){
						System.out.println("XML loja nao encontrado. (" + pathXml + ")");
					}

					// Every "&" that starts no entity reference is stripped before parsing, and a
					// standalone declaration is swapped for one naming ISO-8859-1. getBytes uses the
					// platform default charset.
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(Util.lerFile(pathXml).replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "").replace("<?xml version=\"1.0\" standalone=\"yes\"?>", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>").getBytes());

					Document documentCorpo = docFactory.newDocumentBuilder().parse(xmlStream);
					// Each ROW element carries the store's fields as attributes, not as child
					// elements.
					NodeList elementos = documentCorpo.getElementsByTagName("ROW");

					for (int i = 0; i < elementos.getLength(); i++) {

						// A new LojaData is built for each ROW and replaces the previous one, so
						// with several rows only the last row's values are returned.
						data = new LojaData();

						Node elemento = elementos.item(i);

						NamedNodeMap atributos = elemento.getAttributes();
						// getNamedItem returns null for an absent attribute, so a missing
						// attribute throws on getNodeValue and the method returns null.
						Node atributo = atributos.getNamedItem("NumeroLoja");data.setIdLoja(Integer.parseInt(atributo.getNodeValue().trim()));
						atributo = atributos.getNamedItem("CGC");data.setCnpj(Long.parseLong(Util.soNumeros(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("InscEstadual");data.setInscEstadual(Util.soNumeros(atributo.getNodeValue().trim()));
						atributo = atributos.getNamedItem("InscMunicipal");data.setInscMunicipal(Util.soNumeros(atributo.getNodeValue().trim()));
						atributo = atributos.getNamedItem("CNAE");data.setCnae(Funcoes.format(Long.parseLong(Util.soNumeros("0" + atributo.getNodeValue().trim())), "0000000"));
						// Unlike the table path, text is trimmed before accents and special
						// characters are removed, not after.
						atributo = atributos.getNamedItem("RazaoSocial");data.setRazaoSocial(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("Descricao");data.setDescricao(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("Endereco");data.setEndereco(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("Num_endereco");data.setNumero(atributo.getNodeValue().trim());
						atributo = atributos.getNamedItem("Complemento");data.setComplemento(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("Bairro");data.setBairro(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("Cidade");data.setCidade(Util.removeSpecialChars(Util.removeAcentos(atributo.getNodeValue().trim())));
						atributo = atributos.getNamedItem("CodMunic");data.setCodMun(Integer.parseInt(atributo.getNodeValue().trim()));
						// The Estado attribute supplies the UF sigla, which goes through the same
						// EnmUF lookup as the table path, with the same failure on an unknown
						// sigla.
						atributo = atributos.getNamedItem("Estado");data.setUf(atributo.getNodeValue().trim());data.setCodUf(EnmUF.getBySiglaUF(data.getUf()).getCodUf());
						atributo = atributos.getNamedItem("CEP");data.setCep(Funcoes.format(Long.parseLong(Util.soNumeros("0" + atributo.getNodeValue().trim())), "00000000"));
						atributo = atributos.getNamedItem("DDD");data.setDdd(atributo.getNodeValue().trim());
						atributo = atributos.getNamedItem("Telefone");data.setTelefone(Funcoes.format(Long.parseLong(Util.soNumeros("0" + atributo.getNodeValue().trim())), "0000000000"));
						atributo = atributos.getNamedItem("CRT");data.setCrt(atributo.getNodeValue().trim());
						atributo = atributos.getNamedItem("TimeZone");data.setTimeZone(atributo.getNodeValue().trim());


					}

					break;

				default:
					break;
			}

		}catch(Exception e){
			e.printStackTrace();
			// The message is printed as well as the stack trace.
			System.out.println(e.getMessage());
			data = null;
		}

		return data;

	}

	/**
	 * Returns the raw PATHLOJA value, or null when no row matches or the query fails.
	 */
	public static String getPathLojaCentral(Conexao conexao, int idLoja){

		String retorno = null;
		IRecordSet rst = null;

		try {

			rst = conexao.getRecordSet("SELECT PATHLOJA FROM LOJAS WHERE CODIGO =" + conexao.toString(idLoja));

			if(rst.next()){
				retorno = rst.getString("PATHLOJA");
			}

		} catch (Exception e) {
			e.printStackTrace();
			retorno = null;
		} finally{
			Util.fechaRecordSet(rst);
		}

		return retorno;
	}

	public static void main(String[] args) {

		// Runs the XML loader on loja.xml relative to the working directory and discards the
		// result.
		LojaUtil.carregaDadosLojaFromXML("loja.xml", (byte)1);

	}
}
