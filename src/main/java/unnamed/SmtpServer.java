package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Each accepted connection is served by an SmtpSession on its own thread.
 */
public class SmtpServer implements Runnable {
	/**
	 * port is static, so each new instance overwrites it for all instances.
	 */
	private static int port = 25;
	private MessageSink service;
	private static int maxConnections = 0;
	private ServerSocket serverSocket;
	private String userAddress = "sms@nexo";
	Thread thread;
	public SmtpServer(MessageSink service, int port, String userAddress) throws IOException {
		this.service = service;
		this.userAddress=userAddress;
		SmtpServer.port = port;
		// Binds here, so a port already in use fails in the constructor, before start.
		serverSocket = new ServerSocket(SmtpServer.port);
		thread = new Thread(this);
	}
	
	public void start(){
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
				SmtpSession session = new SmtpSession(socket, service, userAddress);
				new Thread(session).start();
			} catch (IOException ioe) {
				AppLog.log("IOException on socket listen: " + ioe);
				ioe.printStackTrace();
			}
		}
	}
}
