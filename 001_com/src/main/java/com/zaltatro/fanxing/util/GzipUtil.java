/*
 * Compresses a string's bytes in the given charset to gzip format, and returns null for null or
 * empty input.
 */
package com.zaltatro.fanxing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
	public static byte[] gzipCompress(String plainText, String charset) throws IOException 
	{  
		if ((plainText == null) || (plainText.length() == 0))
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		GZIPOutputStream gzip;  
		gzip = new GZIPOutputStream(out);
		try {  
			gzip.write(plainText.getBytes(charset));  
		    // Closing finishes the gzip stream, so the trailer is in out before toByteArray reads
		    // it.
		    gzip.close();  
		} catch (IOException e) {  
			gzip.close();  
		} finally {  
			gzip.close();  
		} 
		return out.toByteArray();  
	}
}
