package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Evita que se ejecuten dos copias del programa: la primera toma un bloqueo de archivo que
 * conserva mientras vive el proceso y que el sistema libera cuando termina.
 */
public class SingleInstanceGuard {

    private static FileLock lock;

    public static synchronized boolean isFirstInstance() {
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "ServidorSmsNexo.lock");
            FileLock taken = new RandomAccessFile(file, "rw").getChannel().tryLock();
            if (taken == null) {
                return false;
            }
            lock = taken;
            return true;
        } catch (Exception e) {
            // OverlappingFileLockException: esta misma copia ya lo tiene
            return false;
        }
    }
}
