/*
 * Builds the XML text of a CF-e cancellation from JAXB schema classes. getXML first calls
 * processar, which builds a new CFeCanc tree on each call, then lazily creates a JAXBContext and
 * Marshaller held in static fields. It wraps the tree in an ObjectFactory element and marshals it
 * to a string. The XML is filled from numPdv, chaveCanc, cnpjAc and signAc, and the emit, dest and
 * total elements are added empty.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc.InfCFe;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Dest;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Emit;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Ide;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Total;
import br.com.brivavel.sat.xml.schema.cancelamento.ObjectFactory;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class SATCancXML {

	/**
	 * Static, so the first getXML in the JVM creates them and every later instance reuses the same
	 * context and marshaller.
	 */
	private static JAXBContext context = null;
	private static Marshaller marshaller = null;
	private Erros erros = new Erros();
	
	private short numPdv = 0;
	private String chaveCanc = "";
	
	private double valorTotalIcms;
	private double valorTotalNota;
	
	private String cnpjAc;
	private String signAc;

	CancCFe.LoteCFeCanc.CFeCanc cfeCanc;
	
	public SATCancXML(short numPdv, String chaveCanc, byte tipoCliente, String cpfCnpj, String cnpjAc, String signAc, byte modeloSAT) {
		this.numPdv = numPdv;
		this.chaveCanc = chaveCanc;
		this.cnpjAc = cnpjAc;
		this.signAc = signAc;
	}
	
	private void processar() {
		
		this.cfeCanc = new CancCFe.LoteCFeCanc.CFeCanc();
		
		InfCFe infCFe = new InfCFe();
		// The key is prefixed with CFe, so a chaveCanc of 123 becomes CFe123.
		infCFe.setChCanc("CFe"+this.chaveCanc);
		
		Ide ide = new Ide();
		ide.setCNPJ(cnpjAc);		 
		ide.setSignAC(signAc);		 
		// The 000 pattern gives a three-digit caixa number, so numPdv 7 becomes 007.
		ide.setNumeroCaixa(Funcoes.format(this.numPdv, "000"));
		infCFe.setIde(ide);
		
		Emit emit = new Emit();		
		infCFe.setEmit(emit);
		
		Dest dest = new Dest();
		infCFe.setDest(dest);
		
		Total total = new Total();
		infCFe.setTotal(total);
		
		this.cfeCanc.setInfCFe(infCFe);
	}
	
	public String getXML() throws JAXBException {
		String xmlRetorno = "";
		
		this.processar();
		if(this.erros.getErro())
			return xmlRetorno;
		
		inicializarJAXB();
		
		ObjectFactory factory = new ObjectFactory();
		JAXBElement<CFeCanc> element = factory.createCFeCanc(this.cfeCanc);
		
		StringWriter sw = new StringWriter();
		
		marshaller.marshal(element, sw);
		
		xmlRetorno = sw.toString();
		
		// Removes the standalone attribute that the marshaller writes into the XML declaration,
		// leaving only the version and encoding.
		return xmlRetorno.replace(" standalone=\"yes\"", "");
	}
	
	private void inicializarJAXB() throws JAXBException {
		
		if(context==null) {
			context = JAXBContext.newInstance(CFeCanc.class);
		}
		
		if(marshaller==null) {
			marshaller = context.createMarshaller();
		}
	}

	public Erros getErros() {
		return erros;
	}

	public void setValorTotalIcms(double valorTotalIcms) {
		this.valorTotalIcms = valorTotalIcms;
	}

	public double getValorTotalIcms() {
		return valorTotalIcms;
	}
	
	public void setValorTotalNota(double valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}

	public double getValorTotalNota() {
		return valorTotalNota;
	}
	
}
