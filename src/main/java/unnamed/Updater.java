/*
 * Carries out a self-update from a server described by an UpdateSource. It fetches and parses the
 * version file, compares the result with the running version, downloads the archive to a local
 * file, unpacks the gzip-compressed TAR into the working directory, and finally relaunches the jar
 * and ends this process. The steps are meant to run in that order, each using the UpdateInfo or
 * the file produced by the one before. Progress text goes to an optional label.
 */
package unnamed;

import com.ice.tar.TarArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.swing.JLabel;

import lombok.SneakyThrows;

public class Updater {

    UpdateSource source;

    public Updater(UpdateSource source) {
        this.source = source;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the download or parsing propagate without
     * a throws clause.
     */
    @SneakyThrows
    public UpdateInfo fetchVersionInfo() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            ResourceDownloader.copyResource(source.getBaseUrl() + "-version.txt", buffer, null);
            // Splitting on '.' and on line breaks makes the first two tokens the major and minor
            // numbers, e.g. "1.4\nupdate.tar.gz" gives "1" and "4".
            StringTokenizer st = new StringTokenizer(buffer.toString(), ".\r\n\f");
            String major = st.nextToken();
            String minor = st.nextToken();
            // validate
            if (major == null) {
                throw new Exception("Error versión-1");
            }
            if (minor == null) {
                throw new Exception("Error versión-2");
            }
            // armar objeto de info
            UpdateInfo info = new UpdateInfo();
            info.versionNumbers = new int[2];
            info.versionNumbers[0] = Integer.valueOf(major);
            info.versionNumbers[1] = Integer.valueOf(minor);
            // obtener datos
            st = new StringTokenizer(buffer.toString(), "\n\r\f");            
            info.versionName = st.nextToken();
            info.fileName = st.nextToken();
            return info;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public boolean isUpdateAvailable(UpdateInfo info) {
        // True only when the server's encoded version is strictly greater; an equal version does
        // not count as an update.
        if (source.getCurrentVersion() < source.encodeVersion(info.versionNumbers[0], info.versionNumbers[1])) {
            return true;
        }
        return false;
    }

    public void downloadTo(UpdateInfo info, String destinationFile,
            JLabel labelProgress) throws IOException {
        FileOutputStream fileOut = new FileOutputStream(destinationFile);
        ResourceDownloader.copyResource(info.fileName, fileOut, labelProgress);
    }

    public boolean restartApplication() {
        String javaBinary = System.getProperty("java.home") + "/bin/java";
        File jarFile;
        try {
            // Finds the file that the source class was loaded from, which is expected to be the
            // running jar.
            jarFile = new File(source.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            // si no pudo averiguar el nombre del jar
            return false;
        }
        // When running from a class directory rather than a jar, no restart is attempted.
        if (!jarFile.getName().endsWith(".jar")) {
            return false;
        }
        System.out.println("JAR: " + jarFile.getPath());
        // exec de sistema
        String[] command = new String[3];
        command[0] = javaBinary;
        command[1] = "-jar";
        command[2] = jarFile.getPath();
        try {
            // Starts a new JVM running the same jar, using the java binary of the current runtime.
            Process proc = Runtime.getRuntime().exec(command);
            // TODO: revisar si no hay un método menos bruto que System.exit()
            try {
                // exitValue throws while the child is still running; an immediate exit value means
                // the new copy has already stopped, so this process keeps running and returns
                // false.
                int result = proc.exitValue();
                System.out.println("Exit value: " + result);
                return false;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // la nueva copia abre el puerto serie que esta tiene abierto
        RxtxSerialPort.releaseOpenPort();
        // The serial port is released first so that the new copy can open it; exit then ends this
        // process, and the return after it is never reached.
        System.exit(0);
        return true;
    }

    @SneakyThrows
    public void extractArchive(String fileName, JLabel labelProgress) {
        try (FileInputStream inStream = new FileInputStream(fileName);
                GZIPInputStream gzInput = new GZIPInputStream(inStream)) {
            // The GZIP stream is unpacked as it is read and fed straight into the TAR reader, with
            // no temporary uncompressed file.
            TarArchive tarArch = new TarArchive(gzInput);
            TarProgressLabelListener listener
                    = new TarProgressLabelListener(this, labelProgress);
            tarArch.setTarProgressDisplay(listener);
            // Files are extracted into the canonical path of the current working directory, so
            // relative paths in the archive land there.
            File updateDir = new File(".");
            File currentDirFile = new File(updateDir.getCanonicalPath());
            tarArch.extractContents(currentDirFile);

            // An error on closing is ignored; the try-with-resources still closes both input
            // streams.
            try {
                tarArch.closeArchive();
            } catch (Exception ex) {
            }
        }
    }
}
