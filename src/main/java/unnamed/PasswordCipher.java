/*
 * Turns the POP3 password into printable text for prefs.conf and back. encrypt runs AES with a
 * fixed built-in key over the text's UTF-8 bytes and encodes the result as Base64. decrypt undoes
 * both steps in reverse order, so decrypt(encrypt(s)) gives s back.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Cifra la contraseña POP3 que se guarda en prefs.conf, para que el archivo no la tenga en claro. */
public class PasswordCipher {

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "SrvSmsNexoPop3Kc".getBytes(StandardCharsets.US_ASCII), "AES");

    public static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(
                run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)),
                StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is made on each call, so calls share no cipher state. A cipher failure, such as
     * bytes that encrypt did not produce, is rethrown as IllegalStateException; malformed Base64
     * fails earlier, in the decoder.
     */
    private static byte[] run(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
