/*
 * String helpers for the push protocol: an uppercase MD5 hex digest, URL encoding of values placed
 * in server commands, and a reversible pair (encodePushString and decodePushString) that shifts
 * selected bytes by offsets from two parallel tables. On failure the helpers print or log the
 * error and return null (MD5 and the shift pair) or the unchanged input (encodeStr).
 */
package com.renrovel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class DigestEncode {
	 public final static String MD5(String s) {  
         char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',  
     'A','B','C','D','E','F'};                
        try {  
         // Uses the platform default charset, so the same text can hash differently on platforms
         // whose default charset differs.
         byte[] btInput = s.getBytes();  
         // 获得MD5摘要算法的 MessageDigest 对象  
         MessageDigest mdInst = MessageDigest.getInstance("MD5");  
         // 使用指定的字节更新摘要  
         mdInst.update(btInput);  
         // 获得摘要  
         byte[] md = mdInst.digest();  
         // 把摘要转换成十六进制的字符串形式  
         int j = md.length;  
         // The MD5 digest is 16 bytes, so the result is always 32 uppercase hex characters.
         char str[] = new char[j * 2];  
         int k = 0;  
         for (int i = 0; i < j; i++) {  
          byte byte0 = md[i];  
          // The byte is sign-extended to an int, so the mask is needed: byte 0xFF (-1) shifted
          // right by 4 is 0x0FFFFFFF, and masking with 0xf gives 15, which maps to 'F'.
          str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
          str[k++] = hexDigits[byte0 & 0xf];  
         }  
         return new String(str);  
        } catch (Exception e) {  
         e.printStackTrace();  
         return null;  
        }  
	 } 

	 public static String encodeStr(String str){
		 try {
			// URLEncoder writes a space as "+", while a literal plus is already "%2B", so only
			// spaces become "%20"; for example, "a b+c" becomes "a%20b%2Bc".
			str = URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] sts = e.getStackTrace();
			for ( int r = 0; r < sts.length; r++ ) {
				LogUtil.log("e","\tat " + sts[r].toString() + "\r\n");
			}
		}
		 // On the encoding-error path, the input is returned without encoding.
		 return str;
	 }
	 
	 private static int[] intervals = {1, 2, 1, 1, 2, 1, 2, 2, 1};
	 private static int[] minusVals = {12, 33, 1, 3, 4, 5, 8, 2, 1};
	 
	 public static String encodePushString(String str){
		 try {
			 byte[] data = str.getBytes("UTF8");
			 // The step size comes from the table at the current index, so the visited positions
			 // depend only on the indices, and decodePushString visits exactly the same bytes.
			 for ( int i = 0; i < data.length; i += intervals[i % intervals.length] ) {
				 data[i] -= minusVals[i % minusVals.length];
			 }
			// ISO-8859-1 maps every byte to one char, so decodePushString can get the exact bytes
			// back; byte arithmetic wraps modulo 256, so its addition undoes this subtraction.
			str = new String(data, "ISO8859-1");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	 }

	 public static String decodePushString(String str){
		 try {
			 byte[] data = str.getBytes("ISO8859-1");
			 for ( int i = 0; i < data.length; i += intervals[i % intervals.length] ) {
				 data[i] += minusVals[i % minusVals.length];
			 }
			// Produces the original text only when the input came from encodePushString; other
			// input can give malformed UTF-8, which is decoded with replacement characters.
			str = new String(data, "UTF8");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	 }

}
