package br.com.brivavel.nfce.autorizador;

/**
 * CLASSE ENUM QUE ARMAZENA A FORMA DE IDENTIFICAR UM AUTORIZADOR DE XML NA
 * 				EMISSÃO DE NFC-e
 */
public enum EnmAutorizador 
{
	/****************************************************************************************************************/              
	SUPORTWARE((short) 1,"SuportWare"),
	NDDIGITAL((short) 2,"NDDigital"),
	VMIX((short) 3,"Visual Mix(IN HOUSE)"),
	VMIX_CENTRAL((short) 31,"Visual Mix(CENTRAL)"),
	PAPERLESS((short) 4,"Paperless"),
	SAT((short) 59,"SAT"),
	AUTORIZADOR_FAKE((short) 991,"Autorizador Fake(Robot)");
    /****************************************************************************************************************/

	
	private short modeloAutorizador;
	private String descAutorizador;

	
	// CONSTANTES PARA DEFINIR AS FORMAS DE AUTORIZAÇÃO DE XML PARA A EMISSÃO DA NFC-e
	public static final short MODELO_SUPORTWARE=1;
	public static final short MODELO_NDDIGITAL=2;
	public static final short MODELO_VMIX_inHouse=3;
	public static final short MODELO_VMIX_central=31;
	public static final short MODELO_PAPERLESS=4;
	public static final short MODELO_SAT=59;
	public static final short MODELO_FAKE_ROBOT=991;
	
	  
	/**
	 * The codes are not contiguous (1 to 4, 31, 59, 991), so they cannot be derived from
	 * ordinal().
	 */
	EnmAutorizador(short modeloAutorizador, String descAutorizador)
	{
		this.modeloAutorizador=modeloAutorizador;
		this.descAutorizador=descAutorizador;
	}
	
	
	
	public final short getModeloAutorizador()
	{
		return this.modeloAutorizador;
	}	
	
	
	
	public String getDescAutorizador()
	{
		return descAutorizador;
	}
	
	
	
	
	/**
	 * Maps a code to its description. The case labels are the MODELO_ constants, which repeat the
	 * codes given to the enum constants, so a new or changed code must be updated in both places.
	 * An unknown code returns a message instead of null. For example, 7 gives AUTORIZADOR "MODELO
	 * 7" INEXISTENTE.
	 */
	public static String getDescricaoAutorizador(short modelo)
	{
		String retorno="";
		
		switch (modelo) 
		{
			case MODELO_SUPORTWARE:
			{
				retorno=SUPORTWARE.getDescAutorizador();
				break;
			}			
			
			case MODELO_NDDIGITAL:
			{
				retorno=NDDIGITAL.getDescAutorizador();
				break;
			}

			case MODELO_VMIX_inHouse:
			{
				retorno=VMIX.getDescAutorizador();
				break;
			}
			
			case MODELO_VMIX_central:
			{
				retorno=VMIX_CENTRAL.getDescAutorizador();
				break;
			}
			
			
			case MODELO_PAPERLESS:
			{
				retorno=PAPERLESS.getDescAutorizador();
				break;
			}

			case MODELO_SAT:
			{
				retorno=SAT.getDescAutorizador();
				break;
			}
			
			case MODELO_FAKE_ROBOT:
			{
				retorno=AUTORIZADOR_FAKE.getDescAutorizador();
				break;
			}
			
			default:					
				retorno="AUTORIZADOR \"MODELO " + modelo + "\" INEXISTENTE.";										
		}				
		
		return retorno;
	}
	
	
		
}
