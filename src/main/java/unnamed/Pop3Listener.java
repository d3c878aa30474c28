package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for POP3 connections and spawns a thread for every connection.
 */

public class Pop3Listener implements Runnable {

    private static int port = 110;
    private MessageStore gateway;
    private String user;
    private String password;
    private static int maxConnections = 0;

    private ServerSocket serverSocket;
    Thread thread;

    /**
     * Creates a new POP3Listener.
     *
     * @param port - the TCP port to create the ServerSocket on
     * @throws IOException when the ServerSocket can not be created
     */
    public Pop3Listener(MessageStore gateway,
            int port, String login, String password) throws IOException {

        this.gateway = gateway;

        // save the port property
        Pop3Listener.port = port;

        // create the ServerSocket
        this.serverSocket = new ServerSocket(port);

        // thread that will listen for connections
        this.thread = new Thread(this);

        this.user = login;
        this.password = password;
    }

    public void start() {
        this.thread.start();
    }

    /** Writes a line to standard output. */
    public void log(String text) {
        System.out.println("POP3: " + text);
    }

    /** When a connection is accepted by the ServerSocket a new POP3Handler
     * thread is created to manage the connection.
     */
    public void run() {
        int connectionCount = 0;
        while (connectionCount++ < maxConnections
                || maxConnections == 0) {
            try {
                // accept incoming connections, create and start handler thread
                Socket incomingConnection = this.serverSocket.accept();
                log("-- Conexión entrante.");

                Pop3Handler pop3Handler = new Pop3Handler(incomingConnection, gateway, user, password);
                Thread pop3Thread = new Thread(pop3Handler);

                pop3Thread.start();
            } catch (IOException ioe) {
                log("IOException on socket listen: " + ioe);
                ioe.printStackTrace();
            }
        }
    }
}
