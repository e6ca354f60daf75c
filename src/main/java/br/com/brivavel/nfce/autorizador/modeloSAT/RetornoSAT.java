/*
 * Turns a parsed SAT receipt into flat fields that the rest of the program reads through getters.
 * The receipt is either a sale (EnvCFe model) or a cancellation (CancCFe model). Each
 * setRetornoSAT overload checks the required XML sections in a fixed order. On the first one that
 * is absent, it records error -401 in erros and returns, so fields already written stay in place.
 * One instance can take a sale and then a cancellation, as main does. The second call overwrites
 * only what it reads, so sale totals and change survive into the cancelled state.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.danfe.LayoutSAT_Canc;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe;
import br.com.brivavel.sat.xml.schema.recepcao.EnvCFe;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXParseException;

/**
 * Both overloads return void and report missing sections only through erros. Malformed numbers are
 * not caught: they throw NumberFormatException (or NullPointerException from Double.parseDouble on
 * a null value) straight to the caller.
 */
public class RetornoSAT {

	/**
	 * Public so callers can inspect it after setRetornoSAT. Every missing-section check writes
	 * code -401 with the same message here, so the code alone does not say which section failed.
	 */
	public  Erros erros = new Erros();
	
	private String cUF = "";
	
	private String cNF = "";
	
	private String mod = "";
	
	private String nserieSAT = "";
	
	private String nCFe = "";
	
	/**
	 * Parsed from ide numeroCaixa with Short.parseShort, so "003" becomes 3 and the leading zeros
	 * are lost.
	 */
	private short numPdv = 0;
	 
	/**
	 * Parsed from the yyyyMMdd date text alone.
	 */
	private Date dEmi;
	
	/**
	 * Parsed from the HHmmss time text alone, without a date.
	 */
	private Date hEmi;
	
	/**
	 * Date and time parsed together from "yyyyMMdd HHmmss". For example "20150914" and "152617"
	 * are joined as "20150914 152617".
	 */
	private Date dhEmi;
	
	private String cDV = "";
	
	private String assinaturaQRCode = "";
	
	private LojaData lojaData;	
	
	/**
	 * Keyed by the item's nItem. LinkedHashMap keeps the items in the order the det elements were
	 * read.
	 */
	private LinkedHashMap<Short, ProdDataRetSAT> produtosRet;	
	
	/**
	 * The infCFe Id with its letter prefix removed, leaving the bare access key digits.
	 */
	private String chave = "";
	
	/**
	 * Copied from tpAmb by the sale overload. The cancellation overload always sets it to 0.
	 */
	private byte tipoAmbiente = 0;
	
	private double vlTotICMS = 0;
	
	private double vlTotProd = 0;
	
	private double vlTotDesc = 0;
	
	private double vlTotPIS = 0;
	
	private double vlTotCOFINS = 0;
	
	private double vlTotPISST = 0;
	
	private double vlTotCOFINSST = 0;
	
	private double vlTotAcres = 0;
	
	private double vlTotCFe = 0;
	
	private double vlTroco = 0;
	
	private String cpfCnpj = "";
	
	/**
	 * 2 when the destination has a CNPJ, 1 when it has only a CPF, 0 when it has neither.
	 */
	private byte tpCli = 0;
	
	/**
	 * Set only by the cancellation overload, from chCanc, lower-cased with the "cfe" prefix
	 * removed.
	 */
	private String chaveCFeCanc = "";
	
	/**
	 * Six characters cut from chaveCFeCanc at indices 31 to 36. This throws
	 * StringIndexOutOfBoundsException when the key is shorter than 37 characters.
	 */
	private String nCFeCanc = "";
	
	/**
	 * No code in this class assigns it except its setter. main reads it into the output record
	 * through the getter.
	 */
	private String nameXmlCanc = "";
	
	/**
	 * Defaults to false and changes only through setJaCancelado.
	 */
	private boolean jaCancelado = false;
	
	/**
	 * Manual run: it parses one XML receipt into both the sale and cancellation models, then feeds
	 * the result to RetornoAutorizador and LayoutSAT_Canc. It prints a pipe-separated header
	 * followed by the cancellation extract text.
	 */
	public static void main(String[] args){
		
		String satRet = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiIHN0YW5kYWxvbmU9InllcyI/Pgo8Q0ZlPjxpbmZDRmUgSWQ9IkNGZTM1MTUwNjUzMDQ1MjY2MDAwMjA2NTkwMDAwMDI2MjcwMDAwMDgzMzc1NzIwIiB2ZXJzYW89IjAuMDYiIHZlcnNhb0RhZG9zRW50PSIwLjA2IiB2ZXJzYW9TQj0iMDEwMDAyIj48aWRlPjxjVUY+MzU8L2NVRj48Y05GPjMzNzU3MjwvY05GPjxtb2Q+NTk8L21vZD48bnNlcmllU0FUPjAwMDAwMjYyNzwvbnNlcmllU0FUPjxuQ0ZlPjAwMDAwODwvbkNGZT48ZEVtaT4yMDE1MDYxODwvZEVtaT48aEVtaT4xODE3MDM8L2hFbWk+PGNEVj4wPC9jRFY+PHRwQW1iPjE8L3RwQW1iPjxDTlBKPjAxNTQ4NjM3MDAwMTgwPC9DTlBKPjxzaWduQUM+elNSSTJjSm42eFJ0Nm5QWFdNL0FTck85d0hGc1JCdGFtaUpaZnYrSk04blVTZ0p5c2x0L1VzQXBJM0V3N3V6U2JVRCt5K3ppcmk3aVpiM0JTY1JXeVVVNi9tRDlTa2EzOTB1ZE45RENKZmVEN1dlTE1SbE1wamU4NURsRjBUdmpxZ3gralViaVdITS9JNUNkV0NUdFJwUlRPTEVhMXFUVmpVNmM0ZXRRMkpvRmcwUEZWbWZVeG1aNzQreDRoUGsvTGNNekJaUUtac3M2TkdOU2U3Nnh4Q21aMnFCYXAxcERoWE0zOGg3bjF5cFk3SU5UUGNvYVB0RGx0RzRVN29NVmhMejUydWhVWjJQMzhRVEhPSS81bHI4MXpGWStQeWI4N2ZKZXlEWEJWSUgzMUJwMWxZOENTZlZRZWpkT2lXZXY2TzJRZ0JKYTROK2M5aTg3dHVuZVVBPT08L3NpZ25BQz48YXNzaW5hdHVyYVFSQ09ERT5ncG9nTzVnenliZjNiaUNySU1lQllPTys3anlNbjJUb3VENzRIQTk5cjlRSmt1LzFnVXdqYzNQOWhlbE53eHNXWnU1cjBOeitLUlJSTzRrdm5DRThlWmZVc09TdjZDK2xJc0FPVVRDMGdKRjBYb0YydENVOHBycUxZenExQVFWN0tLTktVVi9waDdobERvQVc5TzFNelhxd3RmL1BpRXp6SlRBRDh4RElZYjkyNkQ4M1BtbkdHWTdXekNjbHJHaUtBbkYxTHBBLzdzYUUrTHlKbVEvQlVBZkY3dFFGd3BWWHJ4RTFyL0V1SW1ScjdCTGJxZUR5ajFvRGdmdlFaa2pPdnNyeWpaaUxuMnRNZkNXbWtKaG5ESUg0WXlGVTZNelhVUWdCQVpweVZiOCtzZStER2xFOG1PM1dVQ0RnWDZhcUJzOW51K2lBWEpjK2h2U2w0bE12S3c9PTwvYXNzaW5hdHVyYVFSQ09ERT48bnVtZXJvQ2FpeGE+MDAxPC9udW1lcm9DYWl4YT48L2lkZT48ZW1pdD48Q05QSj41MzA0NTI2NjAwMDIwNjwvQ05QSj48eE5vbWU+SkFEIFpPR0hFSUIgZSBDSUEgTFREQTwveE5vbWU+PGVuZGVyRW1pdD48eExncj5SVUEgQ0FNUE9TIFNBTExFUzwveExncj48bnJvPjcgNTU8L25ybz48eEJhaXJybz5WIEZBTENBTzwveEJhaXJybz48eE11bj5CQVVSVTwveE11bj48Q0VQPjE3MDUwMDAwPC9DRVA+PC9lbmRlckVtaXQ+PElFPjIwOTA4MzM0NjExNjwvSUU+PElNPjE8L0lNPjxjUmVnVHJpYj4zPC9jUmVnVHJpYj48aW5kUmF0SVNTUU4+TjwvaW5kUmF0SVNTUU4+PC9lbWl0PjxkZXN0PjwvZGVzdD48ZGV0IG5JdGVtPSIxIj48cHJvZD48Y1Byb2Q+NjI4Mjk8L2NQcm9kPjxjRUFOPjA3ODk4OTI5MjgwMDg0PC9jRUFOPjx4UHJvZD5BR1VBIE1JTi5BQ1FVSVM8L3hQcm9kPjxOQ00+MjIwMTEwMDA8L05DTT48Q0ZPUD41NDA1PC9DRk9QPjx1Q29tPlVOPC91Q29tPjxxQ29tPjEuMDAwMDwvcUNvbT48dlVuQ29tPjEuNDUwPC92VW5Db20+PHZQcm9kPjEuNDU8L3ZQcm9kPjxpbmRSZWdyYT5BPC9pbmRSZWdyYT48dkl0ZW0+MS40NTwvdkl0ZW0+PC9wcm9kPjxpbXBvc3RvPjx2SXRlbTEyNzQxPjAuMDA8L3ZJdGVtMTI3NDE+PElDTVM+PElDTVM0MD48T3JpZz4wPC9PcmlnPjxDU1Q+NjA8L0NTVD48L0lDTVM0MD48L0lDTVM+PFBJUz48UElTTlQ+PENTVD4wNDwvQ1NUPjwvUElTTlQ+PC9QSVM+PENPRklOUz48Q09GSU5TTlQ+PENTVD4wNDwvQ1NUPjwvQ09GSU5TTlQ+PC9DT0ZJTlM+PC9pbXBvc3RvPjwvZGV0Pjx0b3RhbD48SUNNU1RvdD48dklDTVM+MC4wMDwvdklDTVM+PHZQcm9kPjEuNDU8L3ZQcm9kPjx2RGVzYz4wLjAwPC92RGVzYz48dlBJUz4wLjAwPC92UElTPjx2Q09GSU5TPjAuMDA8L3ZDT0ZJTlM+PHZQSVNTVD4wLjAwPC92UElTU1Q+PHZDT0ZJTlNTVD4wLjAwPC92Q09GSU5TU1Q+PHZPdXRybz4wLjAwPC92T3V0cm8+PC9JQ01TVG90Pjx2Q0ZlPjEuNDU8L3ZDRmU+PC90b3RhbD48cGd0bz48TVA+PGNNUD4wMTwvY01QPjx2TVA+MS40NTwvdk1QPjwvTVA+PHZUcm9jbz4wLjAwPC92VHJvY28+PC9wZ3RvPjwvaW5mQ0ZlPjxTaWduYXR1cmUgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvMDkveG1sZHNpZyMiPjxTaWduZWRJbmZvPjxDYW5vbmljYWxpemF0aW9uTWV0aG9kIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvVFIvMjAwMS9SRUMteG1sLWMxNG4tMjAwMTAzMTUiPjwvQ2Fub25pY2FsaXphdGlvbk1ldGhvZD48U2lnbmF0dXJlTWV0aG9kIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS8wNC94bWxkc2lnLW1vcmUjcnNhLXNoYTI1NiI+PC9TaWduYXR1cmVNZXRob2Q+PFJlZmVyZW5jZSBVUkk9IiNDRmUzNTE1MDY1MzA0NTI2NjAwMDIwNjU5MDAwMDAyNjI3MDAwMDA4MzM3NTcyMCI+PFRyYW5zZm9ybXM+PFRyYW5zZm9ybSBBbGdvcml0aG09Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvMDkveG1sZHNpZyNlbnZlbG9wZWQtc2lnbmF0dXJlIj48L1RyYW5zZm9ybT48VHJhbnNmb3JtIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvVFIvMjAwMS9SRUMteG1sLWMxNG4tMjAwMTAzMTUiPjwvVHJhbnNmb3JtPjwvVHJhbnNmb3Jtcz48RGlnZXN0TWV0aG9kIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS8wNC94bWxlbmMjc2hhMjU2Ij48L0RpZ2VzdE1ldGhvZD48RGlnZXN0VmFsdWU+RG1ycjFpV2Y0Q2dNbU9mQWJTNGJLMlZOYkFiakR4VkdlK0REcnNCK0tUOD08L0RpZ2VzdFZhbHVlPjwvUmVmZXJlbmNlPjwvU2lnbmVkSW5mbz48U2lnbmF0dXJlVmFsdWU+emhzRTN5YXU0djZrVHBaRkZFcHIxWVRYNThId0gyNFBoYjIyNkpvUlIrQzh5aWZ2dzNsY1RVWG1LY1dBdE1ZSFpqWnd5cHh2ZWV0bmZSQkRTck8yMWhkRlNoKzdod2tpL1pYMTdKcjN3MmZvb2VhNk1kTXhRVnZMQnJpRW82R1ZCM2ZDdkJuUWtCZkJtb2NzOUdTVkNoY0Fad1NJVXlsbU5lbHZaZGpobXFPRjhpRHBWaFJGYkozUnViZC96TmJ0ZDE5Z3lxMTY0VHhVZEhUN09nU0J0Tm1KU1dhSFRPQkRwSnViZmVTa2N1ZXNOeEg2ODM0S1BmaGc3Uy9yY2ZxUGFNUEFXS20xQU81MkRlTmQ2eU1MeTJvNFhaTXEwVy9XdXVLbzU3OW9nK3JmdTljUkZ3aHVrdytaMGNsVG9YV2JIR0RZcjJ5MXFTM1pHWjRIZ2p5NmZnPT08L1NpZ25hdHVyZVZhbHVlPjxLZXlJbmZvPjxYNTA5RGF0YT48WDUwOUNlcnRpZmljYXRlPk1JSUdvRENDQklpZ0F3SUJBZ0lRWVFXVkdZYnkxN0wyWCt6Q1lRaHJ3ekFOQmdrcWhraUc5dzBCQVFzRkFEQlJNVFV3TXdZRFZRUUtFeXhUWldOeVpYUmhjbWxoSUdSaElFWmhlbVZ1WkdFZ1pHOGdSWE4wWVdSdklHUmxJRk5oYnlCUVlYVnNiekVZTUJZR0ExVUVBeE1QUVVNZ1UwRlVJRk5GUmtGYUlGTlFNQjRYRFRFMU1EWXhPREF3TURBd01Gb1hEVEl3TURZeE5USXpOVGsxT1Zvd2dkRXhDekFKQmdOVkJBWVRBa0pTTVJJd0VBWURWUVFJRXdsVFlXOGdVR0YxYkc4eEVUQVBCZ05WQkFvVUNGTkZSa0ZhTFZOUU1ROHdEUVlEVlFRTEZBWkJReTFUUVZReEtEQW1CZ05WQkFzVUgwRjFkR1Z1ZEdsallXUnZJSEJ2Y2lCQlVpQlRSVVpCV2lCVFVDQlRRVlF4SERBYUJnTlZCQXNVRXpFME16UTJOVFkxT0RVeU5UVTBNRE14TkRNeEVqQVFCZ05WQkFVVENUQXdNREF3TWpZeU56RXVNQ3dHQTFVRUF4TWxTa0ZFSUZwUFIwaEZTVUlnWlNCRFNVRWdURlJFUVRvMU16QTBOVEkyTmpBd01ESXdOakNDQVNJd0RRWUpLb1pJaHZjTkFRRUJCUUFEZ2dFUEFEQ0NBUW9DZ2dFQkFOTEp1eWJpRXVpdEo2am5hTjRYT0d2dXh2Y2ZoZzNMcFJ5MnR2WXY1V0JWL0xsQk51NndnOE9OSjZrbi90NThtZDV4bGg5K2FXcVVzTmg3VTFFb0VYN2Fhbjc4WVh6VmVYNTBMc0ZCUlAwN2lHcmhzYUhYYVJ6QThER0ZJcU5aV05nd2xaT1oyanNOc0JBS0xKa1lYd3l2eWEvY1k1MkphMDVUek9id2piRklsa29RTDh3aDFQSStUdjhKRlFsZXJBMFdkay9QTU1VellKMm12MHpieU5kaGQveEpVZzNqVWFIT3lzMXJhc25BR1ZNYkV4NTl1cXE3cmxnSEU4OGdnU0k1dFZWdTBFY1NZd3V1MU1NZ3VObnhKUHc5aGJ4Z1ZiWmN6bEkvRkkrZEk0T3RQOUZ6VXRhT05nQW9WeTlvS1JZcW9NQ2RZcWpEbHh1VVNNRjdHalVDQXdFQUFhT0NBZkV3Z2dIdE1DUUdBMVVkRVFRZE1CdWdHUVlGWUV3QkF3T2dFQVFPTlRNd05EVXlOall3TURBeU1EWXdDUVlEVlIwVEJBSXdBREFPQmdOVkhROEJBZjhFQkFNQ0JlQXdId1lEVlIwakJCZ3dGb0FVc0lXQnN5ak5kaW9wSkV0ZldFcHZhTm1zc0Nvd1pRWURWUjBmQkY0d1hEQmFvRmlnVm9aVWFIUjBjRG92TDJGamMyRjBMbWx0Y0hKbGJuTmhiMlpwWTJsaGJDNWpiMjB1WW5JdmNtVndiM05wZEc5eWFXOHZiR055TDJGamMyRjBjMlZtWVhwemNDOWhZM05oZEhObFptRjZjM0JqY213dVkzSnNNSFVHQTFVZElBUnVNR3d3YWdZSkt3WUJCQUdCN0MwRE1GMHdXd1lJS3dZQkJRVUhBZ0VXVDJoMGRIQTZMeTloWTNOaGRDNXBiWEJ5Wlc1ellXOW1hV05wWVd3dVkyOXRMbUp5TDNKbGNHOXphWFJ2Y21sdkwyUndZeTloWTNObFptRjZjM0F2WkhCalgyRmpjMlZtWVhwemNDNXdaR1l3RXdZRFZSMGxCQXd3Q2dZSUt3WUJCUVVIQXdJd2daVUdDQ3NHQVFVRkJ3RUJCSUdJTUlHRk1GTUdDQ3NHQVFVRkJ6QUNoa2RvZEhSd2N6b3ZMMkZqYzJGMExtbHRjSEpsYm5OaGIyWnBZMmxoYkM1amIyMHVZbkl2Y21Wd2IzTnBkRzl5YVc4dlkyVnlkR2xtYVdOaFpHOXpMMkZqYzJGMExuQTNZekF1QmdnckJnRUZCUWN3QVlZaWFIUjBjRG92TDI5amMzQXVhVzF3Y21WdWMyRnZabWxqYVdGc0xtTnZiUzVpY2pBTkJna3Foa2lHOXcwQkFRc0ZBQU9DQWdFQVFkbmt4Ujg3TWVzTm9UV1RycTB4MW1HOUUwa2FXd0NIaldRNDlwUzNtQlp5QmpvOXRLTkRFYldzSmdHbjk1Y0Z2dG5pdzZZMEVvRGEvaEhLcEl1VHduVy9wZ2tqaTZQbm0rcHFQTUJGVFhXa0NjQmFjcTJCd1gzY1NaUDFXeWUvZzNRTlUxVm1GcHZFZG84UXc2Wmtxc1VTQVBWMGFDVWgvRVE1dC9zRVFXaEdjYjVCT3Uvd1BhNWFreE5HUGV2b1pjS3dsYzZZVURVUGMyMzRGYWJHM0UvQjQrOUlUbEdsZnR4YmZVOS95bHJzMHplR3ZSZkNGRmdHTlZiN3hab2pGM2FDVXlpdTlYd1R0UXJ5anMrQWFLbXJvbHZlelRRRzVsNmxWQlhJOVVRZ0d4VUNUckw1NDl6cWRoQ0pzcHZDUDBpdDJHYjc0WWFlUVJNWG9RNFhXRWQva282T1pOZmlGM3VoZ2wzTXBKTkF2QXo1eHJKb05mamNhZ0tsczNRRzhYTlNhTk9CR3lkWkRUS0J6RTA5ZVp3WVNmb1o5ZjZGZjl5N1JwWUlPY0FncktWNjR1RTNMTnpVV05QOTNtS2F5RWpwZnNVYnFSR3RSVVJQdDkxS1Y4ZmI4WlJLdjRObFJQQmFOLzh5NlM2ZTdURFU4S0cyYmQ2SmRXKzM3NlNzU0xiSWszN0tpQUxBZEs3b05WUy81allsUGJ1bFcyZFpia0crMitoQmh4blNTaDQ2WEc2eU1YV3dhVEIxK0NsdDA1VGNKUFJIZXl1NnpSd1p1SlErVE9BbXFmSnZibkI1SG9MMXQwa3U3NzZ5STlxcnN5eUVEZ3JZSDZNS3ZPRC9OWkR4ZXJ0UzlhbWNWZENlemRSSEUxNWFLYUhEWWR3Wk56UCtQNm9ONy9VPTwvWDUwOUNlcnRpZmljYXRlPjwvWDUwOURhdGE+PC9LZXlJbmZvPjwvU2lnbmF0dXJlPjwvQ0ZlPg==|20150618181703|CFe35150653045266000206590000026270000083375720|1.45||gpogO5gzybf3biCrIMeBYOO+7jyMn2TouD74HA99r9QJku/1gUwjc3P9helNwxsWZu5r0Nz+KRRRO4kvnCE8eZfUsOSv6C+lIsAOUTC0gJF0XoF2tCU8prqLYzq1AQV7KKNKUV/ph7hlDoAW9O1MzXqwtf/PiEzzJTAD8xDIYb926D83PmnGGY7WzCclrGiKAnF1LpA/7saE+LyJmQ/BUAfF7tQFwpVXrxE1r/EuImRr7BLbqeDyj1oDgfvQZkjOvsryjZiLn2tMfCWmkJhnDIH4YyFU6MzXUQgBAZpyVb8+se+DGlE8mO3WUCDgX6aqBs9nu+iAXJc+hvSl4lMvKw==";
		
		// A one-item sale receipt with an empty dest element and a change value of 0.21. This
		// assignment replaces the previous value, so this text is what gets parsed.
		satRet = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CFe><infCFe Id=\"CFe35150953485215000106599000019440003021502059\" versao=\"0.06\" versaoDadosEnt=\"0.06\" versaoSB=\"010002\"><ide><cUF>35</cUF><cNF>150205</cNF><mod>59</mod><nserieSAT>900001944</nserieSAT><nCFe>000302</nCFe><dEmi>20150914</dEmi><hEmi>152617</hEmi><cDV>9</cDV><tpAmb>2</tpAmb><CNPJ>10615281000140</CNPJ><signAC>SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT</signAC><assinaturaQRCODE>Nj5RRIY8q2oh131ncXnCJ/GWXzfkBibQm69kbF+qJvKmvCXjpKQOOkmiFSfZouzYzSUhhRPamXj5k0eODFylxpSE6FuG7i5S2MKt7N4Y10YHD+Y07vLp1cxQAXfkU0vnFsQDWc6B5O1goB/Bx+so56/qWB45jY7Wf1ouJ/Ib9Biq4pU+LmVkYxghTsGc5v/+tXNq0HzZcqetjoxJbaI0LSZh4Uc8vywzFJFBCHszcCysM3R7I3ohsmv34zq+m7LlFthD3VvGJnEoOfSolHEQt8ISVai7lhhu2999ad+NyaiI3rWZ+DL8MnsHIUOrRquc/6bkW6eB732NOXlZHvOdoQ==</assinaturaQRCODE><numeroCaixa>003</numeroCaixa></ide><emit><CNPJ>53485215000106</CNPJ><xNome>COMERCIO EXEMPLO</xNome><xFant>COMERCIO EXEMPLO</xFant><enderEmit><xLgr>AV EXEMPLO</xLgr><nro>100</nro><xBairro>CENTRO</xBairro><xMun>SAO PAULO</xMun><CEP>01000000</CEP></enderEmit><IE>111072115110</IE><IM>123123</IM><cRegTrib>3</cRegTrib><indRatISSQN>N</indRatISSQN></emit><dest></dest><det nItem=\"1\"><prod><cProd>13048</cProd><cEAN>00000000013048</cEAN><xProd>FRALDINHA SAB GOURME</xProd><NCM>02012020</NCM><CFOP>5102</CFOP><uCom>KG</uCom><qCom>1.3860</qCom><vUnCom>17.170</vUnCom><vProd>23.79</vProd><indRegra>T</indRegra><vItem>23.79</vItem></prod><imposto><vItem12741>0.00</vItem12741><ICMS><ICMS40><Orig>0</Orig><CST>40</CST></ICMS40></ICMS><PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det><total><ICMSTot><vICMS>0.00</vICMS><vProd>23.79</vProd><vDesc>0.00</vDesc><vPIS>0.00</vPIS><vCOFINS>0.00</vCOFINS><vPISST>0.00</vPISST><vCOFINSST>0.00</vCOFINSST><vOutro>0.00</vOutro></ICMSTot><vCFe>23.79</vCFe></total><pgto><MP><cMP>01</cMP><vMP>24.00</vMP></MP><vTroco>0.21</vTroco></pgto></infCFe><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"></SignatureMethod><Reference URI=\"#CFe35150953485215000106599000019440003021502059\"><Transforms><Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"></Transform><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"></DigestMethod><DigestValue>lZ2mK/3pZy/O8kCpxTVF4I/SDcjGTpIiZEZon6rJowY=</DigestValue></Reference></SignedInfo><SignatureValue>bBLTbKdxxhW/FYO2VSz5SdpCPJfhNPeUKWHtTlFUxdNHLGhNsjnTB638+5DCyU+uzP9japY/7MIMNUcwGU5c4LCrxdovNpTDOhkWOt+4GgpjEzJp/8zZOQksFeali4mOorOlSIUIzjzELQhxlyN3SLepMwpvOtI852lGlqkluSyBexpPYAcfRdInTncH15d1NYgZHXm/V1L4vuNWMCdzuDc+gwt+spigWuJ2Eg88uimaR2MRJhl60WLS2vcbRfO6DMsjJQVy0IZXsf3wgikQxmKBwyaF+cpPBhyX4XCRmLhMgsnr/5B6i19Vm0VEMSGmn9BU6Ym+XE7VihpPrTeWWw==</SignatureValue><KeyInfo><X509Data><X509Certificate>MIIGrjCCBJagAwIBAgIJARzLZe+4JpuvMA0GCSqGSIb3DQEBCwUAMGcxCzAJBgNVBAYTAkJSMTUwMwYDVQQKEyxTZWNyZXRhcmlhIGRhIEZhemVuZGEgZG8gRXN0YWRvIGRlIFNhbyBQYXVsbzEhMB8GA1UEAxMYQUMgU0FUIGRlIFRlc3RlIFNFRkFaIFNQMB4XDTE1MDcyNDE3MjMyM1oXDTIwMDcyNDE3MjMyM1owgbMxEjAQBgNVBAUTCTkwMDAwMTk0NDELMAkGA1UEBhMCQlIxEjAQBgNVBAgTCVNhbyBQYXVsbzERMA8GA1UEChMIU0VGQVotU1AxDzANBgNVBAsTBkFDLVNBVDEoMCYGA1UECxMfQXV0ZW50aWNhZG8gcG9yIEFSIFNFRkFaIFNQIFNBVDEuMCwGA1UEAxMlU1dFREEgSU5GT1JNQVRJQ0EgTFREQTo1MzQ4NTIxNTAwMDEwNjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAN7qg3an2lc5UY4s4H2/UmT46ZRFxUXHYThQ665Zw7EQCShKzDkOHqRzKpdcE48NAQDGPn4V2wY4n4Wu7lwOSGXbEr6sn4b1p7QJ/YXME4Hl9aY4/VbtaGOz/SsDAkJVUfeLeDHlXiJ1HewtxjcaXRnRbL9aRR5Vop5MjDK4dfz6elVHvIgcAbq15Asn3UVETZOMKQA38ca2px5wwmAFXxgKMc4Sourg2kxKXkVGhJM+O04DIj5LHEQDyj+QcnGcDKwWSd52DwkcQSaLhf6PWQSsx/hH6JZMaSdPe0dVfAw4hXSZ3i/Z1B1/14O48zgZtqxLSoJz72MSSVIk+tscENECAwEAAaOCAg4wggIKMA4GA1UdDwEB/wQEAwIF4DB7BgNVHSAEdDByMHAGCSsGAQQBgewtAzBjMGEGCCsGAQUFBwIBFlVodHRwOi8vYWNzYXQuaW1wcmVuc2FvZmljaWFsLmNvbS5ici9yZXBvc2l0b3Jpby9kcGMvYWNzYXRzZWZhenNwL2RwY19hY3NhdHNlZmF6c3AucGRmMGsGA1UdHwRkMGIwYKBeoFyGWmh0dHA6Ly9hY3NhdC10ZXN0ZS5pbXByZW5zYW9maWNpYWwuY29tLmJyL3JlcG9zaXRvcmlvL2xjci9hY3NhdHNlZmF6c3AvYWNzYXRzZWZhenNwY3JsLmNybDCBpgYIKwYBBQUHAQEEgZkwgZYwNAYIKwYBBQUHMAGGKGh0dHA6Ly9vY3NwLXBpbG90LmltcHJlbnNhb2ZpY2lhbC5jb20uYnIwXgYIKwYBBQUHMAKGUmh0dHA6Ly9hY3NhdC10ZXN0ZS5pbXByZW5zYW9maWNpYWwuY29tLmJyL3JlcG9zaXRvcmlvL2NlcnRpZmljYWRvcy9hY3NhdC10ZXN0ZS5wN2MwEwYDVR0lBAwwCgYIKwYBBQUHAwIwCQYDVR0TBAIwADAkBgNVHREEHTAboBkGBWBMAQMDoBAEDjUzNDg1MjE1MDAwMTA2MB8GA1UdIwQYMBaAFI45QQBc8rgF2qhtmLkBRm1uY98CMA0GCSqGSIb3DQEBCwUAA4ICAQCfEPyqhwUFxDDYVOc6Kz93Uw9DusnqyQF1kVbv2X9VwPTCgaQUYqKkZ09Focz1glhIaNWf9X8VWxdVhgKPPq7M9sEhV3yBAlDdXFg03rwdF735hnOzAFUKxCF3rAD1jV4wP66ZwjvUBgDfHLsv7SxlHEHw1Xz4bYEVHwPVqqHDvMOPRyFXKoQKr8GkxhleHsYCkmr9U2cBxC0s82vKbLH3oeuQwS1k4rEi8SQdBkF32GWO79FCSlPt6zCh3VdhID5XLIcAXpva6RnZTeQxH+Fw8Jjk+M8NWPU+GztMrNLfay9ttXBxNjI2/zhC+s0AZPS93T2evpFCRk8I0tlXFMZwjgeGpW5wwl+hYb/DwH9fKvEr/Id7U/3nFL116qcw3++uGwYWuUcFr2ZQjGz4tmWX4HQcf1+iYwb7SfjN5vblLZ/OCu8Vc/Z1QaCVCEZ+MJkw7yl8FCP3f5rvYNHJlfUn2HyQFgfjSgQI/c61HWAGh2Jdi0SsfnirOEwhcZyQzX6UHrl+KMX8F4+LJ34tmA2A8UF79HGroYStDE7q8F+J6+VaaDxIZRcFuNhPr/eYbOPee4yr0jE9Xcz3T135O7ZhN/gXbupne8oxE6uZ/uGTQyun5G1iC235I1C9VvqAcaBC8iSrhMzSSCgvm+z81iw8TNg8nYqKD5a6D2Egw1kv9g==</X509Certificate></X509Data></KeyInfo></Signature></CFe>";
		
		// Stays null when parsing fails. Both catch blocks return before it is used.
		EnvCFe.LoteCFe.CFe cfe = null;
		
		try {
			// Either parse exception is printed and ends main, so setRetornoSAT is never called
			// with null.
			cfe = ModeloSAT.getCFeObject(satRet);
		} catch (JAXBException e1) {
			e1.printStackTrace();
			return;
		} catch (SAXParseException e) {
			e.printStackTrace();
			return;
		}
		
		RetornoSAT retSat = new RetornoSAT();
		// Fills ide, emitter, items, totals and change from the sale model.
		retSat.setRetornoSAT(cfe);
		
		CancCFe.LoteCFeCanc.CFeCanc cfeCanc = null;
		
		try {
			// The same text is parsed again, this time into the cancellation model, so the second
			// overload can run on it.
			cfeCanc = ModeloSAT.getCFeCancObject(satRet);
		} catch (JAXBException e1) {
			e1.printStackTrace();
			return;
		} catch (SAXParseException e) {
			e.printStackTrace();
			return;
		}
		
		
		// Overwrites the ide and emitter fields and chave. It also clears produtosRet and forces
		// tipoAmbiente to 0. The ICMS and PIS/COFINS totals and vlTroco from the sale parse stay
		// as they were.
		retSat.setRetornoSAT(cfeCanc);
		
		RetornoAutorizador retornoAutorizador = new RetornoAutorizador();
		// Series is fixed at 30 and loja data is null, so the autorizador relies on the RetornoSAT
		// it is given rather than store data.
		retornoAutorizador.setSerieNota((short) 30);
		retornoAutorizador.setRetornoSAT(retSat);
		retornoAutorizador.setLojaData(null);
		retornoAutorizador.setFileNameXML("teste.xml");
		// The QR code text is built from retSat after both parses, so it sees the cancellation's
		// ide values and chave.
		retornoAutorizador.setStringQRCode(ModeloSAT.formataQRCOde(retSat));
		
		// Builds the cancellation extract layout from the autorizador, with the fixed byte and
		// flag arguments shown.
		LayoutSAT_Canc extratoCanc = new LayoutSAT_Canc(retornoAutorizador, (byte) 67, (byte) 50, true);
		
		// One record of fields joined by "|". It begins with "C", has an empty field after the
		// ICMS total, and has literal 0 and 2 fields near the end. It closes with
		// NFCeFuncoes.breakLine() so the extract text starts on a new line.
		String msgcorpo = "C|"+ NFCeFuncoes.toString(retornoAutorizador.getNumNota()) +"|"+ NFCeFuncoes.toString(retornoAutorizador.getSerieNota()) +"|"+ NFCeFuncoes.toStrDateTime(retornoAutorizador.getDataEmissaoNota()) +"|"+ retornoAutorizador.getRetornoSAT().getChave() +"|"+ retornoAutorizador.getRetornoSAT().getNCFeCanc() +"|"+ NFCeFuncoes.toStrDateTime(retornoAutorizador.getDataAutorizacaoNota()) +"|"+ NFCeFuncoes.toString(retornoAutorizador.getValorTotalNota()) +"|"+ NFCeFuncoes.toString(retornoAutorizador.getValorTotalICMS()) +"|"+ "|"+ NFCeFuncoes.toString(retornoAutorizador.getTipoEmissao()) +"|"+ retornoAutorizador.getRetornoSAT().getNameXmlCanc() +"|"+ NFCeFuncoes.toString(0) +"|"+ NFCeFuncoes.toString(retornoAutorizador.getTipoAmbiente()) +"|"+ 2 +"|"+ NFCeFuncoes.toString(retornoAutorizador.getNSerieSat()) +"|"+ NFCeFuncoes.breakLine();
		
		// The extract text is appended after the header record.
		msgcorpo += extratoCanc.getString();
		
		System.out.println(msgcorpo);
	}
	
	/**
	 * Reads a sale receipt in section order: ide, emit with its address, dest, det items, total
	 * with ICMSTot, then pgto. Each required section is checked just before it is used. An absent
	 * one records -401 and returns, leaving earlier fields updated and later ones holding whatever
	 * the instance held before.
	 */
	public  void setRetornoSAT(EnvCFe.LoteCFe.CFe cfe){
		
		// Both infCFe and ide must exist before any field is written, so a failure here leaves the
		// instance unchanged.
		if(cfe.getInfCFe() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		if(cfe.getInfCFe().getIde() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		EnvCFe.LoteCFe.CFe.InfCFe.Ide ide = cfe.getInfCFe().getIde();
		
		// Identification strings are copied as given, including any leading zeros.
		cUF = ide.getCUF();
		cNF = ide.getCNF();
		mod = ide.getMod();
		nserieSAT = ide.getNserieSAT();
		nCFe = ide.getNCFe();
	 
		// The date is parsed three ways: alone, time alone, and both joined with a space to match
		// the "yyyyMMdd HHmmss" pattern.
		dEmi = Funcoes.strtodate(ide.getDEmi(), "yyyyMMdd");
		hEmi = Funcoes.strtodate(ide.getHEmi(), "HHmmss");
		dhEmi = Funcoes.strtodate(ide.getDEmi()+" "+ide.getHEmi(), "yyyyMMdd HHmmss");
		
		cDV = ide.getCDV();
		
		// Byte.valueOf parses the tpAmb text, for example "2" becomes 2. A non-numeric value
		// throws NumberFormatException.
		tipoAmbiente = Byte.valueOf(ide.getTpAmb());
		
		assinaturaQRCode = ide.getAssinaturaQRCODE();
		
		numPdv =  Short.parseShort(ide.getNumeroCaixa());
		
		// Checked after the ide fields are set. A missing emit keeps the new ide values but leaves
		// lojaData from any earlier call.
		if(cfe.getInfCFe().getEmit() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		EnvCFe.LoteCFe.CFe.InfCFe.Emit emit = cfe.getInfCFe().getEmit();
		
		// A fresh LojaData is built on every call rather than updating the previous one.
		lojaData = new LojaData();
		
		// Long.parseLong drops leading zeros, so a CNPJ such as "01234567000189" is stored as
		// 1234567000189.
		lojaData.setCnpj(Long.parseLong(emit.getCNPJ()));
		
		lojaData.setRazaoSocial(emit.getXNome());
		
		String desc = emit.getXFant();
		
		// The trade name is optional in the XML. A null value is stored as an empty description.
		if(desc == null){		
			lojaData.setDescricao("");
		}else{
			lojaData.setDescricao(desc);
		}
		
		lojaData.setInscEstadual(emit.getIE());
		lojaData.setInscMunicipal(emit.getIM());
		// The tax-regime code is set only by the sale overload.
		lojaData.setCrt(emit.getCRegTrib());
		
		if(emit.getEnderEmit() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		EnvCFe.LoteCFe.CFe.InfCFe.Emit.EnderEmit enderEmit = emit.getEnderEmit();
		
		lojaData.setEndereco(enderEmit.getXLgr());
		lojaData.setNumero(enderEmit.getNro());
		lojaData.setComplemento(enderEmit.getXCpl());
		lojaData.setBairro(enderEmit.getXBairro());
		lojaData.setCidade(enderEmit.getXMun());
		lojaData.setCep(enderEmit.getCEP());
		
		// The Id is upper-cased before "CFE" is removed, so any letter case of the prefix is
		// stripped. For the sample, "CFe35150953485215000106599000019440003021502059" gives the
		// 44-digit "35150953485215000106599000019440003021502059".
		chave = cfe.getInfCFe().getId().toUpperCase().replace("CFE", ""); 
		
		// When dest is absent, cpfCnpj and tpCli keep their previous values. They are reset only
		// when a dest element is present.
		if(cfe.getInfCFe().getDest() != null){
			
			EnvCFe.LoteCFe.CFe.InfCFe.Dest dest = cfe.getInfCFe().getDest();
			
			cpfCnpj = "";
			tpCli = 0;
			
			// CNPJ is tested first, so a destination carrying both documents is stored as CNPJ
			// with tpCli 2. Blank or whitespace-only values count as absent.
			if(dest.getCNPJ() != null && dest.getCNPJ().trim().length() > 0){
				cpfCnpj = dest.getCNPJ().trim();
				tpCli = 2;
			}else if(dest.getCPF() != null && dest.getCPF().trim().length() > 0){
				cpfCnpj = dest.getCPF().trim();
				tpCli = 1;
			}
		}
		
		// The map is replaced before the loop. A -401 return inside the loop leaves it holding
		// only the items read so far.
		produtosRet = new LinkedHashMap<Short, ProdDataRetSAT>();
		
		List<EnvCFe.LoteCFe.CFe.InfCFe.Det> listProds = cfe.getInfCFe().getDet();
		
		for(EnvCFe.LoteCFe.CFe.InfCFe.Det det : listProds){
			
			ProdDataRetSAT prodData = new ProdDataRetSAT();
			
			// seqItem is parsed as an int, but the map key below is parsed as a short. An nItem
			// above 32767 therefore throws there.
			prodData.seqItem = Integer.parseInt(det.getNItem());
			
			EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod prod = det.getProd();
			
			if(prod == null){
				erros.gerarErro(-401, "Retorno SAT invalido");
				return;
			}			
			
			// vProd and vItem are required. A null value makes Double.parseDouble throw
			// NullPointerException.
			prodData.vProd = Double.parseDouble(prod.getVProd());
			prodData.vlItem = Double.parseDouble(prod.getVItem());
			
			// The apportioned discount and surcharge are optional. When absent or blank, the item
			// fields keep their defaults.
			if(prod.getVRatDesc() != null && prod.getVRatDesc().trim().length() > 0){
				prodData.vlDescRat = Double.parseDouble(prod.getVRatDesc());
			}
			
			if(prod.getVRatAcr() != null && prod.getVRatAcr().trim().length() > 0){
				prodData.vlAcrescRat = Double.parseDouble(prod.getVRatAcr());
			}
			
			if(det.getImposto() == null){
				erros.gerarErro(-401, "Retorno SAT invalido");
				return;
			}
			
			// Only the ICMS00 group adds a value. Any other group present, such as ICMS40 in the
			// sample, leaves vlIcms at 0.
			if(det.getImposto().getICMS() != null){				
				
				prodData.vlIcms = 0;
				
				EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS icms = det.getImposto().getICMS();	
				
				if(icms.getICMS00() != null){
					prodData.vlIcms = prodData.vlIcms + Double.parseDouble(icms.getICMS00().getVICMS());
				}
			} 
			
			// These are three separate ifs, not an else chain, so every PIS group present is
			// added. With only PISNT, as in the sample, vlPis stays 0.
			if(det.getImposto().getPIS() != null){
				
				prodData.vlPis = 0;
				
				EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS pis = det.getImposto().getPIS();
				
				if(pis.getPISAliq() != null){
					prodData.vlPis = prodData.vlPis + Double.parseDouble(pis.getPISAliq().getVPIS());
				}if(pis.getPISQtde() != null){
					prodData.vlPis = prodData.vlPis + Double.parseDouble(pis.getPISQtde().getVPIS());
				}if(pis.getPISOutr() != null){
					prodData.vlPis = prodData.vlPis + Double.parseDouble(pis.getPISOutr().getVPIS());
				}
			}
			
			// Same summing as PIS. COFINSAliq, COFINSQtde and COFINSOutr each add their value when
			// present.
			if(det.getImposto().getCOFINS() != null){
				
				prodData.vlCofins = 0;
				
				EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS cofins = det.getImposto().getCOFINS();
					
				if(cofins.getCOFINSAliq() != null){
					prodData.vlCofins = prodData.vlCofins + Double.parseDouble(cofins.getCOFINSAliq().getVCOFINS());
				}if(cofins.getCOFINSQtde() != null){
					prodData.vlCofins = prodData.vlCofins + Double.parseDouble(cofins.getCOFINSQtde().getVCOFINS());
				}if(cofins.getCOFINSOutr() != null){
					prodData.vlCofins = prodData.vlCofins + Double.parseDouble(cofins.getCOFINSOutr().getVCOFINS());
				}
			}
			
			// A repeated nItem replaces the earlier item. The key keeps its original position,
			// because a LinkedHashMap put on an existing key does not reorder it.
			produtosRet.put(Short.parseShort(det.getNItem()), prodData);
		}
		
		// vCFe is read before ICMSTot is checked. A missing ICMSTot therefore still updates
		// vlTotCFe but not the tax totals.
		if(cfe.getInfCFe().getTotal() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		EnvCFe.LoteCFe.CFe.InfCFe.Total total = cfe.getInfCFe().getTotal();
		
		vlTotCFe = Double.parseDouble(total.getVCFe());
		
		if(total.getICMSTot() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		EnvCFe.LoteCFe.CFe.InfCFe.Total.ICMSTot icmsTot = total.getICMSTot();
		
		// These are the aggregate tax and product totals from ICMSTot. vOutro is not read, and
		// vlTotAcres is not set here.
		vlTotICMS = Double.parseDouble(icmsTot.getVICMS());
		vlTotProd = Double.parseDouble(icmsTot.getVProd());
		vlTotDesc = Double.parseDouble(icmsTot.getVDesc());
		vlTotPIS = Double.parseDouble(icmsTot.getVPIS());		
		vlTotCOFINS = Double.parseDouble(icmsTot.getVCOFINS());
		vlTotPISST = Double.parseDouble(icmsTot.getVPISST());		
		vlTotCOFINSST = Double.parseDouble(icmsTot.getVCOFINSST());
		
		// pgto is the last required section. Only the change value is taken from it, for example
		// "0.21" becomes 0.21.
		if(cfe.getInfCFe().getPgto() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		vlTroco = Double.parseDouble(cfe.getInfCFe().getPgto().getVTroco());
		
	}
	
	/**
	 * Reads a cancellation receipt. It takes the cancelled key and number, ide, emitter and
	 * address, dest, and only the grand total. It has the same check-then-return behaviour as the
	 * sale overload. Item details, tax totals and change are not read, so those keep values from
	 * any earlier sale parse.
	 */
	public  void setRetornoSAT(CancCFe.LoteCFeCanc.CFeCanc cfe){
		
		if(cfe.getInfCFe() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		if(cfe.getInfCFe().getIde() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		// Lower-casing before removing "cfe" strips the prefix in any letter case. With a key like
		// the sample Id's digits, the following cut yields "000302", which matches that sample's
		// nCFe.
		chaveCFeCanc = cfe.getInfCFe().getChCanc().toLowerCase().replace("cfe", "");
		
		// o numero do CF-e ocupa as posicoes 31 a 36 da chave de acesso
		nCFeCanc = chaveCFeCanc.substring(31, 37);
		
		CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Ide ide = cfe.getInfCFe().getIde();
		
		// ide fields are overwritten in the same way as in the sale overload.
		cUF = ide.getCUF();
		cNF = ide.getCNF();
		mod = ide.getMod();
		nserieSAT = ide.getNserieSAT();
		nCFe = ide.getNCFe();
	 
		dEmi = Funcoes.strtodate(ide.getDEmi(), "yyyyMMdd");
		hEmi = Funcoes.strtodate(ide.getHEmi(), "HHmmss");
		dhEmi = Funcoes.strtodate(ide.getDEmi()+" "+ide.getHEmi(), "yyyyMMdd HHmmss");
		
		cDV = ide.getCDV();
		
		// Forced to 0 here rather than read from the cancellation's ide.
		tipoAmbiente = 0;
		
		assinaturaQRCode = ide.getAssinaturaQRCODE();
		
		// Like the sale overload, Short.parseShort throws when numeroCaixa is absent or
		// non-numeric.
		numPdv =  Short.parseShort(ide.getNumeroCaixa());
		
		if(cfe.getInfCFe().getEmit() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Emit emit = cfe.getInfCFe().getEmit();
		
		// Replaced with a new LojaData. crt is not set by this overload.
		lojaData = new LojaData();
		
		lojaData.setCnpj(Long.parseLong(emit.getCNPJ()));
		
		lojaData.setRazaoSocial(emit.getXNome());
		
		String desc = emit.getXFant();
		
		if(desc == null){		
			lojaData.setDescricao("");
		}else{
			lojaData.setDescricao(desc);
		}
		
		lojaData.setInscEstadual(emit.getIE());
		lojaData.setInscMunicipal(emit.getIM());
		
		if(emit.getEnderEmit() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Emit.EnderEmit enderEmit = emit.getEnderEmit();
		
		lojaData.setEndereco(enderEmit.getXLgr());
		lojaData.setNumero(enderEmit.getNro());
		lojaData.setComplemento(enderEmit.getXCpl());
		lojaData.setBairro(enderEmit.getXBairro());
		lojaData.setCidade(enderEmit.getXMun());
		lojaData.setCep(enderEmit.getCEP());
		
		// chave comes from the cancellation's own Id, not from chCanc.
		chave = cfe.getInfCFe().getId().toUpperCase().replace("CFE", ""); 
		
		// As in the sale overload, an absent dest leaves cpfCnpj and tpCli from the earlier call.
		if(cfe.getInfCFe().getDest() != null){
			
			CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Dest dest = cfe.getInfCFe().getDest();
			
			tpCli = 0;
			cpfCnpj = "";
			
			if(dest.getCNPJ() != null && dest.getCNPJ().trim().length() > 0){
				cpfCnpj = dest.getCNPJ().trim();
				tpCli = 2;
			}else if(dest.getCPF() != null && dest.getCPF().trim().length() > 0){
				cpfCnpj = dest.getCPF().trim();
				tpCli = 1;
			}
		}
		
		// Always left empty, since a cancellation carries no items here. Any sale items read
		// before are discarded.
		produtosRet = new LinkedHashMap<Short, ProdDataRetSAT>();
		
		// total is the last section checked. Only vCFe is taken from it.
		if(cfe.getInfCFe().getTotal() == null){
			erros.gerarErro(-401, "Retorno SAT invalido");
			return;
		}
		
		CancCFe.LoteCFeCanc.CFeCanc.InfCFe.Total total = cfe.getInfCFe().getTotal();
		
		vlTotCFe = Double.parseDouble(total.getVCFe());
		
	}

	public String getCUF() {
		return cUF;
	}

	public void setCUF(String cuf) {
		this.cUF = cuf;
	}

	public String getCNF() {
		return cNF;
	}

	public void setCNF(String cnf) {
		this.cNF = cnf;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getNserieSAT() {
		return nserieSAT;
	}

	public void setNserieSAT(String nserieSAT) {
		this.nserieSAT = nserieSAT;
	}

	public String getNCFe() {
		return nCFe;
	}

	public void setNCFe(String fe) {
		nCFe = fe;
	}

	public Date getDEmi() {
		return dEmi;
	}

	public void setDEmi(Date emi) {
		dEmi = emi;
	}

	public Date getHEmi() {
		return hEmi;
	}

	public void setHEmi(Date emi) {
		hEmi = emi;
	}

	public String getCDV() {
		return cDV;
	}

	public void setCDV(String cdv) {
		cDV = cdv;
	}

	public String getAssinaturaQRCode() {
		return assinaturaQRCode;
	}

	public void setAssinaturaQRCode(String assinaturaQRCode) {
		this.assinaturaQRCode = assinaturaQRCode;
	}

	/**
	 * Null until a setRetornoSAT call gets past the emit check, or until setLojaData is called.
	 */
	public LojaData getLojaData() {
		return lojaData;
	}

	public void setLojaData(LojaData lojaData) {
		this.lojaData = lojaData;
	}

	/**
	 * Declared as HashMap, but every shown assignment stores a LinkedHashMap, so iteration follows
	 * item read order. Null before any parse.
	 */
	public HashMap<Short, ProdDataRetSAT> getProdutosRet() {
		return produtosRet;
	}

	public void setProdutosRet(
			LinkedHashMap<Short, ProdDataRetSAT> produtosRet) {
		this.produtosRet = produtosRet;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	/**
	 * Holds the access key without its prefix, as set by the last parse or by setChave.
	 */
	public String getChave() {
		return chave;
	}
	
	public double getVlTotICMS() {
		return vlTotICMS;
	}

	public void setVlTotICMS(double vlTotICMS) {
		this.vlTotICMS = vlTotICMS;
	}

	public double getVlTotProd() {
		return vlTotProd;
	}

	public void setVlTotProd(double vlTotProd) {
		this.vlTotProd = vlTotProd;
	}

	public double getVlTotDesc() {
		return vlTotDesc;
	}

	public void setVlTotDesc(double vlTotDesc) {
		this.vlTotDesc = vlTotDesc;
	}

	public double getVlTotPIS() {
		return vlTotPIS;
	}

	public void setVlTotPIS(double vlTotPIS) {
		this.vlTotPIS = vlTotPIS;
	}

	public double getVlTotCOFINS() {
		return vlTotCOFINS;
	}

	public void setVlTotCOFINS(double vlTotCOFINS) {
		this.vlTotCOFINS = vlTotCOFINS;
	}
	
	public double getVlTotPISST() {
		return vlTotPISST;
	}

	public void setVlTotPISST(double vlTotPISST) {
		this.vlTotPISST = vlTotPISST;
	}
	
	/**
	 * Not filled by either parse, so it keeps the value given through setVlTotAcres, or 0.
	 */
	public double getVlTotAcres() {
		return vlTotAcres;
	}

	public void setVlTotAcres(double vlTotAcres) {
		this.vlTotAcres = vlTotAcres;
	}

	/**
	 * Filled only by the sale overload. A later cancellation parse keeps the sale's change.
	 */
	public double getVlTroco() {
		return vlTroco;
	}

	public void setVlTroco(double vlTroco) {
		this.vlTroco = vlTroco;
	}
	
	public void setVlTotCFe(double vlTotCFe) {
		this.vlTotCFe = vlTotCFe;
	}
	
	/**
	 * Set by both overloads. After a cancellation parse it holds the cancellation's vCFe.
	 */
	public double getVlTotCFe() {
		return vlTotCFe;
	}

	public void setVlTotCOFINSST(double vlTotCOFINSST) {
		this.vlTotCOFINSST = vlTotCOFINSST;
	}

	public double getVlTotCOFINSST() {
		return vlTotCOFINSST;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setDhEmi(Date dhEmi) {
		this.dhEmi = dhEmi;
	}

	public Date getDhEmi() {
		return dhEmi;
	}

	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	/**
	 * After the cancellation overload this returns 0, whatever tpAmb the sale carried.
	 */
	public byte getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTpCli(byte tpCli) {
		this.tpCli = tpCli;
	}

	/**
	 * Returns 0, 1 or 2 as set by the parses, or any value passed to setTpCli.
	 */
	public byte getTpCli() {
		return tpCli;
	}

	public void setNumPdv(short numPdv) {
		this.numPdv = numPdv;
	}

	public short getNumPdv() {
		return numPdv;
	}

	public void setChaveCFeCanc(String chaveCFeCanc) {
		this.chaveCFeCanc = chaveCFeCanc;
	}

	public String getChaveCFeCanc() {
		return chaveCFeCanc;
	}

	public void setNCFeCanc(String nCFeCanc) {
		this.nCFeCanc = nCFeCanc;
	}

	/**
	 * Empty until the cancellation overload runs. It holds six characters of chaveCFeCanc.
	 */
	public String getNCFeCanc() {
		return nCFeCanc;
	}

	public void setNameXmlCanc(String nameXmlCanc) {
		this.nameXmlCanc = nameXmlCanc;
	}

	public String getNameXmlCanc() {
		return nameXmlCanc;
	}

	public void setJaCancelado(boolean jaCancelado) {
		this.jaCancelado = jaCancelado;
	}

	/**
	 * Reflects only what callers set through setJaCancelado. Neither parse changes it.
	 */
	public boolean isJaCancelado() {
		return jaCancelado;
	}
	
}
