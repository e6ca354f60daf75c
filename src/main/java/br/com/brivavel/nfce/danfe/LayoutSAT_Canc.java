/*
 * Builds the pipe-delimited print script for the receipt (extrato) of a cancelled SAT electronic
 * fiscal coupon, with all data read from a RetornoAutorizador. getString joins the sections in a
 * fixed order: store header, dash separator, titles, consumer ID, total, the fiscal area with
 * access key and barcode, and the QR-code record. Printed text goes through formataTexto, which
 * word-wraps to LEN_LINHA_COMPACT, aligns each line and emits records shaped as type letter + text
 * + ";size;bold" + "|". The line widths set in the constructor are shared by wrapping, alignment
 * and the separator.
 */
package br.com.brivavel.nfce.danfe;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.CupomBarCode;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.brivavel.nfce.util.Util;

@SuppressWarnings("unused")
public class LayoutSAT_Canc
{
	// Tamanho maximo do cupom em linha compactada, sem aumentar a fonte
	public short LEN_LINHA_COMPACT = 56;
	public short LEN_LINHA_NORMAL = 48;

	// Tipos de via da função formataAreaFiscalDanfe
	public static final short TIPOVIA_CONSUMIDOR = 1;
	public static final short TIPOVIA_ESTABELECIMENTO = 2;

	// Parametros de alinhamento da função formataTexto
	public static final byte ALINHAMENTO_ESQUERDA = 0;
	public static final byte ALINHAMENTO_CENTRO = 1;
	public static final byte ALINHAMENTO_DIREITA = 2;

	private RetornoAutorizador retAutoriz = null;

	public Erros erros = new Erros();

	double totalProdutos = 0;
	boolean removerAcento = false;

	/**
	 * The byte parameters replace the 56/48 defaults, so widths are limited to at most 127
	 * columns.
	 */
	public LayoutSAT_Canc(RetornoAutorizador retAutoriz, byte lenImpCompact, byte lenImpNormal, boolean removeAcento )
	{
		this.retAutoriz = retAutoriz;
		this.totalProdutos = 0;

		this.LEN_LINHA_COMPACT = lenImpCompact;
		this.LEN_LINHA_NORMAL	 = lenImpNormal;
		removerAcento = removeAcento;
	}

	public String getString()
	{
		// Error state is reset before building, so each call starts from clean errors.
		erros.inicializar();

		String retorno = null;
		// "I|" opens the script, and "L" + separator emits a mandatory line of LEN_LINHA_COMPACT
		// dashes.
		retorno = "I|" + formataDadosLoja() + "L" + getSeparador() + "|" + getInfoFixasDanfe() + "L" + getSeparador() + "|";
		String aux = "DADOS DO CUMPOM FISCAL ELETRÔNICO CANCELADO";
		retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, true, true, false);

		retorno += formataDadosConsumidor1() + formataInfoTotalDanfe() + formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR) + getQRCode() + "|" + NFCeFuncoes.breakLine();

		// Accent removal runs over the finished script, QR-code data included.
		if(removerAcento)
			retorno = Util.removeAcentos(retorno);

		return retorno;
	}

	private String getQRCode()
	{
		// Formato: Q;;chave de acesso;dados do QR-Code;parametros de impressao;FIM_QR_CODE
		// O caractere "|" dos dados do QR-Code e trocado por "@PIPE@" por ser o separador de linhas
		String retorno = "Q;;" + retAutoriz.getChaveAcessoNota() + ";" + retAutoriz.getStringQRCode().replace("|", "@PIPE@") + ";" + "2" + ";" + "6" + ";" + "2" + ";" + "1" + ";" + "FIM_QR_CODE";
		return retorno;
	}

	private String formataDadosLoja()
	{
		LojaData loja = retAutoriz.getRetornoSAT().getLojaData();
		String retorno = "";

		// The store description is printed only when non-blank; the company name is always
		// printed.
		if(loja.getDescricao().trim().length() > 0)
			retorno += formataTexto(loja.getDescricao().toUpperCase(), ALINHAMENTO_CENTRO, true, false);

		retorno += formataTexto(loja.getRazaoSocial().trim().toUpperCase(), ALINHAMENTO_CENTRO, true, false);

		String endereco = loja.getEndereco().trim() + ", " + loja.getNumero() + " " + loja.getBairro().trim() + " " + loja.getCidade().trim() + " " + loja.getCep();
		endereco = Funcoes.removerAcento(endereco).toUpperCase();

		retorno += formataTexto(endereco, ALINHAMENTO_CENTRO, true);
		// The state registration keeps only its digits, is parsed as a long, zero-padded to twelve
		// digits and then laid out with the dotted mask.
		retorno += formataTexto("CNPJ " + Util.formatCnpj(String.valueOf(loja.getCnpj())) + " IE " + Funcoes.format(Funcoes.format(Long.parseLong(Util.soNumeros(loja.getInscEstadual())), "000000000000"), "###.###.###.###"), ALINHAMENTO_CENTRO, true);

		return retorno;
	}

	private String getInfoFixasDanfe()
	{
		// The coupon number must be numeric, because Long.parseLong throws NumberFormatException
		// otherwise; it is padded to six digits.
		String aux = "Extrato " + Funcoes.format(Long.parseLong(retAutoriz.getRetornoSAT().getNCFe()), "000000");
		String retorno = formataTexto(aux, ALINHAMENTO_CENTRO, true, true);

		aux = "CUPOM FISCAL ELETRÔNICO - SAT DE CANCELAMENTO";
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true, true);
		return retorno;
	}

	private String formataInfoTotalDanfe()
	{
		String retorno = "";
		String aux = "";
		String aux2 = "";
		double valorTotal = retAutoriz.getRetornoSAT().getVlTotCFe();

		aux = "R$ " + Funcoes.format(valorTotal, "#####,###,##0.00");
		aux2 = "TOTAL: " + aux;
		retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, true, false);
		// "L |" emits an empty mandatory line used as a spacer between sections.
		retorno += "L" + " " + "|";

		return retorno;
	}

	private String formataAreaFiscalDanfe(short tipoVia)
	{
		String retorno 	= "";
		String aux 			= "";

		// The SAT serial number must be numeric for Long.parseLong and is grouped in threes.
		aux = "SAT No. " + Funcoes.format(Long.parseLong(retAutoriz.getRetornoSAT().getNserieSAT()), "000,000,000");
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true, true);

		aux = Funcoes.format(retAutoriz.getRetornoSAT().getDEmi(), "dd/MM/yyyy") + " - " + Funcoes.format(retAutoriz.getRetornoSAT().getHEmi(), "HH:mm:ss");
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true);

		retorno += "L" + " " + "|";

		aux = retAutoriz.getChaveAcessoNota();
		// The mask splits a 44-digit access key into eleven groups of four for reading.
		aux = Funcoes.format(aux, "#### #### #### #### #### #### #### #### #### #### ####");
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true);

		retorno += "L" + " " + "|";


		// The same access key is encoded as a Code128 barcode with its label not printed; its
		// record is closed with "|" here.
		CupomBarCode barcode = new CupomBarCode(retAutoriz.getChaveAcessoNota(), CupomBarCode.COD_CODE128, (byte) 1, (byte) 50, CupomBarCode.HORIZONTAL, CupomBarCode.CODIGO_LABEL_NAO_IMPRIME, "");
		retorno += barcode.toString() + "|";

		return retorno;
	}

	private String formataDadosConsumidor1()
	{
		String retorno 		= "";
		String aux 				= "";
		String auxIdCli 	= "";

		String cpfCnpj = retAutoriz.getRetornoSAT().getCpfCnpj().trim();

		// The consumer block appears only when a CPF/CNPJ is present. tpCli 1 checks a CPF and 2
		// checks a CNPJ. Any other type, or a failed check, prints the label with no number.
		if(cpfCnpj.length() > 0)
		{
			aux = "CPF/CNPJ do Consumidor: ";

			switch(retAutoriz.getRetornoSAT().getTpCli())
			{
				case 1:
				{
					if(Funcoes.getValidaCPF(cpfCnpj))
						auxIdCli = Util.formatCpf(cpfCnpj);

					break;
				}
				case 2:
				{
					if(Funcoes.getValidaCNPJ(cpfCnpj))
						auxIdCli = Util.formatCnpj(cpfCnpj);

					break;
				}
			}

			// The label already ends in a space, so the number follows after two spaces.
			aux = aux + " " + auxIdCli;

			retorno += "L" + " " + "|";
			retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, true);
		}
		return retorno;
	}

	private String getSeparador()
	{
		// The separator width matches the wrap width, so it spans a full line.
		return Funcoes.toString('-', LEN_LINHA_COMPACT);
	}

	/**
	 * Shorter overloads default the missing flags to false and reach the six-argument version.
	 */
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio)
	{
		return formataTexto(texto, tpAlinhamento, impObrigatorio, false, false);
	}

	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito)
	{
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, false);
	}

	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao)
	{
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, isInfReimpressao, false);
	}

	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao, boolean expandido)
	{
		String retorno = "";
		// Splitting on single spaces means consecutive spaces give empty words, which still add a
		// separating space.
		String[] textoAux = texto.split(" ");

		// The line type is "L" for mandatory and "P" otherwise, and the reprint flag overrides
		// both with "R".
		String strImpObrigatorio = impObrigatorio ? "L" : "P";
		if(isInfReimpressao)
			strImpObrigatorio = "R";

		String formatacao = getFormatacao(expandido, negrito);
		String linha = "";
		int lenAux = LEN_LINHA_COMPACT;

		// A lone space prints as one blank record. Centred, the empty string gets (56 - 0) / 2 =
		// 28 spaces of padding.
		if(texto.equals(" "))
		{
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno += strImpObrigatorio + linha + formatacao + "|";
			return retorno;
		}

		boolean isPrimeiraPalavra = true;
		for(String palavra : textoAux)
		{
			// lenAux is the space left on the line, and a word after the first also needs one
			// separating space. At width 56, "TOTAL:" leaves 50 and "R$" then costs 3, leaving 47.
			if((isPrimeiraPalavra && lenAux < palavra.length()) || (!isPrimeiraPalavra && lenAux < palavra.length()+1))
			{
				// The partly filled line is flushed first, so the word that did not fit starts a
				// new line.
				if(linha.length() > 0)
				{
					linha = alinhaTexto(linha, tpAlinhamento);
					retorno += strImpObrigatorio + linha + formatacao + "|";
					linha = "";
					lenAux = LEN_LINHA_COMPACT;
					isPrimeiraPalavra = true;
				}

				// Palavra maior que a linha: quebra em pedacos do tamanho da linha
				if(palavra.length() > LEN_LINHA_COMPACT)
				{
					// i is the chunk count rounded up. A 130-character word at width 56 gives 130
					// / 56 = 2, and 112 < 130 raises it to 3, giving chunks 0-56, 56-112 and
					// 112-130. A 112-character word stays at 2 chunks.
					int i = (palavra.length() / LEN_LINHA_COMPACT);
					i = ((LEN_LINHA_COMPACT * i) >= palavra.length()) ? i : (i + 1);

					for (int j = 0; j < LEN_LINHA_COMPACT * i; j += LEN_LINHA_COMPACT)
					{
						if((j + LEN_LINHA_COMPACT) >= palavra.length())
						{
							linha += ((isPrimeiraPalavra) ? "" : " ") + palavra.substring(j, palavra.length());
							linha = alinhaTexto(linha, tpAlinhamento);
							retorno += strImpObrigatorio + linha + formatacao + "|";
							linha = "";
							lenAux = LEN_LINHA_COMPACT;
							isPrimeiraPalavra = true;
						}
						else
						{
							linha += ((isPrimeiraPalavra) ? "" : " ") + palavra.substring(j, j + LEN_LINHA_COMPACT);
							linha = alinhaTexto(linha, tpAlinhamento);
							retorno += strImpObrigatorio + linha + formatacao + "|";
							linha = "";
							lenAux = LEN_LINHA_COMPACT;
							isPrimeiraPalavra = true;
						}
					}
					// Every chunk has already been emitted, so the word must not be appended again
					// below.
					continue;
				}
			}

			linha += ((isPrimeiraPalavra) ? "" : " ") + palavra;
			lenAux -= (((isPrimeiraPalavra) ? "" : " ") + palavra).length();
			isPrimeiraPalavra = false;
		}

		// The last partial line would be lost without this flush.
		if(linha.length() > 0)
		{
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno += strImpObrigatorio + linha + formatacao + "|";
			linha = "";
			lenAux = LEN_LINHA_COMPACT;
			isPrimeiraPalavra = true;
		}

		return retorno;
	}

	public String getNegrito(boolean negrito)
	{
		return getFormatacao(false, negrito);
	}

	public String getFormatacao(boolean espandido, boolean negrito)
	{
		// The first field is 1 for expanded and 2 for normal size, and the second is 1 for bold
		// and 0 otherwise.
		return (((espandido) ? ";1" : ";2") + ((negrito) ? ";1" : ";0"));
	}

	public static void main(String[] args)
	{
		System.out.println(Funcoes.getValidaCNPJ("11222333000181"));
		System.out.println("nfce_envio".hashCode());
		System.out.println("nfce_inutilizacao".hashCode());
		System.out.println("nfce_cancinut".hashCode());
		System.out.println("nfce_consulta".hashCode());
		System.out.println("nfce_abort".hashCode());
		System.out.println("nfce_eventos".hashCode());

	}

	/**
	 * Only left padding is added, and a trailing part is never added.
	 */
	private String alinhaTexto(String textoLinha, byte tpAlinhamento)
	{
		String retorno = "";
		switch(tpAlinhamento)
		{
			case ALINHAMENTO_CENTRO:
			{
				// Centring uses integer division: at width 56, a 20-character line gets (56 - 20)
				// / 2 = 18 spaces, and an odd remainder is dropped.
				retorno = Funcoes.getSpace((LEN_LINHA_COMPACT - textoLinha.length()) / 2) + textoLinha;
				break;
			}
			case ALINHAMENTO_DIREITA:
			{
				// Right alignment pads by the full remaining width, so a 20-character line gets 36
				// spaces at width 56.
				retorno = Funcoes.getSpace(LEN_LINHA_COMPACT - textoLinha.length()) + textoLinha;
				break;
			}
			default: retorno = textoLinha;
		}
		return retorno;
	}
}
