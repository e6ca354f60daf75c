/*
 * Compresses content with GZIP and encodes it as Base64 text, optionally cut into fixed-length
 * pieces, and reverses this back to bytes or UTF-8 text. String, file and byte-array inputs all
 * lead to gzipBase64, which streams through a GZIP writer layered over a Base64 writer into
 * memory. Decoding joins the pieces, Base64-decodes and then gunzips. Because compression comes
 * before Base64, decoding must undo Base64 first.
 */
package br.com.brivavel.nfce.util;

import br.com.maxicode.util.Funcoes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64OutputStream;

public class XMLGZIPBase64Util {
	/**
	 * Every piece except the last is exactly this many characters long.
	 */
	private static final short LEN_SPLIT = 250;
	public static String[] getGZIPBase64_Splited(String contentXml)
			throws FileNotFoundException, IOException{
		String base64 = getGZIPBase64(contentXml);
		return splitBy_Lenght(base64);
	}
	
	public static String[] getGZIPBase64_Splited(File file)
				throws FileNotFoundException, IOException{
			String base64 = getGZIPBase64(file);
			return splitBy_Lenght(base64);
		}
	
	public static String[] getGZIPBase64_Splited(byte[] file)
			throws FileNotFoundException, IOException{
		String base64 = getGZIPBase64(file);
		return splitBy_Lenght(base64);
	}
		
	public static String getGZIPBase64(String contentXml) throws IOException{
		return getGZIPBase64(contentXml.getBytes("UTF-8"));
	}

	public static String getGZIPBase64(File file)
			throws FileNotFoundException, IOException{
		// gzipBase64 closes this stream after reading it to the end.
		FileInputStream in=new FileInputStream(file);
		return gzipBase64(in);
	}

	public static String getGZIPBase64(byte[] file) throws IOException {
		ByteArrayInputStream in=new ByteArrayInputStream(file);
		return gzipBase64(in);
	}
	
	public static String gzipBase64(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes flow from the GZIP writer into the Base64 encoder and then into memory, so the
		// output text is already Base64.
		GZIPOutputStream gzos=new GZIPOutputStream(new Base64OutputStream(out));
		
		int len;
		while((len=in.read(buffer))>0){
			gzos.write(buffer,0,len);
		}
		in.close();
		// finish writes the GZIP trailer, and close also closes the Base64 stream so it emits its
		// final padded block. Reading out before these calls would give truncated text.
		gzos.finish();
		gzos.close();
		
		String retorno = new String(out.toByteArray(), "UTF-8");
		
		out.close();
		
		// The default Base64OutputStream breaks lines every 76 characters with CRLF. trim removes
		// only the trailing separator, and decodeBase64 skips the inner ones when decoding.
		return retorno.trim();
	}

	public static String getContentFromGZipBase64(String[] base64splited)
			throws FileNotFoundException, IOException {
		String base64 = "";
		for (String part : base64splited) {
			// Pieces must come in the order splitBy_Lenght produced them, since they are simply
			// concatenated.
			base64+=part;
		}
		return new String(decodeBase64(base64),"UTF-8");
	}
	
	public static byte[] getBytesFromGZipBase64(String base64) throws IOException{
		return decodeBase64(base64);
	}	
	
	public static String getContentFromGZipBase64(String base64) throws IOException, UnsupportedEncodingException {
		
		return new String(decodeBase64(base64),"UTF-8");
	}

	/**
	 * Returns the uncompressed bytes, not just the Base64-decoded ones. Input that is not GZIP
	 * data makes gunzipIt throw an IOException.
	 */
	public static byte[] decodeBase64(String base64) throws IOException {
		byte[] decode = Base64.decodeBase64(base64);
		return gunzipIt(decode);
	}

	public static String[] splitBy_Lenght(String base64) {
		LinkedList<String> lstRet = new LinkedList<String>();
		
		// advances LEN_SPLIT characters per iteration
		for(int i=0;i<=base64.length();i+=LEN_SPLIT){
			// The last piece is taken whole and the loop stops, so an exact multiple leaves no
			// trailing empty piece. For example, 500 characters give 250+250, 600 give
			// 250+250+100, and an empty string gives one empty piece.
			if(i+LEN_SPLIT >= base64.length()){
				lstRet.add(base64.substring(i, base64.length()));
				break;
			}
			lstRet.add(base64.substring(i, i+LEN_SPLIT));
		}
		return lstRet.toArray(new String[0]);
	}
	
	public static byte[] gunzipIt(byte[] file) throws IOException {
		byte[] buffer=new byte[1024];
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(file);
		// The constructor reads the GZIP header at once, so input without one fails here.
		GZIPInputStream gzis=new GZIPInputStream(byteArrayInputStream);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		int len;
		while((len=gzis.read(buffer))>0){
			out.write(buffer,0,len);
		}
		
		gzis.close();
		
		byte[] ret = out.toByteArray();
		out.close();
		
		return ret;
	}
	
	/**
	 * Manual round trip over a sample file: it encodes through both the File and String paths,
	 * decodes each result back, and prints the split pieces with a three-digit index.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		
		String base64file = getGZIPBase64(new File("Z:/C/NFe13141222991939000106651050000004021010912261-nfe.xml"));
		System.out.println(base64file);
		System.out.println(getContentFromGZipBase64(base64file));

		
		String base64Content = getGZIPBase64
				(Util.lerFile("Z:/C/NFe13141222991939000106651050000004021010912261-nfe.xml")
						);
		System.out.println(base64Content);
		System.out.println(getContentFromGZipBase64(base64Content));
		
		String[] ret = getGZIPBase64_Splited(new File("Z:/C/NFe13141222991939000106651050000004021010912261-nfe.xml"));
		int i=0;
		for (String string : ret) {
			System.out.println("--------------------------------------------");
			System.out.println(Funcoes.format(i, "000")+" | \t"+string);
			System.out.println("--------------------------------------------");
			i++;
		}
	}
	

}
