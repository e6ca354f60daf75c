/*
 * Holds only the store id, read as an integer from field 2 of the C record.
 */
package br.com.brivavel.cupom;

public class CupomLojaData implements ICupom
{

	private int    idLoja;
	
	public int getIdLoja() 
	{
		return idLoja;
	}
	
	public void setMensagem(String[] campos)
	{
		this.idLoja = Integer.valueOf(campos[2]);
	}

	public void setIdLoja(int idLoja)
	{
		this.idLoja = idLoja;
	}

}
