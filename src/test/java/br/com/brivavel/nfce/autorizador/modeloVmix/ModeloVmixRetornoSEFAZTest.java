/*
 * Checks how ModeloVmix reads the XML responses to authorization, status query, cancellation and
 * number voiding, and turns each into a RetornoAutorizador. Each test fills a response template's
 * %s slots with a cStat and xMotivo. resposta wraps the result in a RetornoSEFAZ tied to a note
 * that carries CHAVE. The test then checks the error flag, the code, the protocol, the dates and
 * the status. rejeitada holds the common checks for a rejected answer, and a last test feeds one
 * broken document to all four handlers.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.nota.NotaNFCE;

import org.junit.jupiter.api.Test;

class ModeloVmixRetornoSEFAZTest {

	/**
	 * The note in resposta and every template carry this same key, so the chNFe in each response
	 * matches the note under test.
	 */
	static final String CHAVE = "35261211222333000181651070000370801311631445";
	/**
	 * Default namespace declared on the root elements only; the nested protNFe and retEvento
	 * inherit it.
	 */
	static final String NS = " xmlns=\"http://www.portalfiscal.inf.br/nfe\"";

	/**
	 * Three slots: the batch cStat, its xMotivo, and the inner content, which is a filled PROT_NFE
	 * or an empty string when the batch itself failed.
	 */
	static final String RET_ENVI = "<retEnviNFe versao=\"3.10\"" + NS + "><tpAmb>2</tpAmb><verAplic>SP_NFCE</verAplic>"
			+ "<cStat>%s</cStat><xMotivo>%s</xMotivo><cUF>35</cUF><dhRecbto>2026-12-17T10:00:00-03:00</dhRecbto>%s</retEnviNFe>";
	/**
	 * Two slots for the note's own cStat and xMotivo; its nProt and dhRecbto differ from those of
	 * RET_EVENTO, so the tests can tell which element a result came from.
	 */
	static final String PROT_NFE = "<protNFe versao=\"3.10\"><infProt><tpAmb>2</tpAmb><chNFe>" + CHAVE + "</chNFe>"
			+ "<dhRecbto>2026-12-17T10:00:01-03:00</dhRecbto><nProt>135260000012345</nProt><digVal>AAAA</digVal>"
			+ "<cStat>%s</cStat><xMotivo>%s</xMotivo></infProt></protNFe>";
	/**
	 * Event answer with the same two slots; its nProt ends in 399 and its dhRegEvento is five
	 * minutes later than protNFe's.
	 */
	static final String RET_EVENTO = "<retEvento versao=\"1.00\"><infEvento><tpAmb>2</tpAmb><cOrgao>35</cOrgao>"
			+ "<cStat>%s</cStat><xMotivo>%s</xMotivo><chNFe>" + CHAVE + "</chNFe><tpEvento>110111</tpEvento>"
			+ "<xEvento>Cancelamento registrado</xEvento><nSeqEvento>1</nSeqEvento>"
			+ "<dhRegEvento>2026-12-17T10:05:00-03:00</dhRegEvento><nProt>135260000012399</nProt></infEvento></retEvento>";

	/**
	 * Builds the single input each handler reads: a note with emission type 1 and key CHAVE, plus
	 * the raw response XML.
	 */
	static RetornoSEFAZ resposta(String xml) {
		NotaNFCE nota = new NotaNFCE((short) 107);
		nota.data.setTipoEmissao((byte) 1);
		nota.data.setChaveNFCe(CHAVE);
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.setNota(nota);
		retorno.setRetornoSefaz(xml);
		return retorno;
	}

	/**
	 * A rejection must set the error flag, copy the response's cStat as the error code and leave
	 * the authorization protocol at 0.
	 */
	static void rejeitada(RetornoAutorizador retorno, int cStat) {
		assertTrue(retorno.erros.getErro());
		assertEquals(cStat, retorno.erros.getCodigo());
		assertEquals(0, retorno.getProtocoloAutorizacaoNota());
	}

	@Test
	void autorizacao() {
		// A null constructor argument is enough here, since every handler below gets its data from
		// the RetornoSEFAZ.
		ModeloVmix modelo = new ModeloVmix(null);

		// Batch status 104 with an inner 100, so the result comes from protNFe, including its time
		// of 10:00:01 rather than the batch's 10:00:00.
		RetornoAutorizador ok = modelo.trataRetornoSEFAZ_Autorizacao(resposta(String.format(RET_ENVI, "104",
				"Lote processado", String.format(PROT_NFE, "100", "Autorizado o uso da NF-e"))));
		assertFalse(ok.erros.getErro(), ok.erros.getMensagem());
		assertEquals(100, ok.getCodStatusNota());
		assertEquals(135260000012345L, ok.getProtocoloAutorizacaoNota());
		assertEquals("17/12/2026 10:00:01", Funcoes.format(ok.getDataAutorizacaoNota(), "dd/MM/yyyy HH:mm:ss"));
		assertEquals(CHAVE, ok.getChaveAcessoNota());

		// The batch is still 104, but the inner 539 makes this a rejection, and the message is the
		// inner xMotivo.
		RetornoAutorizador duplicidade = modelo.trataRetornoSEFAZ_Autorizacao(resposta(String.format(RET_ENVI, "104",
				"Lote processado", String.format(PROT_NFE, "539", "Rejeicao: Duplicidade de NF-e"))));
		rejeitada(duplicidade, 539);
		assertEquals("Rejeicao: Duplicidade de NF-e", duplicidade.erros.getMensagem());

		// no protNFe: the batch's own status is the error
		rejeitada(modelo.trataRetornoSEFAZ_Autorizacao(resposta(String.format(RET_ENVI, "225",
				"Rejeicao: Falha no Schema XML", ""))), 225);
	}

	@Test
	void consulta() {
		ModeloVmix modelo = new ModeloVmix(null);
		String retCons = "<retConsSitNFe versao=\"3.10\"" + NS + "><tpAmb>2</tpAmb><cStat>%s</cStat><xMotivo>x</xMotivo>"
				+ "<cUF>35</cUF><chNFe>" + CHAVE + "</chNFe>%s</retConsSitNFe>";

		// Status query of an authorized note, so the status and protocol come from the protNFe
		// inside retConsSitNFe.
		RetornoAutorizador autorizada = modelo.trataRetornoSEFAZ_Consulta(resposta(String.format(retCons, "100",
				String.format(PROT_NFE, "100", "Autorizado o uso da NF-e"))));
		assertFalse(autorizada.erros.getErro());
		assertEquals(100, autorizada.getCodStatusNota());
		assertEquals(135260000012345L, autorizada.getProtocoloAutorizacaoNota());
		assertEquals(37080, autorizada.getNumNota());

		// a cancelled note: the event's status, type and protocol win over protNFe
		RetornoAutorizador cancelada = modelo.trataRetornoSEFAZ_Consulta(resposta(String.format(retCons, "101",
				String.format(PROT_NFE, "100", "Autorizado") + "<procEventoNFe versao=\"1.00\">"
						+ String.format(RET_EVENTO, "135", "Evento registrado") + "</procEventoNFe>")));
		// Event status 135 replaces the 100 of protNFe, and the event's nProt replaces the note's.
		assertEquals(135, cancelada.getCodStatusNota());
		assertEquals(110111, cancelada.getTpEvento());
		assertEquals(135260000012399L, cancelada.getProtocoloAutorizacaoNota());

		// A 217 answer with no protNFe is reported as a status, not as an error.
		RetornoAutorizador inexistente = modelo.trataRetornoSEFAZ_Consulta(resposta(String.format(retCons, "217", "")));
		assertFalse(inexistente.erros.getErro());
		assertEquals(217, inexistente.getCodStatusNota());
	}

	@Test
	void cancelamentoEInutilizacao() {
		ModeloVmix modelo = new ModeloVmix(null);
		// The envelope's own 128 only says the batch was handled; the single slot takes the
		// retEvento that carries the real outcome.
		String retEnvEvento = "<retEnvEvento versao=\"1.00\"" + NS + "><idLote>1</idLote><tpAmb>2</tpAmb>"
				+ "<cStat>128</cStat><xMotivo>Lote de Evento Processado</xMotivo>%s</retEnvEvento>";
		// The single slot is infInut's cStat; the protocol ends in 400.
		String retInut = "<retInutNFe versao=\"3.10\"" + NS + "><infInut><tpAmb>2</tpAmb><cStat>%s</cStat>"
				+ "<xMotivo>x</xMotivo><cUF>35</cUF><nNFIni>37080</nNFIni><nNFFin>37080</nNFFin>"
				+ "<dhRecbto>2026-12-17T10:10:00-03:00</dhRecbto><nProt>135260000012400</nProt></infInut></retInutNFe>";

		// A successful cancellation takes its protocol and time from the event: nProt ending 399
		// and dhRegEvento 10:05:00.
		RetornoAutorizador cancelada = modelo.trataRetornoSEFAZ_Cancelamento(resposta(String.format(retEnvEvento,
				String.format(RET_EVENTO, "135", "Evento registrado e vinculado a NF-e"))));
		assertFalse(cancelada.erros.getErro());
		assertEquals(135260000012399L, cancelada.getProtocoloAutorizacaoNota());
		assertEquals("17/12/2026 10:05:00", Funcoes.format(cancelada.getDataAutorizacaoNota(), "dd/MM/yyyy HH:mm:ss"));
		rejeitada(modelo.trataRetornoSEFAZ_Cancelamento(resposta(String.format(retEnvEvento,
				String.format(RET_EVENTO, "573", "Rejeicao: Duplicidade de evento")))), 573);

		// Status 102 is a successful voiding, with the protocol taken from infInut.
		RetornoAutorizador inutilizada = modelo.trataRetornoSEFAZ_Inutilizacao(resposta(String.format(retInut, "102")));
		assertFalse(inutilizada.erros.getErro());
		assertEquals(135260000012400L, inutilizada.getProtocoloAutorizacaoNota());
		// Status 563 is a voiding rejection, so the code is 563 and no protocol is set.
		rejeitada(modelo.trataRetornoSEFAZ_Inutilizacao(resposta(String.format(retInut, "563"))), 563);
	}

	@Test
	void xmlMalFormadoDaMenos12() {
		ModeloVmix modelo = new ModeloVmix(null);
		// The root element is never closed, so no handler can parse the document.
		String quebrado = "<retEnviNFe><cStat>100</cStat>";

		// Each of the four handlers reports a parse failure as code -12, whatever cStat the broken
		// text holds.
		assertEquals(-12, modelo.trataRetornoSEFAZ_Autorizacao(resposta(quebrado)).erros.getCodigo());
		assertEquals(-12, modelo.trataRetornoSEFAZ_Consulta(resposta(quebrado)).erros.getCodigo());
		assertEquals(-12, modelo.trataRetornoSEFAZ_Cancelamento(resposta(quebrado)).erros.getCodigo());
		assertEquals(-12, modelo.trataRetornoSEFAZ_Inutilizacao(resposta(quebrado)).erros.getCodigo());
	}
}
