package br.com.brivavel.nfce.autorizador;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.nfce.autorizador.modelo1.Modelo1;
import br.com.brivavel.nfce.autorizador.modelo2.Modelo2;
import br.com.brivavel.nfce.autorizador.modelo3.Modelo3;
import br.com.brivavel.nfce.autorizador.modelo31.Modelo31;
import br.com.brivavel.nfce.autorizador.modelo4.Modelo4;
import br.com.brivavel.nfce.autorizador.modelo991.Modelo991;
import br.com.brivavel.nfce.autorizador.modeloSAT.ModeloSAT;

/**
 * ESSA CLASSE ACONTROLA A ESTRUTURACAO DOS OBJETOS NECESSARIOS PARA A AUTORIZACAO DE XML
 *
 */
public class FactoryAutorizador 
{
	/**
	 * MÉTODO QUE CRIA O OBJETO DE ACORDO COM O MODELO DO AUTORIZADOR
	 * @param conexao
	 * @param modeloAutorizador
	 * @return
	 */
	public static IAutorizador getAutorizador(Conexao conexao, short modeloAutorizador)
	{
		// Calls without a job flag are treated as not running in a job.
		return getAutorizador(conexao, modeloAutorizador  ,false);
	}
	
	

	/**
	 * MÉTODO QUE CRIA O OBJETO DE ACORDO COM O MODELO DO AUTORIZADOR
	 * @param conexao
	 * @param modeloAutorizador
	 * @param isJOB
	 * @return
	 */
	public static IAutorizador getAutorizador(Conexao conexao, short modeloAutorizador, boolean isJOB)
	{
		// Stays null for any code without a case below, so callers must check the result before
		// using it.
		IAutorizador retorno=null;
		
		// A switch on the short code needs compile-time constants as labels, so the MODELO_
		// constants are used here rather than the enum values.
		switch (modeloAutorizador)
		{
			// CASO O MODELO SEJA O 1 (SUPOTWARE) RETORNA O OBJETO
			case EnmAutorizador.MODELO_SUPORTWARE:
				retorno=new Modelo1(conexao);
				break;
				
			// CASO O MODELO SEJA O 2 (NDDIGITAL) RETORNA O OBJETO
			case EnmAutorizador.MODELO_NDDIGITAL:
				retorno=new Modelo2(conexao);
				break;				
	
			// CASO O MODELO SEJA O 3 (VISUAL MIX - EM CASA) RETORNA O OBJETO
			case EnmAutorizador.MODELO_VMIX_inHouse:
				retorno=new Modelo3(conexao, isJOB);
				break;
				
			// CASO O MODELO SEJA O 31 (VISUAL MIX - CENTRAL) RETORNA O OBJETO
			case EnmAutorizador.MODELO_VMIX_central:
				retorno=new Modelo31(conexao, isJOB);
				break;
				
			// CASO O MODELO SEJA O 4 (Paperless) RETORNA O OBJETO
			case EnmAutorizador.MODELO_PAPERLESS:
				retorno=new Modelo4(conexao, false);
				break;
								
			// CASO O MODELO SEJA O 59 (SAT) RETORNA O OBJETO
			case EnmAutorizador.MODELO_SAT:
				// The SAT authorizer is the only one built without the connection.
				retorno=new ModeloSAT(isJOB);
				break;
					
			// CASO O MODELO SEJA O 991 (FAKE ROBOT) RETORNA O OBJETO
			case EnmAutorizador.MODELO_FAKE_ROBOT:
				retorno=new Modelo991(conexao);
				break;	
		}
		
		
		return retorno;

	}

}
