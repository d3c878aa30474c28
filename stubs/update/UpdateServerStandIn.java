// Stand-in del servidor de actualizaciones del fabricante (no se puede tener aquí): no es parte
// del programa. Sirve por HTTP, en el puerto 80 de 127.0.0.1, el árbol de archivos estático de la
// carpeta dada (por omisión stubs/update/www), que tiene la forma que lee Updater:
//   java stubs/update/UpdateServerStandIn.java [carpeta]
// El nombre www.vendor.example llega aquí con -Djdk.net.hosts.file=stubs/hosts.

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServerStandIn {

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "stubs/update/www").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Servidor de actualizaciones en http://127.0.0.1:80/ con " + root);
    }
}
