/*
 * Builds the closing "X" record: the type code and "EndOfFile" joined by SEPARADOR_MSG, with no
 * FINAL_MSG.
 */
package br.com.brivavel.nfce.montanfce;

public class ServicoX extends Servico{

    @Override
    public String toString(){
        StringBuilder retorno = new StringBuilder();
        retorno.append("X").append(SEPARADOR_MSG).append("EndOfFile");
        return retorno.toString();
    }

}
