/*
 * Builds the XML for a numbering-voiding request (inutNFe) from values fixed in the constructor.
 * getXML first calls processar to fill a TInutNFe and its InfInut from those fields, then uses a
 * lazily created JAXB marshaller to turn the root element into a string. The marshalled text is
 * then stripped of one namespace declaration. The Erros object is checked between those two steps;
 * when it reports an error, getXML returns an empty string.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.xml.schema.inutnfe.ObjectFactory;
import br.com.brivavel.nfce.xml.schema.inutnfe.TInutNFe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class NFCeInutilizacaoXML{
	/**
	 * Written into the versao attribute of the root element.
	 */
	private static final String VERSAO_LAYOUT 	= "3.10";

	private JAXBContext context		= null;
	private Marshaller marshaller	= null;
	private Erros erros				= new Erros();

	private byte tpAmbiente			= 0;
	private byte cUF				= 0;
	private short ano				= 0;
	private String cnpj				= "";
	private short modelDoc			= 0;
	private short serie				= 0;
	private long nnfIni				= 0;
	private long nnfFin				= 0;
	private String xJust			= "";

	/**
	 * Rebuilt from scratch by each processar call, so repeated getXML calls produce the same XML.
	 */
	TInutNFe inutNFe;
	TInutNFe.InfInut infInutNFe;

	public NFCeInutilizacaoXML(byte tpAmbiente, byte cUF, short ano, String cnpj, short modelDoc, short serie, long nNFIni, long nNFFin, String xJust){
		this.tpAmbiente		= tpAmbiente;
		this.cUF			= cUF;
		this.ano			= ano;
		this.cnpj			= cnpj;
		this.modelDoc		= modelDoc;
		this.serie			= serie;
		this.nnfIni			= nNFIni;
		this.nnfFin			= nNFFin;
		this.xJust			= xJust;
	}

	private void processar(){
		inutNFe = new TInutNFe();
		inutNFe.setVersao(VERSAO_LAYOUT);
		infInutNFe	= new TInutNFe.InfInut();
		// The Id concatenates unpadded cUF, two-digit ano, cnpj as given, two-digit model,
		// three-digit series and nine-digit start and end numbers; with main's values, serie 104
		// gives "104" and 82 gives "000000082".
		infInutNFe.setId("ID"+
				this.cUF +
				String.format("%02d", this.ano) +
				this.cnpj +
				String.format("%02d", this.modelDoc) +
				String.format("%03d", this.serie) +
				String.format("%09d", this.nnfIni) +
				String.format("%09d", this.nnfFin));
		infInutNFe.setTpAmb(String.valueOf(this.tpAmbiente));
		infInutNFe.setXServ("INUTILIZAR");
		infInutNFe.setCUF(String.valueOf(this.cUF).trim());
		infInutNFe.setAno(String.format("%02d", this.ano));
		infInutNFe.setCNPJ(this.cnpj.trim());
		infInutNFe.setMod(String.valueOf(this.modelDoc));
		infInutNFe.setSerie(String.valueOf(this.serie));
		infInutNFe.setNNFIni(String.valueOf(this.nnfIni));
		infInutNFe.setNNFFin(String.valueOf(this.nnfFin));
		infInutNFe.setXJust(this.xJust);
		inutNFe.setInfInut(infInutNFe);
	}

	public String getXML() throws JAXBException{
		String xmlRetorno					= "";
		// The error check comes after processar and before JAXB is set up, so on error no
		// marshaller is created.
		processar();
		if ( erros.getErro() ){
			return xmlRetorno;
		}
		inicializarJAXB();

		// Gerar o XML
		javax.xml.bind.JAXBElement<TInutNFe> element = new ObjectFactory().createInutNFe(inutNFe);	
		
		StringWriter sw = new StringWriter();
		marshaller.marshal(element, sw);

		// obtem a String do Objeto Gerado pelo JAXB
		xmlRetorno			= sw.toString();
		// Removes the ns2 prefix declaration for the xmldsig namespace, together with its trailing
		// space, from the marshalled text.
		xmlRetorno			= xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");  // remove string desnecessaria contida no XML
		return xmlRetorno;
	}

	/**
	 * Método que inicializa o JAXB e o Marshaller usados para a geração do XML de Inutilização (inutNFe)
	 * 
	 * @throws JAXBException
	 */
	private void inicializarJAXB() throws JAXBException {
		// Created only on the first getXML call of an instance and reused afterwards.
		if (context == null){
			context = JAXBContext.newInstance(TInutNFe.class);
		}
		if (marshaller == null){
			marshaller = context.createMarshaller();
		}
	}

	public Erros getErros(){
		return erros;
	}

	public  static void main(String[] args){
		// Sample run that prints the generated XML and writes it to a file.
		NFCeInutilizacaoXML nfceInutXML	= new NFCeInutilizacaoXML((byte)2, (byte)13, (short)14, "11222333000181", (short)65, (short)104, 82, 82, "teste inutilizacao");
		String xml							= "";
		try {
			xml = nfceInutXML.getXML();	
		}catch ( JAXBException ex ){
			ex.printStackTrace();
		}
		System.out.println(xml);

		String dirFile					= "Z:/C/VisualStore/vmix/nfce/docs/";
		String nomeArq					= "NFe131411222333000181651040000000820000000822-inut.xml";
		File file						= new File(dirFile + nomeArq);
		try {
			// The false flag overwrites any existing file instead of appending.
			FileWriter fileWriter		= new FileWriter(file, false);
			fileWriter.write(xml);
			fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
