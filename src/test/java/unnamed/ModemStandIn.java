package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Arranca stubs/modem/GsmModemStandIn en el pseudo-terminal del puerto de las pruebas. */
class ModemStandIn implements AutoCloseable {

    static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts");

    final File folder;
    final Process socat;

    ModemStandIn() throws Exception {
        folder = Files.createTempDirectory("modem").toFile();
        // el bloqueo que RXTX deja si una corrida anterior terminó sin cerrar el puerto
        new File("/var/lock/LCK.." + new File(PORT).getName()).delete();
        String stub = new File(System.getProperty("basedir"), "stubs/modem/GsmModemStandIn.java").getPath();
        socat = new ProcessBuilder("socat", "PTY,link=" + PORT + ",raw,echo=0",
                "EXEC:java " + stub + " " + folder)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // el stand-in crea sus carpetas al arrancar
        for (int i = 0; i < 300 && !(new File(PORT).exists() && new File(folder, "enviados").isDirectory()); i++) {
            Thread.sleep(50);
        }
        // su primera respuesta tarda más que el vaciado de 1 ms de GsmModem: un AT antes, como un
        // módulo que ya está encendido
        try (FileOutputStream out = new FileOutputStream(PORT); FileInputStream in = new FileInputStream(PORT)) {
            out.write("AT\r".getBytes(StandardCharsets.ISO_8859_1));
            while (in.read() != 'K') {
            }
        }
    }

    /** Deja un SMS recibido en el módulo. */
    void deliver(String sender, String text) throws Exception {
        File tmp = new File(folder, "nuevo.tmp");
        Files.write(tmp.toPath(), (sender + "\n" + text).getBytes(StandardCharsets.UTF_8));
        tmp.renameTo(new File(folder, "recibidos/" + System.nanoTime() + ".txt"));
    }

    /** Los SMS que el módulo envió, cada uno "número\ntexto", en orden. */
    List<String> sent() throws Exception {
        File[] files = new File(folder, "enviados").listFiles((dir, name) -> name.endsWith(".txt"));
        Arrays.sort(files, (a, b) -> Integer.valueOf(a.getName().replace(".txt", ""))
                .compareTo(Integer.valueOf(b.getName().replace(".txt", ""))));
        List<String> result = new ArrayList<>();
        for (File file : files) {
            result.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return result;
    }

    int unreadOnModem() {
        return new File(folder, "recibidos").list().length;
    }

    @Override
    public void close() throws Exception {
        socat.destroy();
        socat.waitFor();
    }
}
