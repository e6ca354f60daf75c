/*
 * Sends a sale through ModeloSAT to a local EstacaoSAT, prints its CF-e extract with getStrDanfe,
 * then cancels it and prints the cancellation with LayoutSAT_Canc. The station is opened with
 * try-with-resources, so it is closed even when an assertion fails. The access keys come from the
 * station's replies, so the expected text is built from the returned key rather than fixed values.
 * The second test repeats the sale with the store's own CNPJ as consumer.
 */
package br.com.brivavel.nfce.danfe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloSAT.ModeloSAT;
import br.com.brivavel.nfce.autorizador.modeloSAT.ModeloSATTest;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import sat.standin.EstacaoSAT;
import br.com.maxicode.core.Erros;
import org.junit.jupiter.api.Test;

/** The SAT receipt of a CF-e sold through ModeloSAT (SAT station stand-in) and the receipt of its cancellation. */
class ExtratoSATTest {

	@Test
	void extratoDaVendaEDoCancelamento() throws Exception {
		try (EstacaoSAT estacao = new EstacaoSAT(0)) {
			estacao.iniciar();
			Cupom cupom = DANFETest.venda();
			ModeloSAT sat = ModeloSATTest.modelo(estacao.getPorta());
			sat.setCupom(cupom);
			// Failures come back in the returned object's erros rather than as exceptions.
			RetornoAutorizador venda = sat.processar(NFCe_Acoes.NFCE_ENVIO, DANFETest.loja());
			assertFalse(venda.erros.getErro(), venda.erros.getMensagem());
			String chave = venda.getChaveAcessoNota();

			Erros erros = new Erros();
			// Environment 0 and the second flag after erros set to true produce the SAT extract
			// layout.
			String s = DANFE.getStrDanfe(cupom, venda, (byte) 0, (short) 2, erros, false, true, false, false, (byte) 0,
					(byte) 56, (byte) 48, false, (byte) 1, (byte) 0, (byte) 0, 0L, (byte) 0);
			assertFalse(erros.getErro(), erros.getMensagem());
			assertTrue(s.startsWith("C|1|1|"), s);
			// One % record follows the C record for each item. Item 1 shows 6.98 gross and 6.48
			// after its 0.50 discount.
			assertTrue(s.contains("|" + chave + "|0||12.98|1.1||0|CFe" + chave + "-nfe.xml|0|2|2|900000001||<br/>\r\n"
					+ "%|1|6.98|0.0|0.0|6.48|1.1|0.0|0.0||<br/>\r\n%|2|3.0|0.0|0.0|3.0|0.0|0.0|0.0||<br/>\r\n"
					+ "%|3|3.5|0.0|0.0|3.5|0.0|0.0|0.0||<br/>\r\nI|"), s);
			// The key is printed as a CODE128 barcode and again inside the Q record's QR content.
			for (String registro : new String[] { "L                     Extrato 000001;2;1|",
					"P001 07891000100103 ACUCAR CRISTAL 1KG;2;0|P    1UN X 6,98 T17,00%                              6,98;2;0|",
					"LTOTAL R$                                        R$ 12,98;2;1|",
					"L             = EXTRATO DE CUPOM DE TESTE =;2;0|",
					"@{" + chave + ",CODE128,1,50,H,0,}@|Q;;" + chave + ";" + chave + "@PIPE@",
					";2;6;2;1;FIM_QR_CODE|" }) {
				assertTrue(s.contains(registro), registro + "\n" + s);
			}
			assertTrue(s.endsWith("X|EndOfFile|\r\n"));

			XMLVmix x = new XMLVmix();
			// The cancellation request names the sale's key and reaches the new ModeloSAT through
			// XMLVmix.
			x.setStrWS_CancelamentoCFe("C|1|7|" + chave + "|0||0|4|*@@*<br/>X|EndOfFile");
			ModeloSAT canc = ModeloSATTest.modelo(estacao.getPorta());
			canc.setXMLVmix(x);
			RetornoAutorizador cancelamento = canc.processar(NFCe_Acoes.CFE_CANCELAR);
			assertFalse(cancelamento.erros.getErro(), cancelamento.erros.getMensagem());
			String c = new LayoutSAT_Canc(cancelamento, (byte) 56, (byte) 48, true).getString();
			String chaveCanc = cancelamento.getChaveAcessoNota();
			for (String registro : new String[] { "I|L                      EMITENTE SAT;2;0|",
					"L     CUPOM FISCAL ELETRONICO - SAT DE CANCELAMENTO;2;1|", "LTOTAL: R$ 12,98;2;1|",
					"@{" + chaveCanc + ",CODE128,1,50,H,0,}@|Q;;" + chaveCanc + ";" + chaveCanc + "@PIPE@" }) {
				assertTrue(c.contains(registro), registro + "\n" + c);
			}
			// The cancellation receipt ends with the QR record, not with X|EndOfFile.
			assertTrue(c.endsWith(";2;6;2;1;FIM_QR_CODE||<br/>\r\n"), c);
		}
	}

	/** A consumer document typed with punctuation is compared with the store CNPJ by its digits, in the sale and its receipt. */
	@Test
	void consumidorComDocumentoPontuado() throws Exception {
		try (EstacaoSAT estacao = new EstacaoSAT(0)) {
			estacao.iniciar();
			Cupom cupom = DANFETest.venda(DANFETest.CLIENTE_LOJA);
			ModeloSAT sat = ModeloSATTest.modelo(estacao.getPorta());
			sat.setCupom(cupom);
			RetornoAutorizador venda = sat.processar(NFCe_Acoes.NFCE_ENVIO, DANFETest.loja());
			assertFalse(venda.erros.getErro(), venda.erros.getMensagem());

			Erros erros = new Erros();
			String s = DANFE.getStrDanfe(cupom, venda, (byte) 0, (short) 2, erros, false, true, false, false, (byte) 0,
					(byte) 56, (byte) 48, false, (byte) 1, (byte) 0, (byte) 0, 0L, (byte) 0);
			assertFalse(erros.getErro(), erros.getMensagem());
			assertTrue(s.endsWith("X|EndOfFile|\r\n"), s);
			// A consumer matching the store gets no consumer line in the extract.
			assertFalse(s.contains("Consumidor"), s);
		}
	}
}
