/*
 * Builds the XML that queries the situation of a fiscal document by its access key. getXML calls
 * processar to fill a fresh TConsSitNFe from the key and environment given to the constructor,
 * then lazily creates the JAXB context and marshaller and serializes the object wrapped by the
 * schema ObjectFactory. The xmldsig namespace declaration in the output is removed from the text
 * before it is returned.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.xml.schema.conssitnfe.ObjectFactory;
import br.com.brivavel.nfce.xml.schema.conssitnfe.TConsSitNFe;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Classe que representa e gera o XML de Consulta a Situação da NF-e / Cupom Fiscal.
 */
public class NFCeConsSitXML {

	private static final String VERSAO_LAYOUT                             = "3.10";

	private JAXBContext context   = null;
	private Marshaller marshaller = null;
	private Erros erros           = new Erros();

	private String chaveNFe      = "";
		
	private byte tpAmbiente = 0;

	/**
	 * Rebuilt on every getXML call, so repeated calls give the same XML.
	 */
	TConsSitNFe consSitNFe;

	public NFCeConsSitXML(String chaveNFe,  byte tpAmbiente) {

		this.chaveNFe = chaveNFe;
		this.tpAmbiente = tpAmbiente;
	}

	private void processar() {

		consSitNFe = new TConsSitNFe();
		consSitNFe.setVersao(VERSAO_LAYOUT);
		consSitNFe.setXServ("CONSULTAR");
		// The byte is written as decimal text, so (byte) 0x02 becomes "2".
		consSitNFe.setTpAmb(String.valueOf(tpAmbiente));
		consSitNFe.setChNFe(chaveNFe);

	}

	public String getXML() throws JAXBException {

		String xmlRetorno = "";

		processar();

		// If erros reports an error, the empty string is returned and no JAXB work is done.
		if (erros.getErro()) {
			return xmlRetorno;
		}

		//Monta o XML
		inicializarJAXB();

		JAXBElement<TConsSitNFe> element = new ObjectFactory().createConsSitNFe(consSitNFe);

		StringWriter sw = new StringWriter();	

		marshaller.marshal(element, sw);
		xmlRetorno = sw.toString();	

		// The pattern includes the trailing space, so the declaration is removed only when a space
		// follows it.
		xmlRetorno = xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");

		return xmlRetorno;
	}

	private void inicializarJAXB() throws JAXBException {

		// The context and marshaller are created on the first call and reused by later calls on
		// the same instance.
		if (context == null) {
			context = JAXBContext.newInstance(TConsSitNFe.class);
			
		} 

		if (marshaller == null) {
			marshaller = context.createMarshaller();
		}

	}

	public Erros getErros() {
		return erros;
	}

	public static void main(String[] args) {

		// Prints the slices at 22–24 and 25–33 of the sample key, "300" and "000000002", the
		// ranges FileNameXML compares with series and number.
		System.out.println("13140422991939000106653000000000021000000022".substring(22, 25));
		System.out.println("13140422991939000106653000000000021000000022".substring(25, 34));
		
		NFCeConsSitXML nfceConsSitXML = new NFCeConsSitXML("13140422991939000106653000000000021000000022", (byte) 0x02);
		try {
			System.out.println(nfceConsSitXML.getXML());
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
}
