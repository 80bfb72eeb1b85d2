/*
 * Reversibly scrambles a string with two key strings. encode turns the UTF-8 bytes into a doubled,
 * masked and shuffled array via encryptBytes, writes it as uppercase hex behind a four-digit
 * length, shuffles those characters with a random step and prefixes the step. decode reads the
 * step, undoes the character shuffles in reverse order, parses the hex and runs decryptBytes,
 * which replays encryptBytes' permutations backwards. On failure encode returns its input and
 * decode the text as processed so far.
 */
package com.brilezo.lock.device;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

/**
 * 以两个字符串为密钥的可逆文本混淆：编码结果为一位随机数字加十六进制串。
 */
public final class TextCodec {
	
	/**
	 * Char-code sum, reset to a fixed value when it passes a bound, then mapped to 15 + sum%80 +
	 * sum%15, range 15..108; e.g. "ab" sums to 195, giving 15 + 35 + 0 = 50.
	 */
	private static int checksum(String s) {
		int num;
		int digest = 0;
		for (int i = 0; i < s.length(); ++i) {
			digest += s.charAt(i);
			if (digest > 9999999) {
				digest = 1249999;
			}
		}

		num = 15 + digest % 80;
		num += digest % 15;
		return num;
	}

	/**
	 * Reads exactly length digits, most significant first; null or another length gives 0. Letters
	 * count as ch - 'A' + 10, hence encode's upper-casing; e.g. "1A" gives 16 + 10 = 26.
	 */
	private static int parseHex(String hex, int length) {
		int value = 0;
		if ((hex != null) && (hex.length() == length))
			for (int index = 0;; ++index) {
				if (index >= length)
					break;
				int ch = hex.charAt(index);
				int shift = 4 * (length - 1 - index);
				if ((ch >= 48) && (ch <= 57))
					value += (ch - 48 << shift);
				else if (ch >= 65)
					value += (10 + (ch - 65) << shift);
			}
		return value;
	}

	public static String encode(String json, String key, String imei) {
		String str1 = json;
		try {
			byte[] content = json.getBytes("UTF-8");
			// key reaches encryptBytes as imei and imei as code; decryptBytes receives them in the
			// same order.
			byte[] bEnc = encryptBytes(content, key, imei);
			int iLen = bEnc.length;
			StringBuffer bf = new StringBuffer();
			Locale l = Locale.getDefault();
			// Byte count as uppercase hex, left-padded to four digits: 300 bytes gives "012C".
			String strlen = Integer.toHexString(iLen).toUpperCase(l);
			for (int i = 4 - strlen.length(); i > 0; --i)
				bf.append("0");
			bf.append(strlen);
			// Packs each four bytes into one int printed as eight digits, e.g. 01 02 03 04 gives
			// "01020304"; a tail of one to three bytes forms a smaller int.
			for (int i = 0; i < iLen;) {
				int d = 0;
				if (i + 4 <= iLen) {
					int b1 = (bEnc[i++] << 24) & 0xFF000000;
					int b2 = (bEnc[i++] << 16) & 0xFF0000;
					int b3 = (bEnc[i++] << 8) & 0xFF00;
					int b4 = bEnc[i++] & 0xFF;

					d = b1 + b2 + b3 + b4;
				} else if (i + 3 <= iLen) {
					int b1 = (bEnc[i++] << 16) & 0xFF0000;
					int b2 = (bEnc[i++] << 8) & 0xFF00;
					int b3 = bEnc[i++] & 0xFF;
					d = b1 + b2 + b3;
				} else if (i + 2 <= iLen) {
					int b1 = (bEnc[i++] << 8) & 0xFF00;
					int b2 = bEnc[i++] & 0xFF;
					d = b1 + b2;
				} else if (i + 1 <= iLen) {
					d = bEnc[i++] & 0xFF;
				}

				String str = Integer.toHexString(d).toUpperCase(l);
				// Only groups followed by more bytes are padded, so a tail of 00 0F is written as
				// just "F".
				for (int j = 8 - str.length(); (i < iLen) && (j > 0); --j)
					bf.append("0");
				bf.append(str);
			}

			Random rand = new Random(System.currentTimeMillis());
			int num = rand.nextInt();
			int len = Math.abs(num) % 9 + 1;

			String str2 = bf.toString();
			char[] ch = str2.toCharArray();
			// Both shuffles work in place; decode applies them in the opposite order with the same
			// step.
			ch = swapCharBlocks(ch, len);
			ch = reverseChars(ch, (byte) len);
			bf = new StringBuffer();
			bf.append(len);
			for (char c : ch) {
				bf.append(c);
			}
			str1 = bf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str1;
	}

	public static String decode(String json, String charset, String key, String imei) {
		String result = null;
		try {
			String digest = json.substring(0, 1);
			json = json.substring(1);
			int iDigest = digestKey(digest);
			char[] chs = json.toCharArray();
			chs = reverseChars(chs, (byte) iDigest);
			chs = swapCharBlocks(chs, iDigest);
			StringBuffer bf = new StringBuffer();
			for (char ch : chs) {
				bf.append(ch);
			}
			json = bf.toString();
			int iLen = json.length();

			int size = parseHex(json.substring(0, 4), 4);
			byte[] bytes = new byte[size];
			int index = 0;
			for (int i = 4; i < iLen;) {
				int d = 0;
				byte[] bs = new byte[4];
				if (i + 8 <= iLen) {
					d = parseHex(json.substring(i, i + 8), 8);
					i = i + 8;
				} else {
					// A short final group is parsed at its own width; adding 8 still ends the
					// loop.
					d = parseHex(json.substring(i), iLen - i);
					i = i + 8;
				}
				bs[0] = (byte) ((d & 0xFF000000) >> 24);
				bs[1] = (byte) ((d & 0xFF0000) >> 16);
				bs[2] = (byte) ((d & 0xFF00) >> 8);
				bs[3] = (byte) ((d & 0xFF) >> 0);

				// When fewer than four bytes remain, only the group's low-order bytes are kept,
				// matching encode's tail packing.
				if (index + 4 <= size) {
					bytes[index++] = bs[0];
					bytes[index++] = bs[1];
					bytes[index++] = bs[2];
					bytes[index++] = bs[3];
				} else if (index + 3 <= size) {
					bytes[index++] = bs[1];
					bytes[index++] = bs[2];
					bytes[index++] = bs[3];
				} else if (index + 2 <= size) {
					bytes[index++] = bs[2];
					bytes[index++] = bs[3];
				} else {
					bytes[index++] = bs[3];
				}
			}
			byte[] bDec = decryptBytes(bytes, key, imei);
			result = new String(bDec, charset);
		} catch (Exception e) {
			result = json;
		}
		return result;
	}

	/**
	 * In place, swaps buffer[i] with its mirror for i = 0, step, 2*step while i + step < len/2, so
	 * running it twice restores the array; e.g. len 10, step 2 swaps 0 with 9 and 2 with 7. Step 0
	 * or step equal to len/2 changes nothing.
	 */
	private static byte[] reverseBytes(byte[] buffer, byte step) {
		int len = buffer.length;
		int mid = len >> 1;
		if ((mid == step) || (step == 0))
			return buffer;
		byte temp;
		for (int i = 0; i + step < mid; i += step) {
			temp = buffer[i];
			buffer[i] = buffer[(len - i - 1)];
			buffer[(len - i - 1)] = temp;
		}
		return buffer;
	}

	/**
	 * In place, swaps start with start + step, advancing start by 2*step, (len/step)/2 times, so
	 * it is its own inverse; len 10, step 3 swaps only 0 and 3. Step 0 is a no-op.
	 */
	private static byte[] swapByteBlocks(byte[] bytes, int step) {
		if (step != 0) {
			int len = bytes.length;
			int total = len / step;
			int size = total >> 1;
			int start = 0;
			for (int i = 0; i < size; ++i) {
				byte temp = bytes[start];
				bytes[start] = bytes[(start + step)];
				bytes[(start + step)] = temp;
				start += step << 1;
			}
		}
		return bytes;
	}

	/**
	 * An empty code makes the modulo throw before the try, and encode then returns its input
	 * unchanged.
	 */
	private static byte[] encryptBytes(byte[] aPlain, String imei, String code) {
		int digest = checksum(imei + code);
		int offset = (digest + digestKey(code)) % code.length();
		try {
			byte[] bDes = null;
			if (offset <= 1)
				offset = 2;

			bDes = swapByteBlocks(aPlain, offset);
			int size = bDes.length;
			byte[] bs = new byte[size << 1];
			int index = 0;
			for (int i = 0; i < size; ++i) {
				// Each byte b becomes a pair summing to b + digest, the second byte masked with
				// digest's low byte: b 10, digest 50 gives 30 and 30 ^ 50 = 44.
				int value = bDes[i] + digest;
				bs[index] = (byte) (value >> 1);
				bs[(index + 1)] = (byte) (value - bs[index]);
				if (index % 2 == 1)
					bs[index] ^= (digest & 0xFF);
				else {
					bs[(index + 1)] ^= (digest & 0xFF);
				}
				index += 2;
			}
			// Steps depend on the doubled length, which decryptBytes also has, so it rebuilds the
			// same steps.
			bs = reverseBytes(bs, (byte) ((digest + offset) % (bs.length % 10 + 1) + 1));
			bs = swapByteBlocks(bs, digestKey(code) % 5 + 1);
			bs = reverseBytes(bs, (byte) (digest % (bs.length % 5 + 1) + 1));
			bDes = bs;
			return bDes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static char[] reverseChars(char[] buffer, byte step) {
		int len = buffer.length;
		int mid = len >> 1;
		if ((mid == step) || (step == 0))
			return buffer;
		char temp;
		for (int i = 0; i + step < mid; i += step) {
			temp = buffer[i];
			buffer[i] = buffer[(len - i - 1)];
			buffer[(len - i - 1)] = temp;
		}
		return buffer;
	}

	/**
	 * step must not be 0: len / step then throws ArithmeticException.
	 */
	private static char[] swapCharBlocks(char[] bytes, int step) {
		int len = bytes.length;
		int total = len / step;
		int size = total >> 1;
		int start = 0;
		for (int i = 0; i < size; ++i) {
			char temp = bytes[start];
			bytes[start] = bytes[(start + step)];
			bytes[(start + step)] = temp;
			start += step << 1;
		}
		return bytes;
	}

	/**
	 * For non-empty s, the sum of its char codes, reset to a fixed value whenever it passes a
	 * bound; e.g. "12" gives 49 + 50 = 99. null, empty input or any failure gives 0.
	 */
	private static int digestKey(String s) {
		int digest = 0;
		try {
			if ((s != null) && (TextUtils.isEmpty(s))) {
				boolean isDigit = true;
				char[] chars = s.toCharArray();
				int length = chars.length;
				for (int i = 0; i < length; ++i) {
					char c = s.charAt(i);
					if ((c < '0') || (c > '9')) {
						isDigit = false;
						break;
					}
				}
				if (isDigit) {
					return Integer.parseInt(s);
				}
			}
			char[] cs = s.toCharArray();
			for (int i = 0, length = cs.length; i < length; i++) {
				digest += cs[i];
				if (digest > 99999999) {
					digest = 24999999;
				}
			}
			return digest;
		} catch (Exception e) {
			return digest;
		}
	}

	private static byte[] decryptBytes(byte[] bytes, String imei, String code) {
		byte[] oData = null;
		try {
			int digest = checksum(imei + code);
			int offset = (digest + digestKey(code)) % code.length();
			if (offset <= 1) {
				offset = 2;
			}
			int len = bytes.length;
			// Undoes encryptBytes' three permutations in reverse order with the same steps, since
			// len is that same doubled length.
			byte[] bs = reverseBytes(bytes, (byte) (digest % (len % 5 + 1) + 1));
			bs = swapByteBlocks(bs, digestKey(code) % 5 + 1);
			bs = reverseBytes(bs, (byte) ((digest + offset) % (len % 10 + 1) + 1));
			byte[] buffer = new byte[len >> 1];
			int index = 0;
			for (int i = 0; i + 1 < len; i += 2) {
				if (i % 2 == 1)
					bs[i] = ((byte) (bs[i] ^ (digest & 0xFF)));
				else {
					bs[(i + 1)] = ((byte) (bs[(i + 1)] ^ (digest & 0xFF)));
				}
				// Subtraction binds before & 0xFF. For the pair 30, 44 with digest 50: 44 ^ 50 =
				// 30, and 30 + 30 - 50 gives back 10.
				buffer[index] = ((byte) (bs[i] + bs[(i + 1)] - digest & 0xFF));
				index++;
			}
			oData = swapByteBlocks(buffer, offset);
		} catch (NumberFormatException e) {
			oData = null;
		} catch (Exception e) {
			return null;
		}
		return oData;
	}
}
