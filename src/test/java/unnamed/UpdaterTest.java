package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Updater sobre el stand-in del servidor de actualizaciones (stubs/update). */
public class UpdaterTest {

    Process server;

    void startServer(File root) throws Exception {
        File stub = new File(System.getProperty("basedir"), "stubs/update/UpdateServerStandIn.java");
        server = new ProcessBuilder("java", stub.getPath(), root.getPath())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Polls the port up to 300 times, 50 ms apart, for about 15 seconds; if the server never
        // answers, the loop just ends and the Updater calls fail instead.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for the exit frees port 80 before the next test starts its own server; calling
        // this again after a test has already stopped the server does no harm.
        server.waitFor();
    }

    @Test
    public void theNewVersionIsFoundDownloadedAndUnpacked() throws Exception {
        startServer(new File(System.getProperty("basedir"), "stubs/update/www"));
        // Removes any leftover copy so the check below proves that this run's extraction wrote the
        // file.
        new File("LEEME-1.18.txt").delete();
        Updater updater = new Updater(new ServerInfo());

        UpdateInfo info = updater.fetchVersionInfo();
        assertEquals("1.18", info.versionName);
        assertTrue(updater.isUpdateAvailable(info));
        updater.downloadTo(info, "upg.tar.gz", null);
        updater.extractArchive("upg.tar.gz", null);

        assertTrue(new String(Files.readAllBytes(new File("LEEME-1.18.txt").toPath()), StandardCharsets.UTF_8)
                .startsWith("Servidor SMS Nexo v1.18"));
    }

    @Test
    public void theSameVersionIsNoUpdateAndAStoppedServerFails() throws Exception {
        File root = Files.createTempDirectory("upg").toFile();
        File version = new File(root, "soporte/svs/upg/svs-version.txt");
        version.getParentFile().mkdirs();
        // The version name comes first and the archive URL second; this test never fetches the
        // URL.
        Files.write(version.toPath(), "1.17\nhttp://www.vendor.example/soporte/svs/upg/svs-1.17.tar.gz\n"
                .getBytes(StandardCharsets.US_ASCII));
        startServer(root);
        Updater updater = new Updater(new ServerInfo());

        assertFalse(updater.isUpdateAvailable(updater.fetchVersionInfo()));
        stopServer();
        try {
            updater.fetchVersionInfo();
            // fail() throws AssertionError, which is an Error and not an Exception, so the catch
            // below does not swallow it.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }
}
