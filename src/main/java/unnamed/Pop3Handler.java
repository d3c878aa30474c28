/*
 * Serves one POP3 client over the socket from the given MessageStore. Until a USER line arrives,
 * each line gets an error reply. USER and then PASS must match the expected values, or an error is
 * sent and the session ends. After login, STAT takes a snapshot of every message signature, and
 * UIDL, LIST, RETR and DELE use that snapshot with 1-based numbers. QUIT or a number beyond the
 * snapshot ends the loop and closes the socket.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class Pop3Handler implements Runnable{
	private Socket socket;
	private String line;
	private String command;
	private DataInputStream input;
	private PrintStream output;
	private MessageStore store;
	private String expectedUser;
	private String expectedPass;
	Pop3Handler(Socket s, MessageStore m, String user, String pass) {
		socket = s;
		store=m;
		expectedUser=user;
		expectedPass=pass;
	}
	
	void sendGreeting() {
		output.println("+OK POP3 server ready <nexo.sms>");
	}
	
	void sendOk(){
		output.println("+OK");
	}
	void sendError(String message){
		output.println("-ERR: " + message);
	}
	
	/**
	 * Returns the current line minus the given prefix, so "USER x" with prefix "USER " gives "x";
	 * a mismatch throws IOException, which ends the session.
	 */
	String expect(String s) throws IOException{
		if (!line.startsWith(s))
			throw new IOException("Error waiting for " + s + " GOT: " + line);
		return line.substring(s.length());
	}
	
	public void log(String s){
		System.out.println("POP3: " + s);
	}
	public void run() {
		command="";
		
		try {
			
			input=new DataInputStream(socket.getInputStream());
			// POP3 termina cada línea con CRLF, sea cual sea el separador de la plataforma
			output=new PrintStream(socket.getOutputStream()){
				@Override
				public void println(String s){
					print(s + "\r\n");
				}
			};
			
			sendGreeting();
			for(;;){
				line=input.readLine();
				if(line.startsWith("USER ")){
					//client authentication
					log("AUTH");
					String user=expect("USER ");
					if(!user.equals(expectedUser)){
						sendError("Usuario incorrecto");
						throw(new Exception("Error usuario"));
					}
					sendOk();
					line=input.readLine();
					String pass=expect("PASS ");
					if(!pass.equals(expectedPass)){
						sendError("Clave incorrecta");
						throw(new Exception("Error pass"));
					}
					
					sendOk();
					int numMessages = 0;
					String[] messages = null;
					// Each line is checked against every command prefix in turn, and every line
					// that does not break out is also logged as "proc:".
					for(;;){
						line=input.readLine();
						if (line.startsWith("STAT")) {
							numMessages = store.size();
							messages=new String[numMessages];
							// Numbers stay tied to this snapshot until the next STAT, even while
							// the store changes.
							for(int i=0; i<numMessages; i++){
								messages[i]=store.getMessage(i).getSignature();
							}
							output.println("+OK " + numMessages + " " + 100);
						}
						if (line.startsWith("UIDL")) {
							output.println("+OK " + numMessages);
							for (int j = 0; j < numMessages; j++) {
								output.println("" + (j + 1) + " " + messages[j]);
							}

							output.println(".");
						}
						if (line.startsWith("LIST")) {
							output.println("+OK " + numMessages + " " + 100);
							for (int j = 0; j < numMessages; j++) {
								SmsMessage msg = store.findMessage(messages[j]);
								// Snapshot entries whose signature is no longer in the store are
								// left out of the listing.
								if (msg != null)
									output.println("" + (j + 1) + " " + msg.getBody().length());
							}

							output.println(".");
						}
						if (line.startsWith("RETR")) {
							String sMsgNumber = line.substring("RETR ".length(),
									line.length());
							// "RETR 2" parses to 2 and reads snapshot entry index 1.
							int msgnumber = Integer.valueOf(sMsgNumber);
							log("Retr " + msgnumber);
							if (msgnumber > messages.length) {
								sendError("Error hash");
								break;
							}
							SmsMessage msg = store.findMessage(messages[msgnumber - 1]);
							if (msg == null) {
								sendError("Error hash null");
								break;
							}
							output.println("+OK " + msg.getBody().length() + " octets");
							output.println("Date: " + msg.getDate());
							output.println("From: " + msg.getFrom() + "@sms");
							output.println("To: " + msg.getTo() + "@sms");
							output.println("Subject: SMS");
							output.println("");
							output.println(msg.getBody());
							output.println(" ");
							output.println(".");
						}
						if (line.startsWith("DELE")) {
							String sMsgNumber = line.substring("DELE ".length(),
									line.length());
							int msgnumber = Integer.valueOf(sMsgNumber);
							log("Delete  " + msgnumber);
							if (msgnumber > messages.length) {
								sendError("Error Dele hash");
								break;
							}
							// The message is removed from the store at once, but its snapshot slot
							// stays, so later message numbers do not shift.
							store.removeMessage(messages[msgnumber - 1]);
							sendOk();
						}
						if (line.startsWith("QUIT")) {
							sendOk();
							break;
						}
						log("proc: " + line);
					}
					socket.close();
					return;
				}
				else sendError("Esperando usuario");
			}
			
		} catch (Exception ee) {
			// Any exception, failed credentials included, ends up here, and the socket is closed
			// with close errors ignored.
			ee.printStackTrace();
			try {
				socket.close();
			} catch (Exception e3) {
			}
		}
	}
}
