/*
 * Checks how Settings reads and writes prefs.conf. Before each test, the file is deleted and
 * Settings.settings is cleared, so loadSettings starts from the defaults. file reads the stored
 * properties directly to see exactly what was written, including the ciphered password.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest {

    @Before
    public void withoutPrefs() {
        new File("prefs.conf").delete();
        Settings.settings.clear();
    }

    static Properties file() throws Exception {
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("prefs.conf")) {
            saved.load(in);
        }
        return saved;
    }

    @Test
    public void withoutPrefsTheDefaultsAreWrittenWithTheHiddenPassword() throws Exception {
        // The first load returns false because no file existed, and writes the defaults. After
        // clearing memory, a second load finds that file, returns true, and reads the values back.
        assertFalse(Settings.loadSettings());
        assertEquals("25", file().getProperty("smtpPort"));
        assertNotEquals("1234", file().getProperty("popPass"));

        Settings.settings.clear();
        assertTrue(Settings.loadSettings());
        assertEquals("1234", Settings.getPopPass());
        assertEquals(110, Settings.getPopPort());
        assertEquals("COM1", Settings.getComPort());
        assertEquals(Encoding.ASCII, Settings.getGsmEncoding());
    }

    @Test
    public void aSavedValueSurvivesAReload() throws Exception {
        Settings.loadSettings();
        // A password containing ñ and € checks the UTF-8 round trip through the cipher and the
        // file.
        Settings.setPopPass("clave ñ €");
        Settings.setGsmEncoding(Encoding.UTF8);
        Settings.saveSettings();

        Settings.settings.clear();
        Settings.loadSettings();
        assertEquals("clave ñ €", Settings.getPopPass());
        assertEquals(Encoding.UTF8, Settings.getGsmEncoding());
        assertFalse(file().getProperty("popPass").contains("clave"));
    }
}
