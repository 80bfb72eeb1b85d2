package com.telmerex.lib.log;

import com.telmerex.lib.LibConfig;

import java.math.BigInteger;
import java.nio.charset.Charset;

public final class ByteUtils {
    private static final String TAG = LibConfig.logTagPrefix + "Bytes";

    /**
     * BigInteger drops leading zero bytes; %32s pads them back for 16-byte input. Longer input
     * gives more than 32 digits.
     */
    public static String toHex(byte[] data) {
        return String.format("%32s", new BigInteger(1, data).toString(16)).replace(' ', '0');
    }

    /**
     * Decodes the first length bytes. A length past the array end throws, and malformed sequences
     * are replaced, not rejected.
     */
    public static String decodeUtf8(byte[] encoded, int length) {
        if (length == 0) {
            return "";
        }
        final Charset charset = Charset.forName("UTF-8");
        return new String(encoded, 0, length, charset);
    }
}
