package com.sydenix.core;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Scrambles payloads with an RC4-style stream keyed from a hashed secret.
 */
public final class PayloadCipher {
	
	private static String key = "";
	private static String salt = "";

	/**
	 * Hashes the string and returns the digest as lowercase hex.
	 */
	private static String digestHex(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("");

			byte[] bytes = digest.digest(s.getBytes());
			StringBuffer sb = new StringBuffer();

			String s2;
			for (int i = 0; i < bytes.length; i++) {
				s2 = Integer.toHexString(bytes[i] & 0xff);
				if (s2.length() == 1) {
					sb.append("0").append(s2);
				} else {
					sb.append(s2);
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the tail of the string.
	 * 
	 * @param string
	 *            the string
	 * @param start
	 *            start index; zero or negative counts from the end
	 * @return the tail
	 */
	private static String substrFrom(String string, int start) {
		return start > 0 ? string.substring(start) : string.substring(string.length() + start);
	}

	/**
	 * Returns a part of the string of the given length.
	 * 
	 * @param strings
	 *            the string
	 * @param string_length
	 *            start index
	 * @param end
	 *            number of characters
	 * @return the part
	 */
	private static String substr(String strings, int string_length, int end) {
		return strings.substring(string_length, string_length + end);
	}
	
	/**
	 * Scrambles the bytes.
	 * @param src the bytes
	 * @return the scrambled text, or null on failure
	 */
	public static String encrypt(byte[] src) {
		String operation = "ENCODE";
        String string = null;
        String unencryptedString = null;
		try {
			unencryptedString = Base64.encodeToString(src,0);
			String key = digestHex(PayloadCipher.key);
			String keya = digestHex(substr(key, 0, 16));
			String keyb = digestHex(substr(key, 16, 16));
			String keyc = substr(unencryptedString, 0, 4);
			String timeKey = substrFrom(digestHex(String.valueOf(System.currentTimeMillis())), -4);
			if(!operation.equals("DECODE"))
			{
				keyc = timeKey;
			}
			String cryptkey = keya + digestHex(keya + keyc);
			int key_length = cryptkey.length();
			String source = base64Decode(substrFrom(unencryptedString, 4));
			
			String s2 = "00000000000";
			
			if(!operation.equals("DECODE"))
			{
				source = s2.substring(s2.length() - 10) + substr(digestHex(unencryptedString + keyb), 0, 16) + unencryptedString;
			}

			int string_length = source.length();
			StringBuffer result = new StringBuffer();
			int[] box = new int[256];
			for (int i = 0; i < 256; i++) {
				box[i] = i;
			}
			int[] rndkey = new int[256];
			for (int i = 0; i <= 255; i++) {
				rndkey[i] = (int) cryptkey.charAt(i % key_length);
			}
			int j = 0;
			for (int i = 0; i < 256; i++) {
				j = (j + box[i] + rndkey[i]) % 256;
				int tmp = box[i];
				box[i] = box[j];
				box[j] = tmp;
			}
			int a = 0;
			j = 0;
			for (int i = 0; i < string_length; i++) {
				a = (a + 1) % 256;
				j = (j + box[a]) % 256;
				int temp = box[a];
				box[a] = box[j];
				box[j] = temp;
				result.append((char) (((int) source.charAt(i)) ^ (box[(box[a] + box[j]) % 256])));
			}
			if(operation.equals("DECODE"))
			{
				String tempResult = result.substring(0, result.length());
				String test = tempResult.toString();
				string = "";
				if (Integer.parseInt(substr(test, 0, 10)) == 0
						&& substr(test, 10, 16).equals(substr(digestHex(substrFrom(test, 26) + keyb), 0, 16)))
				{
					string = substrFrom(test, 26);
				}
			}else
			{
				string =keyc+ base64Encode(result.toString());
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	private static String base64Decode(String text) {
        String result = null;
        try {
            result = new String(Base64Codec.decode(text));
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }
    private static String base64Encode(String result) {
        String s = null;
        try {
            s = new String(Base64Codec.encode(result.getBytes()));
        } catch (Exception e) {
            s = e.getMessage();
        }
        return s;
    }
}
