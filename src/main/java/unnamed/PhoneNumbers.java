package unnamed;

/** Static class to handle most tasks with phone numbers. Used by SMS & Email
 * handling methods. */
public class PhoneNumbers {

    /**
     * Returns the text between "&lt;" and "&gt;", or the whole address when
     * neither is present.
     * 
     * @param address
     * @return NULL if only one of "&lt;" and "&gt;" is present
     */
    public static String extractAddress(String address) {        
        int posLt = address.indexOf("<");
        int posGt = address.indexOf(">");
        if (posLt < 0 && posGt < 0) {
            // no hay menor o mayor, asumir que address es el número
            return address;
        }
        if (posLt < 0) {
            // hay mayor pero no menor
            return null;
        }
        if (posGt < 0) {
            // hay menor pero no mayor
            return null;
        }
        // hay ambos
        return address.substring(posLt + 1, posGt).trim();
    }
    
    public static String digitsOnly(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= '0' || ch == '+') {
                if (ch <= '9') {
                    result += ch;
                }
            }
        }
        return result;
    }

    /**
     * Returns the phone number part of a "1891@sms" address.
     * 
     * @param address polimorphic: 1729, 1729@sms, John Doe &lt;1729@sms&gt;
     * @return NULL if address is not sms
     */
    public static String extractSmsNumber(String address) {
        String number;
        number = extractAddress(address);
        if (number == null) {
            return null;
        }
        String suffix = "@sms";
        if (!number.endsWith("@sms")) {
            return null;
        }
        number = number.substring(0, number.length() - suffix.length());
        for (int i = 0; i < number.length(); i++) {
            switch (number.charAt(i)) {
                case '+':
                case '*':
                case '#':
                case '-':
                    break;
                default:
                    if (number.charAt(i) < '0') {
                        return null;
                    }
                    if (number.charAt(i) > '9') {
                        return null;
                    }
            }
        }
        return number;
    }

    public static boolean isSmsAddress(String address) {
        return (extractSmsNumber(address) == null) ? false : true;
    }
}
