package br.com.brivavel.nfce.util;

/**
 * Classe com funçõees para manusear o codigo de barra no cupom
 *
 */
public class CupomBarCode
{
    /**
     * Encoding names are plain strings. setCodificacao and the constructor accept any text, not
     * only these.
     */
    public static final String COD_EAN13     = "EAN13";
    public static final String COD_EAN8      = "EAN8";
    public static final String COD_UPCA      = "UPCA";
    public static final String COD_UPCE      = "UPCE";
    public static final String COD_CODE39    = "CODE39";
    public static final String COD_CODE93    = "CODE93";
    public static final String COD_CODE128   = "CODE128";
    public static final String COD_CODABAR   = "CODABAR";
    public static final String COD_ITF2OF5   = "ITF2OF5";
    public static final String COD_MSI       = "MSI";
    public static final String COD_ISBN      = "ISBN";
    public static final String COD_PLESSEY   = "PLESSEY";
    
    
    /**
     * Values for orientacao. The char is written as-is by toString.
     */
    public static final char   HORIZONTAL    = 'H';
    public static final char   VERTICAL      = 'V';
    
    /**
     * Values for orientacaoCodigoLabel, matching the 0 to 3 list on imprimeCodigoLabel.
     */
    public static final byte   CODIGO_LABEL_NAO_IMPRIME    = 0;
    public static final byte   CODIGO_LABEL_ABAIXO         = 1;
    public static final byte   CODIGO_LABEL_ACIMA          = 2;
    public static final byte   CODIGO_LABEL_ABAIXO_ACIMA   = 3;

   
    private String codigo;
    private String codificacao;
    private String texto;
    /**
     * largura and altura are bytes, so 127 is the largest size that can be stored.
     */
    private byte   largura;
    private byte   altura;
    private char   orientacao;
    private byte   orientacaoCodigoLabel;

    
    public CupomBarCode(){}
    
    /**
     * Stores the arguments unchecked. The parameter order differs from the field order used by
     * toString, so keep the two in step when adding fields.
     */
    public CupomBarCode(String codigo,String codificacao,byte largura,byte altura,char orientacao,byte orientacaoCodigoLabel,String texto)
    {
        this.codigo = codigo;
        this.codificacao = codificacao;
        this.texto = texto;
        this.largura = largura;
        this.altura = altura;
        this.orientacao = orientacao;
        this.orientacaoCodigoLabel = orientacaoCodigoLabel;
    }

    /**
     * @param largura				Especifica a largura (número de pontos do módulo) das 
     * 								barras individuais no código de barras. Com a maioria dos tipos de códigos de barras, 
     * 								esta opção afeta não somente a largura das barras individuais, mas também a largura total 
     * 								do código de barras.
     */
    public void setLargura(byte largura) {
        this.largura = largura;
    }

    public byte getLargura() {
        return largura;
    }

    /**
     * param altura 				Especifique a altura das barras em número de pontos (no elemento de dados do host) 
     * 								ou número de linhas (no hardware).
     */
    public void setAltura(byte altura) {
        this.altura = altura;
    }

    public byte getAltura() {
        return altura;
    }

    /**
     * param orientacao				Especifica a orientação a ser usada. O símbolo do código de barras pode ser 
     * 								impresso na orientação vertical ou horizontal.
     */
    public void setOrientacao(char orientacao) {
        this.orientacao = orientacao;
    }

    public char getOrientacao() {
        return orientacao;
    }

    /**
     * @param codigo			    Este Campo requer os dados a serem codificados nos vários formatos.
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * @param orientacaoCodigoLabel	Controla a impressão de dados de texto acima e/ou abaixo do código de barras. <br>
     * 								0 - Código dos dados de impressão não. <br>
     * 								1 - Código dos dados de impressão abaixo do código de barras. <br>
     * 								2 - Código dos dados de impressão sobre o código de barras. <br>
     * 								3 - Código dos dados de impressão acima e abaixo do código de barras.
     */
    public void imprimeCodigoLabel(byte orientacaoCodigoLabel) {
        // Setter for orientacaoCodigoLabel. The value is not checked against the 0 to 3 range.
        this.orientacaoCodigoLabel = orientacaoCodigoLabel;
    }

    /**
     * Getter for the label position. It has no get prefix, so property-based tools will not see
     * it.
     */
    public byte orientacaoCodigoLabel() {
        return orientacaoCodigoLabel;
    }
  
    
    public void setTexto(String texto){
        this.texto = texto;
    }
    
    public String getTexto(){
        return this.texto;
    }
    
    public void setCodificacao(String codificacao){
        this.codificacao = codificacao;
    }
    
    public String getCodificacao(){
        return this.codificacao;
    }
    
    /**
     * Writes the fields between @{ and }@, separated by commas, in a fixed order. For example,
     * ("7891234567895","EAN13",2,50,'H',1,"X") gives @{7891234567895,EAN13,2,50,H,1,X}@. Values
     * are not escaped, so a comma in codigo or texto adds a field. A null field prints as null.
     */
    @Override
    public String toString()
    {
        StringBuilder barcode = new StringBuilder();
        barcode.append("@{").append(codigo).append(",").append(codificacao).append(",").append(String.valueOf(largura)).
        append(",").append(String.valueOf(altura)).append(",").append(String.valueOf(orientacao)).append(",").
        append(String.valueOf(orientacaoCodigoLabel)).append(",").append(texto).append("}@");
        return barcode.toString();
        
    }
}
