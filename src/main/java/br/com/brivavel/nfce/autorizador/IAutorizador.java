package br.com.brivavel.nfce.autorizador;

import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;

/**
 * INTERFACE DA CLASSE QUE PROCESSA O ARQUIVO XML PARA EMISSÃO DA NFC-e DEACORDO COM A FORM DE AUTORIZAÇÃO
 *				DE XML DEFINIDA POR PARÂMETRO NA TABELA NFParametro
 *
 */
public interface IAutorizador 
{
	/**
	 * INDICA O OBJETO CUPOM A SER IMPRESSO
	 * @param cupom
	 */
	public void setCupom(Cupom cupom);
	
	
	/**
	 * ACIONA O MÉTODO RESPONSÁVEL PELO PROCESSAMENTO DO XML
	 */
	public RetornoAutorizador processar(int acao);
	
	/**
	 * ACIONA O MÉTODO RESPONSÁVEL PELO PROCESSAMENTO DO XML PARA A LOJA DEFINIDA
	 * @param loja
	 */
	public RetornoAutorizador processar(int acao , LojaData loja);
	
	
	/**
	 * INDICA A CHAVE DE ACESSO DO XML QUE SERA PROCESSADO, PRINCIPALMENTE PARA CONSULTAS
	 * @param chaveAcesso
	 */
	public void setChaveAcesso(String chaveAcesso);
	
	
	/**
	 * INDICA UM OBJETO XMLVmix PARA AUXILIAR NO PROCESSAMENTO DO XML
	 * @param xmlVmix
	 */
	public void setXMLVmix(XMLVmix xmlVmix);

}
