/*
 * Builds the tab-separated, CRLF-separated document that model 4's NFCeEnvio writes for a sale,
 * and checks its record types, fields and totals. The static venda helper also supplies sale
 * messages to Modelo4Test. Each message has a C header, a K customer, one P record per item, a
 * fixed F payment of 17.47 and an end marker. Rounding mode is passed straight to the NFCeEnvio
 * constructor, and store 1 is inserted once for all tests.
 */
package br.com.brivavel.nfce.autorizador.modelo4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Paperless text document of a sale (model 4). */
class NFCeEnvioTest {
    /** One item per ICMS case: 00 (17%), 40, 60 and 20 (no ICMS record), as "CST:aliquota:valor". */
    static final String[] ITENS = {"00:17:6.98", "40:0:2.00", "60:0:3.49", "20:0:5.00"};
    private static LojaData loja;

    @BeforeAll
    static void loja() {
        loja = BancoTeste.insereLoja(1, "SP");
    }

    /** A PDV sale message of store loja with tpEmis, a customer (CPF) and the items, paid 17.47 in cash. */
    static String venda(int loja, int tpEmis, String... itens) {
        // The C header carries the store number, tpEmis and the item count, so venda(999, ...)
        // gives an unknown store.
        StringBuilder m = new StringBuilder("C|1|" + loja + "|17/12/2026 10:00:00|0|0|0|0|0|0|0|1|0|7|123|1|" + tpEmis
                + "|123|4|A|0|" + itens.length + "|1.0|0|*@@*<br/>"
                + "K|12345678909|FULANO DE TAL|RUA A|1||CENTRO|SAO PAULO|1|SP|01001000|3550308|11|33334444|||||*@@*<br/>");
        for (int n = 1; n <= itens.length; n++) {
            // "00:17:6.98" splits into CST "00", rate "17" and value "6.98"; the value serves as
            // both the unit price and the total of a quantity of 1.
            String[] i = itens[n - 1].split(":");
            m.append("P|" + n + "|" + (100 + n) + "|7891000100103|1|" + i[2] + "|" + i[2] + "|0|0|0|1|||0|PRODUTO " + n
                    + "|04029900|0|UN|UN|1|0|0|0|" + i[0] + "|" + i[1] + "|0|0|0|0|0|0|0|0|T|T|0|0|0|0|0|PROD|A|5102|*@@*<br/>");
        }
        // The payment is always 17.47, the sum of ITENS, whatever items are passed.
        return m.append("F|1|17.47|||||||0|||||||||||||||||1|DINHEIRO|0|*@@*<br/>X|EndOfFile").toString();
    }

    private static NFCeEnvio envio(byte arredondamento, String... itens) {
        return envioDaVenda(arredondamento, venda(1, 1, itens));
    }

    private static NFCeEnvio envioDaVenda(byte arredondamento, String venda) {
        Cupom cupom = new Cupom();
        cupom.setString(venda);
        NotaNFCE nota = new NotaNFCE((short) 1);
        nota.incluir();
        nota.data.setNumNota(123);
        nota.data.setDataEmissao(new Date());
        // A fixed key, so the CD record can be compared exactly.
        nota.data.setChaveNFCe("35261211222333000181650010000001231000001239");
        return new NFCeEnvio(cupom, nota.data, loja, arredondamento);
    }

    @Test
    void documentoPorCasoDeIcms() {
        List<String> linhas = Arrays.asList(envio((byte) 0, ITENS).getString().split("\r\n"));
        // Each item gives DI, then its ICMS record, then DF. The CST 20 item has no IC record, so
        // its DI is followed directly by DF.
        assertEquals(List.of("CD", "ID", "DE", "DT", "DI", "IC00", "DF", "DI", "IC40", "DF", "DI", "IC60", "DF", "DI", "DF",
                "TO", "TR", "PG"), linhas.stream().map(l -> l.split("\t")[0]).collect(Collectors.toList()));
        assertEquals("CD\t3.00\tNFe35261211222333000181650010000001231000001239\t123", linhas.get(0));
        assertEquals("DT\t12345678909\t\tFULANO DE TAL", linhas.get(3));
        assertEquals("DI\t101\t7891000100103\tPRODUTO 1\t04029900\t\t5102\tUN\t1.0\t6.98\t6.98\t7891000100103\tUN\t1.0\t6.98\t\t\t\t1",
                linhas.get(4));
        // 17% of 6.98 = 1.1866, truncated to 1.18 with mode 0.
        assertEquals("IC00\t0\t00\t3\t6.98\t17.00\t1.18", linhas.get(5));
        assertEquals("IC40\t40\t0", linhas.get(8));
        assertEquals("5405", linhas.get(10).split("\t")[6]);
        assertEquals("IC60\t60\t0", linhas.get(11));
        // Only the CST 00 item adds to the ICMS base, 6.98, and to the ICMS, 1.18. Products and
        // note total are both 17.47.
        assertEquals("TO\t6.98\t1.18\t0.00\t0.00\t17.47\t0.00\t0.00\t0.00\t0.00\t0.00\t0.00\t0.00\t0.00\t17.47\t0.00\t0.00\t0.00\t0.00\t0.00",
                linhas.get(15));
        assertEquals("PG\t01\t17.47", linhas.get(17));
    }

    /** Mode 1 rounds the item ICMS (17% of 6.98 = 1.1866); mode 0 truncates (documentoPorCasoDeIcms). */
    @Test
    void arredondamentoDoIcms() {
        NFCeEnvio envio = envio((byte) 1, "00:17:6.98");
        // The text is built before the ICMS total is read, and the test relies on this order.
        envio.getString();
        assertEquals(1.19, envio.getValorTotalIcms(), 0.0001);
    }

    /** Item 10.00 + 0.50 - 1.00, coupon + 0.20 - 0.70: the item's ICMS base is 9.50 and vNF counts the coupon's too. */
    @Test
    void descontoEAcrescimo() {
        // The first replace sets the coupon's amount fields to 0.20 and 0.70, and the second sets
        // the item's to 0.50 and 1.00.
        NFCeEnvio envio = envioDaVenda((byte) 0, venda(1, 1, "00:17:10.00")
                .replace("10:00:00|0|0|0|0|0|", "10:00:00|0|0|0|0.20|0.70|").replace("|10.00|10.00|0|0|", "|10.00|10.00|0.50|1.00|"));
        List<String> linhas = Arrays.asList(envio.getString().split("\r\n"));
        // Base 10.00 + 0.50 - 1.00 = 9.50; 17% of 9.50 = 1.615, truncated to 1.61.
        assertEquals("IC00\t0\t00\t3\t9.50\t17.00\t1.61", linhas.get(5));
        // With one item, TO is at index 7. 1.70 = 1.00 + 0.70 and 0.70 = 0.50 + 0.20, so the total
        // is 10.00 - 1.70 + 0.70 = 9.00.
        assertEquals("TO\t9.50\t1.61\t0.00\t0.00\t10.00\t0.00\t0.00\t1.70\t0.70\t0.00\t0.00\t0.00\t0.00\t9.00\t0.00\t0.00\t0.00\t0.00\t0.00",
                linhas.get(7));
        assertEquals(9.00, envio.getValorTotalNota(), 0.0001);
    }
}
