package com.allerio.android.utils.string;

import android.widget.TextView;

import com.allerio.android.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class StringUtils {

	/**
	 * Adds a "bit position" to the provided string.
	 * Each char holds 16 bits, offset by 32; bits start from zero.
	 * The result can be bitwise merged, reversed or checked to see if a particular bit is in the flag.
	 * @param input
	 * @param bit
	 * @return string
	 */
	public static String bitWiseAdd(String input, int bit){
		
		input += "                                          ";
		
		int byteNum = (int)Math.floor(bit/16); // 16 bits in each char
		int bitAdd = (int)Math.pow(2, (bit%16));
		char[] charArray = input.toCharArray();
		charArray[ byteNum ] = (char) ( ( (charArray[byteNum]-32) | bitAdd) + 32);
	
		
		return rtrim( new String(charArray) );
	}
	
	/**
	 * Merges the two supplied strings together so that the bits of both strings are included.
	 * @param a
	 * @param b
	 * @return string containing bits from both source strings.
	 */
	public static String bitWiseMerge(String a, String b ){
		// make sure that string a is the longest so we loop over the largest amount of characters
		if( b.length() > a.length()){
			String swap = b;
			b = a;
			a = swap;
		}
		
		char[] aArr = new char[a.length()];
		int len = aArr.length;
		
		for(int i=0;i<len;i++){
			if( b.length() > i){
				aArr[i] = (char) ( ( (a.charAt(i)-32) | (b.charAt(i)-32) ) + 32 );
			}
			else aArr[i] = a.charAt(i);
		}
		
		return new String(aArr);
	}

	/**
	 * Removes a bit flag
	 * @param input
	 * @param bit
	 * @return string
	 */
	public static String bitWiseRemove(String input, int bit){
		
		input += "                                          ";
		
		int byteNum = (int)Math.floor(bit/16);
		int bitRemove = (int)Math.pow(2, (bit%16));
		char[] charArray = input.toCharArray();
		charArray[byteNum] = (char)( ((charArray[byteNum]-32) & ~bitRemove)+32 );
	
		return rtrim(new String(charArray));
	}

	/**
	 * Returns the positions of all the bits set within a string.
	 * @param input
	 * @return
	 */
	public static List<Integer> bitWiseStripout(String input){
		List<Integer> retArr = new ArrayList<Integer>();
		char[] c = input.toCharArray();		
		for(int i=0;i<c.length;i++){
			for(int b=0;b<16;b++){
				int int16 = (int)Math.pow(2, b);
				if( ( (c[i]-32) & int16 ) == int16 ) {
					retArr.add((16*i)+b);
				}
			}
		}
		return retArr;
	}
	
	/**
	 * Test for a bit-position within a string
	 * @param input
	 * @param bit
	 * @return boolean
	 */
	public static boolean bitWiseTest(String input, int bit){
		
		input += "                                          ";
		
		int byteNum = (int)Math.floor(bit/16); // 16 bits in each char
		int targetValue = (int)(Math.pow(2, (bit%16)));
		char[] charArray = input.toCharArray();
		int charValue = charArray[byteNum]-32; // chars are offset by 32 to avoid null chars
		return (charValue & targetValue) == targetValue;
	}
	
	public static String decrypt(String encKey, String value){
		String result;
		
		// check for the _enc_ flag, if not present return orig value
		if(!value.startsWith("_enc_")){
			result = value;
		}
		else {
		
			// strip-out the flag token
			value = value.replace("_enc_", "");
		
			// get the length of the real string
			final int valLength = value.length();
	
			// the first char holds the offset into the key
			final char cip = value.charAt(0);
			final int beg = (int) cip;
			char[] valArr = new char[valLength-1];
					
			// remove the key from the value
			for(int i=1;i<valLength;i++){
				valArr[i-1] = (char)((int) value.charAt(i) - (int) encKey.charAt(beg + i - 1));
			}
			
			result = new String(valArr);
		}
		return result;
	}

	/**
	 * Adds an ellipsis at the end of the supplied string if it is too long.
	 * @param string
	 * @param len
	 * @return abbreviated string
	 */
	public static String ellipsis(String string, Integer len){
		return string.length() > len
				? string.substring(0, len-3) + "..."
				: string; 
	}

	/**
	 * Replaces any html characters with valid HTML entityies, thus allowing the specified
	 * string to be displayed in HTML without any adverse side-effects.
	 * @param s
	 * @return encoded text
	 */
	public static String encodeHTML(String s){
		
	   if(s==null) s = "";
	   
	   // turn line breaks into a placeholder so they survive the encoding, then restore them as <br />
	   s = s.replace("\n", "<br />").replace("<br />", "##BREAK##").replace("<br>", "##BREAK##");
	   
	   StringBuffer out = new StringBuffer();
	   for(int i=0; i<s.length(); i++) {
	      char c = s.charAt(i);
	      if(c > 127 || c=='"' || c=='<' || c=='>' || c=='&' || c=='\u00A0') {
	         if (c=='\u00A0') out.append(" "); // non-breaking space becomes a plain space
	         else out.append("&#"+(int)c+";");
	      }
	      else {
	         out.append(c);
	      }
	   }

	   return out.toString().replace("##BREAK##", "<br />");
	}

	public static String encrypt(String encKey, String value, boolean staticSeed){
		
		if(!value.startsWith("_enc_")){			
			int valLength = value.length();
			Random rnd = new Random(new Date().getTime());
			int beg;
			if(staticSeed){
				beg = valLength;
			}
			else {
				beg = rnd.nextInt(encKey.length()-(valLength+10));
			}
			
			char[] valArr = new char[valLength+1];
			valArr[0] = (char)beg;
			for(int i=0;i<valLength;i++){
				valArr[i+1] = (char)( (int) value.charAt(i) + (int) encKey.charAt(beg+i) );
			}
			value = "_enc_"+new String(valArr);
		}
		
		return value;
	}
	
	/**
	 * Rips data from a stream into a simple string
	 * @param is
	 * @return string result
	 * @throws IOException
	 */
	public static String fromStream(InputStream is) throws IOException{
		String stringResult = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			stringResult = writer.toString();
		}
		return stringResult;
	}
	
	/**
	 * Trims whitespace from start and end of specified string.
	 * Single function as compared to chaining ltrim and rtrim methods.
	 * @param str
	 * @return
	 */
	public static String fullTrim(String str){
		return rtrim(ltrim(str));
	}

	public static boolean has(String text) {
		return text != null
				&& text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
	}
	
	public static boolean has(TextView text){
		return has( text.getText().toString() );
	}

	/**
	 * Takes Bytes as filesize and formats for display using KB, MB, GB etc to 1 Decimal place.
	 * @param bytes
	 * @param si
	 * @return
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public static String initCaps(String string){
		return string.substring(0,1).toUpperCase() + string.substring(1);
	}
	
	public static Boolean isEmpty(Object obj){
		return ( (obj==null) || (obj.toString().equals("")) || (obj.toString().equals("null")) ) 
				? true
				: false;
	}
	
	/**
	 * Implodes the supplied collection of strings.
	 * @param joiner string to join with
	 * @return joined
	 */
	public static String join(Collection<String> c, String joiner) {
		StringBuilder sb = new StringBuilder();
		Boolean isFirst = true;
		for(String s : c){
			if(!isFirst)sb.append(joiner);
			isFirst = false;
			sb.append(s);
		}
		return sb.toString();
	}

	public static String ltrim(String source) {
		return source.replaceAll("^\\s+", "");
	}

	public static String md5(final String input) {
		String res = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(input.getBytes());
			byte[] md5 = algorithm.digest();
			String tmp = null;
			for (int i = 0; i < md5.length; i++) {
				tmp = (Integer.toHexString(0xFF & md5[i]));
				if (tmp.length() == 1) {
					res += "0" + tmp;
				} else {
					res += tmp;
				}
			}
		} catch (NoSuchAlgorithmException ex) {
		}
		return res;
	}
	
	public static String ordinalSuffix(int i) {
		return ordinalSuffix(i, null);
	}

	public static String ordinalSuffix(int i, Locale locale) {
		String value = "";
		if(locale == null){
			value = i + "";
		}
		else if (locale.getLanguage().equals("en") && locale.getCountry().equals("GB")) {
			int j = Math.abs(i) % 10;
			int k = Math.abs(i) % 100;
			if (j == 1 && k != 11) {
				value = Math.abs(i) + "st";
			} else if (j == 2 && k != 12) {
				value = Math.abs(i) + "nd";
			} else if (j == 3 && k != 13) {
				value = Math.abs(i) + "rd";
			} else {
				value = Math.abs(i) + "th";
			}
		} else {
			value = i + "";
		}		
		return value;
	}

	/**
	 * removes illegal characters from specified string
	 * @param inString
	 * @return
	 */
	public static String removeNonUtf8CompliantCharacters(final String inString) {
		if (inString == null)
		    return null;
		char[] chars = inString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
		    char ch= chars[i];
		    // replace control characters with spaces, except tabs and new lines
		    if (ch=='\u2018') chars[i]='\''; // ‘ single-quote                 
		    else if (!( ch > 31 || ch=='\t' || ch=='\n' || ch=='\r') ) {
		    	chars[i]=' ';
		    }
		}
		return new String(chars);
	}

	/**
	 * trims trailing whitespace from a string.
	 * @param source
	 * @return
	 */
	public static String rtrim(String source) {
		return source.replaceAll("\\s+$", "");
	}

	public static String titleCase(final String string) {
		String result = "";
		for (int i = 0; i < string.length(); i++) {
			String next = string.substring(i, i + 1);
			if (i == 0) {
				result += next.toUpperCase();
			} else {
				result += next.toLowerCase();
			}
		}
		return result;
	}

	/**
	 * Takes the supplied source string and returns a valid datetime or null if unable to parse date string to something reasonable..
	 * @param source
	 * @return Date
	 */
	public static Date toDate(final String source){
		Date date = null;
		if(source!=null){
			
	    	SimpleDateFormat sdf = null;
	    	Boolean startsWithYear = true;
	    	
	    	// don't test full length if time is included ...
	    	if(source.length()>5){
		    	for(int o=0;o<4;o++){
		    		// if not one of the first 4 chars is not a digit then it cant be a year start..
		    		if(!Character.isDigit(source.charAt(o)))startsWithYear = false;		    		
		        }
	    	}
	    	
	    	if(startsWithYear){
	    		String[] dateFormatsSerial = {
		        	  "yyyy-MM-dd'T'HH:mm:ss'Z'",
		        	  "yyyy-MM-dd'T'HH:mm:ssZ",
		        	  "y-MM-d",
		        	  "y-MMM-d"
		    	};
		    	
		    	for(String dateFormat : dateFormatsSerial){
		        	try {     	
		    			sdf = new SimpleDateFormat(dateFormat);
		        		date = sdf.parse(source);
		        		return date;
		        	} 
		        	catch (Exception e) {}
		        }
	    	}
	    	else {
	        	String[] dateFormats = {
	        	  "d/M/y",
	        	  "d/MMM/y", 
	        	  "d-M-y",
	        	  "d-MMM-y",
	        	  "d' 'MMM' 'y",  	// UK Long
	        	  "d' 'MM' 'y"  	// UK Short
	        	};
	
	        	for(String dateFormat : dateFormats){
		        	try {     	
		    			sdf = new SimpleDateFormat(dateFormat);
		        		date = sdf.parse(source);
		        		return date;
		        	} 
		        	catch (Exception e) {}
		        }
	        }
		}	
		
		return date;
	}

	/**
	 * Given a comma-separated list will return a list of integers
	 * @param source
	 * @return list of integers
	 */
	public static List<Integer> toIntegerList(String source){
		List<Integer> retArr = new ArrayList<Integer>();
		String[] bits = source.split(",");
		for(String bit : bits) retArr.add(Integer.valueOf(bit));		
		return retArr;
	}
	
	
	/**
	 * Creates an InputStream from the given string
	 * @param string
	 * @param encoding of the input string, or leave null for default charset
	 * @return
	 */
	public static InputStream toStream(String string, String encoding) {
		InputStream is = null;
		if(has(encoding)){
			try {
				is = new ByteArrayInputStream(string.getBytes(encoding));
			} 
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else is = new ByteArrayInputStream(string.getBytes());
		return is;
	}

	/**
	 * Safe way of converting something to a string!
	 * @param obj
	 * @return empty string if null was supplied
	 */
	public static String toString(Object obj) {
		return obj == null
				? "" 
				: obj.toString();
	}
	
	/**
	 * Given a comma-separated list will return a list of strings
	 * @param source
	 * @return list of strings
	 */
	public static List<String> toStringList(String source){
		List<String> retArr = new ArrayList<String>();
		String[] bits = source.split(",");
		for(String bit : bits) retArr.add(bit);		
		return retArr;
	}

	/**
	 * Encodes the provided text in accepted UTF-8 format
	 * @param text
	 * @return encoded text
	 */
	public static String urlEncode(String text){
		String retVal = "";
		
		try {
			retVal = URLEncoder.encode(text, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) {
			Log.e("MitaTia", "^ STRING: UnsupportedEncodingException while URL encoding text: " + e.getMessage());
			e.printStackTrace();
			retVal = URLEncoder.encode(text);			
		}
		
		return retVal;
	}


}
