/*
 * Tests PreferencesDialog without a user. Each test starts with no prefs.conf, so loadSettings
 * writes the defaults. A ModemStandIn supplies a port for the dialog to list, and a DialogAnswerer
 * confirms and records every message dialog. Text fields are filled through reflection and save is
 * called directly. Results are read back from the recorded messages and from prefs.conf.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreferencesDialogTest {

    ModemStandIn modem;
    DialogAnswerer answerer;
    PreferencesDialog dialog;

    @Before
    public void open() throws Exception {
        // Clearing both the file and the in-memory settings makes loadSettings start from the
        // defaults.
        new File("prefs.conf").delete();
        Settings.settings.clear();
        Settings.loadSettings();
        // el puerto del stand-in es el que lista el diálogo
        modem = new ModemStandIn();
        answerer = new DialogAnswerer();
        dialog = new PreferencesDialog(null, true);
    }

    @After
    public void close() throws Exception {
        // The answerer's timer is stopped first, then the dialog is disposed, then the modem
        // process is ended.
        answerer.close();
        dialog.dispose();
        modem.close();
    }

    void type(String field, String text) throws Exception {
        // The field names must match the private fields of PreferencesDialog. If one is renamed,
        // these tests fail with NoSuchFieldException.
        Field f = PreferencesDialog.class.getDeclaredField(field);
        f.setAccessible(true);
        ((JTextField) f.get(dialog)).setText(text);
    }

    @Test
    public void badPortsAreRefusedAndNothingIsSaved() throws Exception {
        // These are the bytes written by loadSettings in open. They must be unchanged after all
        // three refused saves.
        byte[] before = Files.readAllBytes(Paths.get("prefs.conf"));
        // Each of the three saves has exactly one bad value: a port that is not a number, an SMTP
        // port above 65535, and then both ports set to 2110. Each save shows its own message and
        // writes nothing.
        type("pop3PortField", "abc");
        dialog.save(null);
        type("pop3PortField", "2110");
        type("smtpPortField", "65536");
        dialog.save(null);
        type("smtpPortField", "2110");
        dialog.save(null);

        assertEquals(Arrays.asList("Puerto POP3 no válido.", "Puerto SMTP no válido.",
                "Los puertos SMTP y POP3 deben ser diferentes."), answerer.messages);
        assertArrayEquals(before, Files.readAllBytes(Paths.get("prefs.conf")));
    }

    @Test
    public void goodValuesAreSaved() throws Exception {
        type("pop3PortField", "2110");
        type("smtpPortField", "2525");
        type("pop3PasswordField", "secreta");
        dialog.save(null);

        Properties saved = SettingsTest.file();
        assertEquals("2110", saved.getProperty("popPort"));
        assertEquals("2525", saved.getProperty("smtpPort"));
        // The port list's choice is the ModemStandIn port, which is the one the dialog lists.
        assertEquals(ModemStandIn.PORT, saved.getProperty("comPort"));
        // popPass is stored in ciphered form, yet Settings returns the plain text.
        assertNotEquals("secreta", saved.getProperty("popPass"));
        assertEquals("secreta", Settings.getPopPass());
        // fuera del jar no puede reiniciarse
        assertEquals(Arrays.asList("<html>Las preferencias se han guardado correctamente<br>"
                + "<b>Para que los cambios tengan efecto la aplicación se reiniciará automáticamente.</b></html>",
                "No se pudo reiniciar la aplicación. Deberá hacerlo manualmente."), answerer.messages);
    }

    @Test
    public void thePortTheProgramHoldsStaysSelected() throws Exception {
        // The first dialog is replaced because the port must already be held open before the
        // dialog lists ports.
        dialog.dispose();
        // como Main: el puerto configurado queda abierto por el programa
        Settings.setComPort(ModemStandIn.PORT);
        RxtxSerialPort port = new RxtxSerialPort(Settings.getComPort());
        new GsmModem(port, Encoding.ASCII, Settings.getGsmLicense());
        try {
            dialog = new PreferencesDialog(null, true);
            // Saving keeps the configured port even though the program is holding it open at the
            // time.
            dialog.save(null);
            assertEquals(ModemStandIn.PORT, SettingsTest.file().getProperty("comPort"));
        } finally {
            port.port.close();
        }
    }
}
