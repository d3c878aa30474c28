/*
 * Checks GsmModem's text handling and PhoneNumbers' address rules without a serial port. The modem
 * helper builds a GsmModem over a Channel that does nothing on open or timeout changes. Its input
 * returns canned replies after the first empty read, and whatever is written to its output is
 * thrown away.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Las reglas de texto en que se apoyan los envíos y las recepciones. */
public class RulesTest {

    static GsmModem modem(Encoding encoding) throws Exception {
        // With no replies, the modem suits tests that only call text helpers.
        return modem(encoding, "");
    }

    /** Un módulo que da estas respuestas después del primer vaciado de la entrada. */
    static GsmModem modem(Encoding encoding, String replies) throws Exception {
        InputStream input = new ByteArrayInputStream(replies.getBytes(StandardCharsets.ISO_8859_1)) {
            boolean flushed;

            @Override
            public synchronized int read() {
                // Returning -1 once lets the first read of the input find it empty, which leaves
                // the canned replies for the command that comes next.
                if (!flushed) {
                    flushed = true;
                    return -1;
                }
                return super.read();
            }
        };
        // Each getOutputStream call returns a new buffer that nothing reads, and the licence is
        // empty.
        return new GsmModem(new Channel() {
            public InputStream getInputStream() {
                return input;
            }
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }
            public void setReceiveTimeout(int timeout) {
            }
            public void open() {
            }
        }, encoding, "");
    }

    @Test
    public void theModemTextKeepsTheMessageInsideItsEnd() throws Exception {
        // ^Z y ESC terminarían o cancelarían el mensaje; ASCII quita acentos y lo que no es ASCII
        assertEquals("Nandu\r  x ", modem(Encoding.ASCII).toModemText("Ñandú\n\u001A\u001Bx€"));
        assertEquals("Ñandú\r  x€", modem(Encoding.UTF8).toModemText("Ñandú\n\u001A\u001Bx€"));
    }

    @Test
    public void aSignalTheModemCannotDetectIsZero() throws Exception {
        // AT+CSQ da 99 cuando no detecta la señal
        assertEquals(0.0, modem(Encoding.ASCII, "+CSQ: 99,99\r\nOK\r\n").getSignalStrength(), 0.0);
    }

    @Test
    public void theModemDateIsTurnedToDayMonthYear() throws Exception {
        GsmModem gsm = modem(Encoding.ASCII);
        // The date part 24/05/17 is reordered to 17/05/24, with the time and zone kept. A string
        // without a comma comes back unchanged.
        assertEquals("17/05/24,10:20:30+04", gsm.fixDateFormat("24/05/17,10:20:30+04"));
        assertEquals("24/05/17", gsm.fixDateFormat("24/05/17"));
    }

    @Test
    public void onlyNumbersAtSmsAreSmsAddresses() {
        // The number between < and @sms keeps +, -, * and #, and a bare 1729@sms also matches. A
        // missing closing >, a space, or anything after sms stops a match. digitsOnly keeps only
        // the plus and the digits.
        assertEquals("+54-911*#", PhoneNumbers.extractSmsNumber("Ana <+54-911*#@sms>"));
        assertEquals("1729", PhoneNumbers.extractSmsNumber("1729@sms"));
        assertNull(PhoneNumbers.extractSmsNumber("<1729@sms"));
        assertFalse(PhoneNumbers.isSmsAddress("<17 29@sms>"));
        assertFalse(PhoneNumbers.isSmsAddress("<1729@smsx>"));
        assertEquals("+54911", PhoneNumbers.digitsOnly("Ana <+54-911*#@sms>"));
    }
}
