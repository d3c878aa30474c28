/*
 * Handles one SMTP client connection as a Runnable, in a fixed order: greeting, HELO (EHLO gets
 * 502), optional RSET, MAIL FROM, RCPT TO lines, DATA, body and QUIT. The sender must match the
 * configured user address and each recipient must be an SMS address; any mismatch answers 550 and
 * closes the socket. The field line holds the last client line, which the expect helpers only
 * inspect, so each must follow a readLine. Messages are enqueued, one per recipient, only after
 * QUIT is answered and the socket is closed.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class SmtpSession implements Runnable {

    private Socket socket;
    private String line;
    private String clientName;
    private BufferedReader reader;
    private PrintStream writer;
    private MessageSink queue;
    private String userAddress;

    SmtpSession(Socket socket, MessageSink queue, String userAddress) {
        this.socket = socket;
        this.userAddress = userAddress;
        this.queue = queue;
    }

    void sendGreeting() {
        writer.println("220 nexo.sms");
    }

    void sendOk() {
        writer.println("250 OK");
    }

    void sendNotImplemented() {
        writer.println("502 Not Implemented");
    }

    void sendDataStart() {
        writer.println("354 Start mail input; end with <CRLF>.<CRLF>");
    }

    void sendClosing() {
        writer.println("221 nexo.sms Service closing transmition channel");
    }

    void sendError(String message) {
        writer.println("550 " + message);
    }

    /**
     * Repeats while the client sends EHLO, answering 502 each time so it can retry with HELO. Any
     * other line throws, and a closed stream gives a null line whose NullPointerException run
     * catches.
     */
    void readHelo() throws IOException {

        boolean extended = true;
        while (extended) {
            line = reader.readLine();
            extended = false;
            if (line.startsWith("EHLO")) {
                sendNotImplemented();
                extended = true;
            } else if (!line.startsWith("HELO")) {
                throw new IOException("Error wait HELO");
            }//end if/else
        }//end while            
    }

    /**
     * Checks the current line and returns the text after the prefix, so "MAIL FROM:<a@b>" yields
     * "<a@b>".
     */
    String expectPrefix(String prefix) throws IOException {

        if (!line.startsWith(prefix)) {
            throw new IOException("Error waiting for " + prefix + ": " + line);
        }//end if

        return line.substring(prefix.length());
    }

    String readMailFrom() throws IOException {
        return expectPrefix("MAIL FROM:");
    }

    String readRcptTo() throws IOException {
        return expectPrefix("RCPT TO:");
    }

    String readData() throws IOException {
        return expectPrefix("DATA");
    }

    String readQuit() throws IOException {
        return expectPrefix("QUIT");
    }

    /**
     * Lines "Subject: x", "", "hola", "." yield "hola\n". A lone "." ends reading even while still
     * inside the headers, and an empty line after the body starts is kept as "\n".
     */
    String readMessageBody() throws IOException {

        boolean moreLines = true;
        String body = "";
        boolean startBody = false;
        while (moreLines) {
            line = reader.readLine();

            //The body starts after the first empty line (end of headers).
            if (line.length() == 0 && !startBody) {
                startBody = true;
                continue;
            }//end if

            if (line.equals(".")) {

                break;
            }//end if

            if (!startBody) {
                continue;
            }//end if

            body += line + "\n";
        }//end while

        return body;
    }

    @Override
    public void run() {

        clientName = "";
        try {

            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            writer = new PrintStream(socket.getOutputStream());

            sendGreeting();

            //*** HELO

            /*
             * HELO rfc821-domain
             */

            readHelo();
            sendOk();

            //*** SUBMIT

            /*
             RSET
             */

            //Optional reset
            line = reader.readLine();
            // The line just read is either RSET, which is acknowledged and replaced by the next
            // line, or already the MAIL FROM line that readMailFrom expects.
            if (line.startsWith("RSET")) {
                sendOk();
                line = reader.readLine();
            }//end if

            /* 		 
             * MAIL FROM: address
             */

            String origAddress = readMailFrom();
            // The sender's extracted address must equal the configured user address, otherwise
            // nothing is enqueued.
            if (!PhoneNumbers.extractAddress(origAddress).equals(userAddress)) {

                sendError("Direccion No Valida. Debe ser igual al nombre de usuario configurado en las preferencias.");
                socket.close();
                return;
            }//end if


            sendOk();

            Vector dest = new Vector();
            while (true) {

                line = reader.readLine();

                // The first non-RCPT line ends the loop and stays in line for readData; if that
                // line comes straight after MAIL FROM, the list is empty and nothing gets
                // enqueued.
                if (!line.startsWith("RCPT TO:")) {
                    break;
                }//end if

                String to = readRcptTo();

                if (!PhoneNumbers.isSmsAddress(to)) {

                    sendError("Direccion No Valida. Las direcciones posibles son <numero-telefono@sms>");
                    socket.close();
                    return;
                }//end if

                sendOk();
                dest.add(to);

            }//end while

            readData();

            sendDataStart();

            String messageBody = readMessageBody();

            //Remove the trailing newline.
            if (messageBody.length() > 0) {
                // For example, "hola\n" becomes "hola"; an empty body stays empty.
                messageBody = messageBody.substring(0, messageBody.length() - 1);
            }//end if

            // The length of the trimmed body is counted in characters against the queue's limit.
            if (messageBody.length() > queue.getMaxSmsLength()) {
                System.out.println(messageBody);
                sendError("EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: " + queue.getMaxSmsLength() + ".");
                socket.close();
                return;
            }//end if

            sendOk();

            // A line other than QUIT throws here, so the message is dropped even though 250 was
            // already sent.
            line = reader.readLine();
            readQuit();
            sendClosing();

            socket.close();

            for (int i = 0; i < dest.size(); i++) {

                AppLog.log("-- Encolando mensaje para " + dest.elementAt(i));
                // Each recipient gets its own message with the raw MAIL FROM text and the same
                // body.
                SmsMessage m = new SmsMessage(origAddress, (String) dest.elementAt(i), messageBody);
                AppLog.log("A: " + dest.elementAt(i));
                queue.enqueue(m);
            }//end for

        } catch (Exception e) {

            // Any failure, including null lines from a closed stream, is logged and the socket
            // closed, and errors from that close are ignored.
            AppLog.log("IOException on socket listen: " + e);
            e.printStackTrace();
            try {
                this.socket.close();
            } catch (Exception ex) {
            }
        }//end try/catch
    }//end run
}//end SmtpSession
