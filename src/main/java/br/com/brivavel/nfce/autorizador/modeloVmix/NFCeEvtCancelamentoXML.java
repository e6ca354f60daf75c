/*
 * Builds the XML of a cancellation event request for an authorized document. getXML calls
 * processar, which assembles a fresh TEnvEvento holding one TEvento. Its InfEvento carries the
 * key, environment and timestamp, and its DetEvento carries the authorization protocol and
 * justification. The tree is then marshalled with a lazily created JAXB context, the xmldsig
 * namespace declaration is stripped, and the text is returned. Constructor values are read only in
 * processar, so each getXML call rebuilds the whole tree.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.ObjectFactory;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TEnvEvento;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TEvento;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TEvento.InfEvento;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Classe que representa e gera o XML para cancelamento da NFC-e.
 */
public class NFCeEvtCancelamentoXML {

	private static final String VERSAO_LAYOUT                             = "1.00";

	private JAXBContext context   = null;
	private Marshaller marshaller = null;
	private Erros erros           = new Erros();

	/**
	 * timeZoneLoja is both passed to Funcoes.now and appended to the timestamp, so it must be
	 * offset text such as "-04:00".
	 */
	private String chaveNFe      = "",  timeZoneLoja = "", timeZoneCentral = "", xJust = "";
		
	private byte tpAmbiente = 0;
	/**
	 * Written as plain decimal text, e.g. 113140002365509 becomes "113140002365509".
	 */
	private long nProtAutorizacao = 0;

	TEnvEvento            envEvento;
	TEvento               evento;
	InfEvento             infEvento;
	InfEvento.DetEvento   detEvento;
	

	public NFCeEvtCancelamentoXML(String chaveNFe,  byte tpAmbiente, String timeZoneLoja, long nProtAutorizacao, String timeZoneCentral, String xJust) {

		this.chaveNFe = chaveNFe;
		this.tpAmbiente = tpAmbiente;
		this.timeZoneLoja = timeZoneLoja;
		this.nProtAutorizacao = nProtAutorizacao;
		this.timeZoneCentral = timeZoneCentral;
		this.xJust = xJust;
	}

	private void processar() {

		envEvento           = new TEnvEvento();
		// Fixed batch id "1". Each request carries exactly one event.
		envEvento.setIdLote("1");
		envEvento.setVersao(VERSAO_LAYOUT);
		
		evento              = new TEvento();
		evento.setVersao(VERSAO_LAYOUT);
		infEvento           = new InfEvento();
		// "ID", the event code also set in tpEvento, the key and "01" are concatenated, so a
		// 44-character key gives a 54-character Id.
		infEvento.setId("ID" + "110111" + chaveNFe + "01");
		// Both this and the CNPJ below slice the key, so a key shorter than 20 characters throws
		// StringIndexOutOfBoundsException. For the sample key the value here is "13".
		infEvento.setCOrgao(chaveNFe.substring(0, 2));
		infEvento.setTpAmb(String.valueOf(tpAmbiente));
		// Characters 6–19 of the key, "22991939000106" for the sample.
		infEvento.setCNPJ(chaveNFe.substring(6, 20));
		infEvento.setChNFe(chaveNFe);
		// The time is formatted to seconds without an offset, then timeZoneLoja is appended, so
		// 10:15:00 with "-04:00" ends as "T10:15:00-04:00".
		infEvento.setDhEvento(Funcoes.format(Funcoes.now(timeZoneLoja, timeZoneCentral), "yyyy-MM-dd'T'HH:mm:ss") + timeZoneLoja);
		infEvento.setTpEvento("110111");
		infEvento.setNSeqEvento("1");
		infEvento.setVerEvento(VERSAO_LAYOUT);
		
		detEvento           = new InfEvento.DetEvento();
		detEvento.setVersao(VERSAO_LAYOUT);
		
		detEvento.setDescEvento("Cancelamento");
		detEvento.setNProt(String.valueOf(nProtAutorizacao));
		detEvento.setXJust(xJust);
		
		infEvento.setDetEvento(detEvento);
		
		evento.setInfEvento(infEvento);
		envEvento.getEvento().add(evento);
	}

	public String getXML() throws JAXBException {

		String xmlRetorno = "";

		processar();

		// If erros reports an error, the empty string is returned before any marshalling.
		if (erros.getErro()) {
			return xmlRetorno;
		}

		//Monta o XML
		inicializarJAXB();

		JAXBElement<TEnvEvento> element = new ObjectFactory().createEnvEvento(envEvento);

		StringWriter sw = new StringWriter();	

		marshaller.marshal(element, sw);
		xmlRetorno = sw.toString();	

		xmlRetorno = xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");

		return xmlRetorno;
	}

	private void inicializarJAXB() throws JAXBException {

		// The context is built once per instance and reused on later calls.
		if (context == null) {
			context = JAXBContext.newInstance(TEnvEvento.class);
		} 

		if (marshaller == null) {
			marshaller = context.createMarshaller();
		}

	}

	public Erros getErros() {
		return erros;
	}

	public static void main(String[] args) {


		NFCeEvtCancelamentoXML nfceCancelaXML = new NFCeEvtCancelamentoXML("13140422991939000106651050000000201000000201", (byte) 0x02, "-04:00", 113140002365509L, "-04:00", "Falha Resposta SEFAZ");
		try {
			System.out.println(nfceCancelaXML.getXML());
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
}
