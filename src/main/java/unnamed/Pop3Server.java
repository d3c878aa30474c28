package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Each accepted connection is served by an SmtpSession on its own thread.
 */
public class Pop3Server implements Runnable {
	/**
	 * port is static, so each new instance overwrites it for all instances.
	 */
	private static int port = 25;
	private MessageSink service;
	private static int maxConnections = 0;
	private ServerSocket serverSocket;
	private String mailDomain = "sms@nexo";
	Thread thread;
	public Pop3Server(MessageSink service, int port, String mailDomain) throws IOException {
		this.service = service;
		this.mailDomain=mailDomain;
		Pop3Server.port = port;
		// Binds here, so a port already in use fails in the constructor, before start3.
		serverSocket = new ServerSocket(Pop3Server.port);
		thread = new Thread(this);
	}
	
	public void start3(){
		thread.start();
	}

	public void run() {
		int i = 0;
		// With maxConnections 0 it accepts forever. With n it stops after n attempts, failed
		// accepts included.
		while (i++ < maxConnections || maxConnections == 0) {
			try {
				Socket socket = serverSocket.accept();
				AppLog.log("-- Conexión entrante.");
				SmtpSession session = new SmtpSession(socket, service, mailDomain);
				new Thread(session).start();
			} catch (IOException ioe) {
				AppLog.log("IOException on socket listen: " + ioe);
				ioe.printStackTrace();
			}
		}
	}
}
