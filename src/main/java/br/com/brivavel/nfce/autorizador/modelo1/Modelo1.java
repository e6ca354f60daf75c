/*
 * Implements IAutorizador for code 1 (MODELO_SUPORTWARE), the class FactoryAutorizador creates for
 * that code, and keeps the connection it is given in a field.
 */
package br.com.brivavel.nfce.autorizador.modelo1;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;

public class Modelo1 implements IAutorizador 
{
	private Conexao con;
	
	/**
	 * Takes only the connection, since the factory passes no isJOB flag for this code, unlike
	 * Modelo3, Modelo31 and ModeloSAT.
	 */
	public Modelo1(Conexao conexao)
	{
		this.con=conexao;
		
	}

	@Override
	public void setCupom(Cupom cupom)
	{
	
	}

	@Override
	public RetornoAutorizador processar(int acao)
	{
		return null;
	}

	@Override
	public RetornoAutorizador processar(int acao, LojaData loja) 
	{
		return null;
	}

	@Override
	public void setChaveAcesso(String chaveAcesso)
	{
		
	}

	@Override
	public void setXMLVmix(XMLVmix xmlVmix) 
	{
	}

}
