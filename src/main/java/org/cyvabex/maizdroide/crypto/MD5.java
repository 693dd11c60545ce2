package org.cyvabex.maizdroide.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Returns the digest as 32 lowercase hex digits, or null when the platform has no MD5
     * provider.
     */
    public static String hash(String data){

        MessageDigest md5Digest = null;

        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e){
            return null;
        }

        if (md5Digest != null) {
            // All of the text's UTF-8 bytes, which outnumber its characters beyond ASCII.
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            md5Digest.update(bytes, 0, bytes.length);
        }

        if (md5Digest != null) {
            // Signum 1 keeps the value non-negative, so toString(16) gives plain hex but drops
            // leading zero digits, which the padding below restores.
            BigInteger i = new BigInteger(1, md5Digest.digest());
            String strRawHex = i.toString(16);

            if (strRawHex.length() < 32) {
                // Left-pad with zeros up to the 32 hex digits of an MD5 digest
                strRawHex = String.format("%32s", strRawHex).replace(' ', '0');
            }

            return strRawHex;
        }

        return null;
    }
}
