/*
 * Two XML helpers. One pulls the DigestValue text out of a document by plain string splitting. The
 * other validates an XML file against an XSD, printing the outcome and timing to standard output
 * instead of returning it.
 */
package br.com.brivavel.nfce.util;

import br.com.maxicode.util.Funcoes;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XMLUtil {
	public static String getDigValueFromStrXML(String xml) {
		String retorno = "";
		try {
			// Takes the text between the first opening DigestValue tag and the next closing tag;
			// each bracket class matches one literal character. Only the exact unprefixed tag
			// without attributes matches. With no opening tag or a null xml, the exception leaves
			// the result empty. With no closing tag, everything after the opening tag is returned.
			String digVal = xml.split("[<][D][i][g][e][s][t][V][a][l][u][e][>]")[1].split("[<][/][D][i][g][e][s][t][V][a][l][u][e][>]")[0];
			retorno = digVal;
		} catch (Exception e) {
			
		}
		return retorno;		
	}

	public static void validaXML(String pathSchema, String pathXml){
		try {
			// This is the W3C XML Schema language URI, so pathSchema must be an XSD file.
			SchemaFactory schemaFactory = SchemaFactory.newInstance( "http://www.w3.org/2001/XMLSchema" );
			System.out.println( Funcoes.format( Funcoes.now(), "HH:mm:ss:SSS" )+"-Create Schema-Start.." );
			// The printed timestamps before and after show how long compiling the schema takes.
			Schema schema = schemaFactory.newSchema( new File( pathSchema ) );
			System.out.println( Funcoes.format( Funcoes.now(), "HH:mm:ss:SSS" )+"-Create Schema-Finish.." );

			Validator validator = schema.newValidator();
			// the validated document may not load external DTDs or entities
			validator.setProperty( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
			Source xmlFile = new StreamSource( new File( pathXml ) );
			validator.validate( xmlFile );
			
			System.out.println( xmlFile.getSystemId()+" is valid" );
			
		} catch ( SAXException e ) {
			e.printStackTrace();
			System.out.println( "XML is NOT valid" );
			System.out.println( "Reason: " + e.getLocalizedMessage() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Validates a sample file against a schema, both on paths relative to the working directory.
	 */
	public static void main( String[] args ) throws IOException {
		validaXML( "schemas/enviNFe_v3.10.xsd","NFe21141003995515001309653000000000171151640005-nfe.xml" );
	}

}
