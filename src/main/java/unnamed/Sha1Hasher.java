/*
 * Computes the SHA-1 digest of a string and renders it as lowercase hexadecimal, 40 characters for
 * the 20-byte digest.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {

    private static String toHex(byte[] bytes) {
        StringBuffer retval = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            // The high nibble comes first and the low nibble on the second pass. The mask strips
            // sign extension, so byte 0xA3 gives 'a' and then '3'.
            int j = (bytes[i] >>> 4) & 0x0f;

            for (int n = 0; n <= 1; n++) {

                if ((0 <= j) && (j <= 9)) {
                    retval.append((char) ('0' + j));
                } else {
                    retval.append((char) ('a' + (j - 10)));
                }//END IF
                j = bytes[i] & 0x0f;
            }//END FOR
        }//END FOR
        return retval.toString();
    }//END toHex

    public static String sha1Hex(String str)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // Hashes the ISO-8859-1 bytes of the string, counting str.length() of them.
        md.update(str.getBytes("iso-8859-1"), 0, str.length());
        return toHex(md.digest());
    }//END sha1Hex
}//END Sha1Hasher
