package unnamed;

/** Static class to translate unicode text to hexadecimal form.
 * Any character in UCS code is supported because they are all coded on 4
 * digits.
 */
public class HexCodec {

    /** Returns the given unicode string in hex form (4 digits per UCS char). */
    public static String toHex(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            String sub = Integer.toHexString(text.charAt(i));
            // hacer que sea de 4 dígitos
            if (sub.length() < 4) {
                int extraZeros = 4 - sub.length();
                for (int j = 0; j < extraZeros; j++) {
                    sub = "0" + sub;
                }
            }
            // concatenar
            result += sub.toUpperCase();
        }
        return result;
    }

    static int hexDigitValue(char hexDigit) {
        if (hexDigit >= '0' && hexDigit <= '9') {
            return hexDigit - '0';
        } else if (hexDigit >= 'A' && hexDigit <= 'F') {
            return 10 + (hexDigit - 'A');
        } else {
            return 0;
        }
    }

    /** Translates hex form back to unicode string. */
    public static String fromHex(String hexUnicode) {
        String result = "";
        int startPos = 0;
        while (hexUnicode.length() - startPos >= 4) {
            int v0 = hexDigitValue(hexUnicode.charAt(startPos));
            int v1 = hexDigitValue(hexUnicode.charAt(startPos + 1));
            int v2 = hexDigitValue(hexUnicode.charAt(startPos + 2));
            int v3 = hexDigitValue(hexUnicode.charAt(startPos + 3));
            int unicodeValue
                    = v0 * 4096 + v1 * 256 + v2 * 16 + v3;
            result += (char) unicodeValue;
            // avanzar al siguiente carácter
            startPos += 4;
        }
        return result;
    }
}
