/*
 * Runs model 31, the central's side, against the local SEFAZ server that SefazTeste starts. Each
 * test builds the sale as a client would send it and hands it to a Modelo31 from
 * FactoryAutorizador, with the test certificate and environment 2. It then checks the
 * RetornoAutorizador and, through a client-side ModeloVmix, the reply handling. NFCeFilesManager
 * keeps its JOB flag and folder in static state, so they are set before each test and the flag is
 * cleared after all of them. Sending, cancelling or voiding, and querying are covered, along with
 * the codes -123 and -998 and the refusal of these actions outside the job.
 */
package br.com.brivavel.nfce.autorizador;

import static org.junit.jupiter.api.Assertions.*;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.modelo31.Modelo31;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1;
import br.com.brivavel.nfce.util.XMLUtil;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The central's JOB flows of model 31 at the SEFAZ stand-in. */
class Modelo31JobTest {

	/**
	 * Fresh folder per test; arquivos points the job file tree at it.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void iniciar() throws Exception {
		SefazTeste.iniciarSefaz();
	}

	@AfterAll
	static void parar() {
		// Later test classes in the same JVM must not inherit job mode.
		NFCeFilesManager.setIsJOB(false);
	}

	@BeforeEach
	void arquivos() {
		NFCeFilesManager.setIsJOB(true);
		NFCeFilesManager.setDirArqJob(dir.toString());
	}

	/** The sale's XML and message as the client sends them to the central (unsigned XML, digest of the signed one). */
	private XMLVmix recebida(long numNota, int consultarNota) throws Exception {
		// ModeloVmix(null) plays the client that generates the authorization XML and its message
		// for the sale.
		ModeloVmix cliente = new ModeloVmix(null);
		cliente.setCupom(SefazTeste.venda(numNota, 1));
		cliente.setTipoAmbiente((byte) 2);
		XMLVmix x = cliente.gerarXML_Autorizacao(SefazTeste.loja());
		// The digest comes from the signed XML while notaXML stays unsigned, which is the pair the
		// central compares; envioComDigestDivergenteDa123 breaks this pairing on purpose.
		x.setDigValue(XMLUtil.getDigValueFromStrXML(AssinarXMLsCertfificadoA1.assinaEnviNFe(x.getNotaXML(), SefazTeste.certificado(), new Erros())));
		x.setFileNameNotaXML("NFe" + x.getNota().data.getChaveNFCe() + "-nfe.xml");
		XMLVmix recebida = new XMLVmix();
		// Replaces the message's last 0 field with consultarNota and appends the end record the
		// central reads up to.
		recebida.setStrWS_Autorizacao(x.getStrWS_Autorizacao().replace("|0|*@@*", "|" + consultarNota + "|*@@*") + "X|EndOfFile");
		recebida.setNotaXML(x.getNotaXML());
		return recebida;
	}

	private Modelo31 modelo31(XMLVmix x, boolean isJOB) throws Exception {
		// The third argument turns job handling on or off, which decides whether query and
		// cancel/void are accepted.
		Modelo31 m31 = (Modelo31) FactoryAutorizador.getAutorizador(null, (short) 31, isJOB);
		m31.setCertificado(SefazTeste.certificado());
		m31.setTipoAmbiente((byte) 2);
		m31.setXMLVmix(x);
		return m31;
	}

	private RetornoAutorizador processar(int acao, XMLVmix x, boolean isJOB) throws Exception {
		return modelo31(x, isJOB).processar(acao, SefazTeste.loja());
	}

	/**
	 * A C request with the key and either date-time plus reason (cancellation) or just
	 * "dd/MM/yyyy", the first 10 characters of the timestamp (query).
	 */
	private XMLVmix pedido(String chave, boolean cancelamento) {
		XMLVmix x = new XMLVmix();
		String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		if (cancelamento)
			x.setStrWS_Cancelamento("C|1|" + chave + "|" + data + "|Cancelamento de compra|0|*@@*<br/>X|EndOfFile");
		else
			x.setStrWS_Consulta("C|1|" + chave + "|" + data.substring(0, 10) + "|*@@*<br/>X|EndOfFile");
		return x;
	}

	@Test
	void envioAutorizaGravaArquivosJobENaoReenviaNotaAutorizada() throws Exception {
		XMLVmix x = recebida(201, 0);
		String chave = x.getNota().data.getChaveNFCe();
		// The central returns the raw SEFAZ reply; a client-side ModeloVmix with the note attached
		// turns it into an authorization and writes the files checked below.
		RetornoAutorizador r = processar(NFCe_Acoes.WS_NFCE_ENVIO, x, true);
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		RetornoSEFAZ ret = r.getRetornoSefaz();
		ret.setNota(x.getNota());
		RetornoAutorizador aut = new ModeloVmix(null, true).trataRetornoSEFAZ_Autorizacao(ret);
		assertFalse(aut.erros.getErro(), aut.erros.getMensagem());
		// Files land under yyyyMM/dd of today, then lj000001 for store 1, in sent and resp.
		String diaLoja = new SimpleDateFormat("yyyyMM/dd").format(new Date()) + "/lj000001/";
		assertEquals(diaLoja + "sent/NFe" + chave + "-nfe.xml", dir.relativize(SefazTeste.arquivo(dir, "NFe" + chave + "-nfe.xml")).toString());
		assertEquals(diaLoja + "resp/NFe" + chave + "-nfe-ret.xml", dir.relativize(SefazTeste.arquivo(dir, "NFe" + chave + "-nfe-ret.xml")).toString());

		// consultarNota 1: the authorization already at SEFAZ comes back, nothing is sent again
		RetornoAutorizador deNovo = processar(NFCe_Acoes.WS_NFCE_ENVIO, recebida(201, 1), true);
		assertFalse(deNovo.erros.getErro(), deNovo.erros.getMensagem());
		// The protocol returned on resend must equal the one from the first authorization.
		assertTrue(deNovo.getRetornoSefaz().getRetornoSefaz().contains("<nProt>" + aut.getProtocoloAutorizacaoNota() + "</nProt>"));
	}

	@Test
	void envioZipAutoriza() throws Exception {
		Modelo31 m31 = modelo31(recebida(206, 0), true);
		m31.setEnviaNFeZip(true);
		RetornoAutorizador r = m31.processar(NFCe_Acoes.WS_NFCE_ENVIO, SefazTeste.loja());
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		// cStat 100 in the reply means the zipped send was authorized.
		assertTrue(r.getRetornoSefaz().getRetornoSefaz().contains("<cStat>100</cStat>"));
	}

	@Test
	void envioComDigestDivergenteDa123() throws Exception {
		XMLVmix x = recebida(202, 0);
		x.setDigValue("outro");
		// Any digest that differs from the signed XML's gives code -123.
		assertEquals(-123, processar(NFCe_Acoes.WS_NFCE_ENVIO, x, true).erros.getCodigo());
	}

	@Test
	void cancInuCancelaAutorizadaEInutilizaDesconhecida() throws Exception {
		XMLVmix x = recebida(203, 0);
		String chave = x.getNota().data.getChaveNFCe();
		assertFalse(processar(NFCe_Acoes.WS_NFCE_ENVIO, x, true).erros.getErro());

		// An authorized key is cancelled with operation type 2; a second request for it then fails
		// with -998.
		RetornoAutorizador canc = processar(NFCe_Acoes.NFCE_CANCINU, pedido(chave, true), true);
		assertFalse(canc.erros.getErro(), canc.erros.getMensagem());
		assertEquals(2, canc.getRetornoSefaz().getTpOperacao());
		assertFalse(new ModeloVmix(null, true).trataRetornoSEFAZ_Cancelamento(canc.getRetornoSefaz()).erros.getErro());
		assertEquals(-998, processar(NFCe_Acoes.NFCE_CANCINU, pedido(chave, true), true).erros.getCodigo());

		// Note 204 is only generated, never sent, so its request becomes a voiding, operation type
		// 3.
		String desconhecida = recebida(204, 0).getNota().data.getChaveNFCe();
		RetornoAutorizador inut = processar(NFCe_Acoes.NFCE_CANCINU, pedido(desconhecida, true), true);
		assertFalse(inut.erros.getErro(), inut.erros.getMensagem());
		assertEquals(3, inut.getRetornoSefaz().getTpOperacao());
		assertFalse(new ModeloVmix(null, true).trataRetornoSEFAZ_Inutilizacao(inut.getRetornoSefaz()).erros.getErro());
	}

	@Test
	void consultaDevolveRetornoESoNoJob() throws Exception {
		XMLVmix x = recebida(205, 0);
		String chave = x.getNota().data.getChaveNFCe();
		assertFalse(processar(NFCe_Acoes.WS_NFCE_ENVIO, x, true).erros.getErro());
		RetornoAutorizador r = processar(NFCe_Acoes.NFCE_CONSULTA, pedido(chave, false), true);
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		assertEquals(4, r.getRetornoSefaz().getTpOperacao());
		// Operation type 4 is the query, and the status read back is 100 for the note authorized
		// just before.
		assertEquals(100, new ModeloVmix(null, true).trataRetornoSEFAZ_Consulta(r.getRetornoSefaz()).getCodStatusNota());

		// Outside the job both query and cancel/void get the same refusal.
		assertEquals("Acao invalida para Client.", processar(NFCe_Acoes.NFCE_CONSULTA, pedido(chave, false), false).erros.getMensagem());
		assertEquals("Acao invalida para Client.", processar(NFCe_Acoes.NFCE_CANCINU, pedido(chave, true), false).erros.getMensagem());
	}
}
