/*
 * Reads an NF-e XML file into JAXB objects, prints each item of the first NFe, renumbers the items
 * 1, 2, 3 in list order, and prints the re-serialized XML.
 */
package br.com.brivavel.nfce.xml;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.nfce.xml.schema.envinfe.TEnviNFe;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe;

import java.util.List;

import javax.xml.bind.JAXBException;

public class Ajuste {

	public Ajuste(String path) {
	}

	public static void main(String[] args) throws JAXBException {

		TEnviNFe dataXML = null;
		// Any read or parse failure prints the trace and ends main, so dataXML is never null
		// below.
		try {
			dataXML = ModeloVmix.getEnviNFeObject(Util.lerXML("NFe13151022991939000106650090000181449272039241-nfe.xml"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		List<TNFe.InfNFe.Det> listaProds = dataXML.getNFe().get(0).getInfNFe().getDet();
		
		int i = 1;
		
		for (TNFe.InfNFe.Det det : listaProds) {
			System.out.println(Funcoes.format(i, "000") + "-" +
									det.getNItem() + "-" +
									det.getProd().getXProd() + "-" +
									det.getProd().getQCom() + "-" +  
									det.getProd().getVUnCom());
			
			// Printing first shows each item's old nItem beside its new number.
			det.setNItem(String.valueOf(i)); //Renumera os itens em sequencia
			i++;
		}
		
		System.out.println("passou");
		
		String xmlNova = ModeloVmix.getXMLString(dataXML);
		System.out.println(xmlNova);
	}

}
