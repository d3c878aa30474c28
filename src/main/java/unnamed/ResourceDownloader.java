/*
 * Copies a URL resource byte by byte into a stream supplied by the caller. It prints the
 * resource's type, size and modification time to standard output, and reports progress through a
 * DownloadProgress tied to the given label.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.JLabel;

class ResourceDownloader {

    public static void copyResource(String resURL, OutputStream dest, JLabel progressLbl)
            throws IOException {

        DownloadProgress dp = new DownloadProgress(progressLbl);
        dp.setStatus("Conectando...");
        URL resource = new URL(resURL);
        URLConnection con = resource.openConnection();
        // The try block closes both the destination and the HTTP stream when it ends, including on
        // failure, so the caller gives up ownership of dest.
        try (dest; InputStream httpStream = resource.openStream()) {
            int r;
            System.out.print("Copying resource (type: " + con.getContentType());
            Date httpDate = new Date(con.getLastModified());
            dp.totalBytes = con.getContentLength();
            System.out.println("Tamaño: " + con.getContentLength());
            System.out.println(", modified on: " + httpDate.toLocaleString() + ")...");
            System.out.flush();
            while ((r = httpStream.read()) != -1) {
                dest.write(r);
                //Actualiza el progreso.
                ++dp.doneBytes;
                // Progress is refreshed once every 4096 bytes, so a 10000-byte resource triggers
                // updates only at 4096 and 8192.
                if ((dp.doneBytes % 4096) == 0) {
                    dp.updatePercent();
                }//end if
            }//end while
        }
    }//end copyResource

}//end ResourceDownloader
