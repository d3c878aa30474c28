package unnamed;

import java.nio.charset.StandardCharsets;

/** Texto en modo UTF8 del módulo GSM: un char por cada byte UTF-8, como lo envía y lee GsmModem. */
public class Utf8Codec {

    /** Devuelve los bytes UTF-8 del texto, un char por byte. */
    public static String encode(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    /** Recibe una línea leída byte a byte (un char por byte) y devuelve el texto. */
    public static String decode(String line) {
        return new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
