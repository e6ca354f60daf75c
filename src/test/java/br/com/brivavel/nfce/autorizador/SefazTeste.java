package br.com.brivavel.nfce.autorizador;

import br.com.maxicode.core.Erros;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.autorizador.sefaz.config.SEFAZ_Config;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.config.ConfigCertificado;
import br.com.brivavel.nfce.loja.LojaData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import sefaz.standin.SefazStandIn;

/** Test fixture: the SEFAZ stand-in on 127.0.0.1, the SP/HML addresses, a store, sales, the certificate. */
public final class SefazTeste {

	private static SefazStandIn sefaz;

	private SefazTeste() {
	}

	/** Starts the SEFAZ stand-in once per JVM and loads its SP/HML addresses again (other tests load their own). */
	public static synchronized void iniciarSefaz() throws IOException {
		if (sefaz == null)
			sefaz = SefazStandIn.iniciar(0);
		String url = "http://127.0.0.1:" + sefaz.getPorta() + "/";
		SEFAZ_Config.loadParametros_From_StrParam("P|SEFAZ.HML.URL.NFEAUTORIZACAO=" + url + "#SEFAZ.HML.URL.NFECONSULTAPROTOCOLO="
				+ url + "#SEFAZ.HML.URL.RECEPCAOEVENTO=" + url + "#SEFAZ.HML.URL.NFEINUTILIZACAO=" + url + "|", "SP", new Erros());
	}

	static LojaData loja() {
		LojaData l = new LojaData();
		l.setIdLoja(1); l.setCnpj(11222333000181L); l.setInscEstadual("111111111111"); l.setInscMunicipal(""); l.setCnae(""); l.setRazaoSocial("LOJA TESTE LTDA");
		l.setDescricao("LOJA TESTE"); l.setEndereco("RUA A"); l.setNumero("1"); l.setComplemento(""); l.setBairro("CENTRO");
		l.setCidade("SAO PAULO"); l.setCodMun(3550308); l.setUf("SP"); l.setCodUf(35); l.setCep("01001000");
		l.setDdd("11"); l.setTelefone("33334444"); l.setCrt("3"); l.setTimeZone("-03:00");
		return l;
	}

	/** A sale of one item paid in cash, number numNota, emission type tpEmissao, moved today. */
	static Cupom venda(long numNota, int tpEmissao) {
		String hoje = new SimpleDateFormat("dd/MM/yyyy 00:00:00").format(new Date());
		Cupom c = new Cupom();
		c.setString("C|" + numNota + "|1|" + hoje + "|1.61|0|0|0|0|0|0|18|0.29|7|" + numNota + "|1|" + tpEmissao + "|"
				+ (31163100 + numNota) + "|3|A|0|1|32V|0|*@@*<br/>"
				+ "P|1|1016208|07896102507188|1.000|1.61|1.61|0|0|0|1|||0|MOLHO PRONTO 340G|21031010|0|UN|UN|1.000|0|0|0|00|18|0|0|0|0"
				+ "|1|1.65|1|7.6|T||0.29|0.00|0.00|0|0|MOLHO 340|T|5102|0|*@@*<br/>"
				+ "F|9|1.61|||||||0|||||||||||0|0|0||||01|DINHEIRO|0|0|0|0|0|2|*@@*<br/>X|EndOfFile");
		return c;
	}

	public static Certificado certificado() throws Exception {
		return ConfigCertificado.getNewInstanceCertificado("src/test/resources/certificado-teste.pfx", "teste123");
	}

	/** The file of this name anywhere under dir, or null. */
	static Path arquivo(Path dir, String nome) throws IOException {
		try (var s = Files.walk(dir)) {
			return s.filter(p -> p.getFileName().toString().equals(nome)).findFirst().orElse(null);
		}
	}
}
