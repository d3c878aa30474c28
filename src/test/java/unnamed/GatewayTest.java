/*
 * Runs the gateway's jobs end to end against the ModemStandIn process. Before each test, the queue
 * backups are removed, the settings are loaded and a fresh ModemStandIn is started. startGateway
 * builds the GsmModem over an RxtxSerialPort, starts the SmsGateway, and then binds SMTP and POP3
 * servers on free ports. The tests talk to these servers through Client sockets and poll for
 * results with waitFor. After each test, the gateway worker is stopped and joined before the port
 * is closed, and only then is the modem process ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Los trabajos del gateway sobre el stand-in del módulo GSM, armados como Main tras initModem. */
public class GatewayTest {

    ModemStandIn modem;
    /**
     * Set by openModem. stopModem closes it directly only when no gateway owns it, and the coding
     * test sets it to null once it has closed its own ports.
     */
    RxtxSerialPort port;
    SmsGateway gateway;
    /**
     * Chosen again by freePort on every startGateway, so after a restart they differ from the
     * first run.
     */
    int smtpPort;
    int popPort;

    @Before
    public void startModem() throws Exception {
        // Deleting the queue backups keeps queued messages from an earlier test out of this one.
        // theQueuesOutliveARestart depends on those files surviving within a single test.
        new File("inQueue.backup").delete();
        new File("outQueue.backup").delete();
        Settings.loadSettings();
        modem = new ModemStandIn();
    }

    @After
    public void stopModem() throws Exception {
        // stopGateway already closes the port, so only one of the two branches may run. When
        // neither a gateway nor a port was opened, only the modem process is ended.
        if (gateway != null) {
            stopGateway();
        } else if (port != null) {
            port.port.close();
        }
        modem.close();
    }

    /**
     * Opens the port named by ModemStandIn.PORT with the licence taken from the loaded settings.
     * initModem is not called here, so tests send any setup commands themselves.
     */
    GsmModem openModem(Encoding encoding) throws Exception {
        port = new RxtxSerialPort(ModemStandIn.PORT);
        return new GsmModem(port, encoding, Settings.getGsmLicense());
    }

    void startGateway() throws Exception {
        gateway = new SmsGateway(openModem(Encoding.ASCII));
        gateway.start();
        // The ports are picked only after the gateway has started. SmtpServer binds in its
        // constructor, so a busy port fails here, before start.
        smtpPort = freePort();
        popPort = freePort();
        new SmtpServer(gateway, smtpPort, "sms@nexo").start();
        // sms@nexo is the only sender and POP3 user that the tests accept, and 1234 is the POP3
        // password they use.
        new Pop3Listener(gateway, popPort, "sms@nexo", "1234").start();
    }

    void stopGateway() throws Exception {
        // The worker is joined before the port is closed, so the port closes only after the worker
        // has finished.
        gateway.stopped = true;
        gateway.worker.join();
        port.port.close();
        // Clearing the field keeps stopModem from stopping the same gateway a second time after a
        // test has called stopGateway itself.
        gateway = null;
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system choose an unused port. The socket is closed on return so
        // that a server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 750 times with a 20 ms pause between checks, about 15 seconds in all, and
        // fails the test if the condition never holds.
        for (int i = 0; i < 750; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no ocurrió a tiempo");
    }

    /** Un cliente de texto por líneas, SMTP o POP3. */
    static class Client implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintStream out;

        Client(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            // With a 10 second read timeout, a reply that never arrives fails the test instead of
            // hanging it. ISO-8859-1 gives one char per byte, so char counts match octet counts.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            out = new PrintStream(socket.getOutputStream(), true, StandardCharsets.ISO_8859_1);
        }

        void write(String line) {
            // SMTP and POP3 lines end in CRLF. Autoflush sends each line at once because the
            // string contains a newline.
            out.print(line + "\r\n");
        }

        String send(String line) throws Exception {
            write(line);
            return in.readLine();
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Envía un correo por SMTP y devuelve la última respuesta. */
    String mail(String from, List<String> recipients, String body) throws Exception {
        // Runs one full session: greeting, a refused EHLO, HELO, MAIL FROM, each RCPT TO, then
        // DATA with headers, a blank line and the body, then QUIT. The first reply other than 250
        // OK is returned at once, so callers can check a refusal; a session that succeeds returns
        // the QUIT reply.
        try (Client smtp = new Client(smtpPort)) {
            assertEquals("220 nexo.sms", smtp.in.readLine());
            assertEquals("502 Not Implemented", smtp.send("EHLO cliente"));
            assertEquals("250 OK", smtp.send("HELO cliente"));
            String reply = smtp.send("MAIL FROM:" + from);
            // Stops at the first refused recipient. For example, with two recipients where the
            // first is refused, the second RCPT TO is never sent.
            for (int i = 0; i < recipients.size() && reply.equals("250 OK"); i++) {
                reply = smtp.send("RCPT TO:" + recipients.get(i));
            }
            if (!reply.equals("250 OK")) {
                return reply;
            }
            assertTrue(smtp.send("DATA").startsWith("354"));
            smtp.write("From: " + from);
            smtp.write("Subject: prueba");
            smtp.write("");
            smtp.write(body);
            // A lone dot ends DATA. A body that is too long is refused at this point rather than
            // at RCPT.
            reply = smtp.send(".");
            if (!reply.equals("250 OK")) {
                return reply;
            }
            return smtp.send("QUIT");
        }
    }

    @Test
    public void aMailToTwoNumbersLeavesAsTwoSms() throws Exception {
        startGateway();
        // Both recipients share one body. The display name Ana is dropped and the plus sign is
        // kept, and the modem stores each SMS as number, newline, text, in send order.
        assertTrue(mail("<sms@nexo>", Arrays.asList("<1111@sms>", "Ana <+5492222@sms>"), "Hola mundo")
                .startsWith("221"));

        waitFor(() -> gateway.getStatus().getSentCount() == 2);
        assertEquals(Arrays.asList("1111\nHola mundo", "+5492222\nHola mundo"), modem.sent());
    }

    @Test
    public void smtpRefusesAnotherSenderARecipientThatIsNoNumberAndALongBody() throws Exception {
        startGateway();
        List<String> ok = Arrays.asList("<1111@sms>");
        // Each mail is refused with 550 for a different reason: a sender other than sms@nexo, or a
        // recipient that is not at @sms. A body of 151 characters is also refused, while 150 still
        // passes.
        assertTrue(mail("<otro@nexo>", ok, "Hola").startsWith("550 Direccion No Valida. Debe ser igual"));
        assertTrue(mail("<sms@nexo>", Arrays.asList("<ana@correo>"), "Hola").startsWith("550 Direccion No Valida. Las"));
        char[] longBody = new char[151];
        Arrays.fill(longBody, 'x');
        assertEquals("550 EL MENSAJE SUPERA LA CANTIDAD MAXIMA DE CARACTERES: 150.",
                mail("<sms@nexo>", ok, new String(longBody)));
        assertEquals("221 nexo.sms Service closing transmition channel", mail("<sms@nexo>", ok, new String(longBody, 0, 150)));
        // un cliente que corta tras el saludo: la sesión cierra la conexión
        try (Client smtp = new Client(smtpPort)) {
            smtp.in.readLine();
            smtp.socket.shutdownOutput();
            assertNull(smtp.in.readLine());
        }

        // Only the 150 character mail may reach the modem. The half-second pause gives any late,
        // unexpected SMS time to appear before the count is checked.
        waitFor(() -> modem.sent().size() == 1);
        Thread.sleep(500);
        assertEquals(1, modem.sent().size());
    }

    @Test
    public void aNumberTheModemRefusesEndsAsANoticeInTheInbox() throws Exception {
        startGateway();
        // The number *# passes the address rule, so the refusal comes from the modem. The gateway
        // then adds a notice to its own inbox and does not count the SMS as sent.
        mail("<sms@nexo>", Arrays.asList("<*#@sms>"), "Hola");

        waitFor(() -> gateway.size() == 1);
        String notice = gateway.getMessage(0).getBody();
        assertTrue(notice, notice.startsWith("--- ERROR ENVIANDO MENSAJE SMS ---\nError enviando SMS: 304\n"));
        assertTrue(notice, notice.contains("To: <*#@sms>\n"));
        assertTrue(notice, notice.contains("Mensaje: Hola\n"));
        assertEquals(0, gateway.getStatus().getSentCount());
        assertTrue(modem.sent().isEmpty());
    }

    @Test
    public void aReceivedSmsIsReadOverPop3AndDeleted() throws Exception {
        startGateway();
        modem.deliver("+5491155550000", "Hola desde el movil");
        // Waiting for the modem's folder to empty as well ensures the SMS was read and deleted on
        // the modem before POP3 begins.
        waitFor(() -> gateway.size() == 1 && modem.unreadOnModem() == 0);

        String signature = gateway.getMessage(0).getSignature();
        try (Client pop = new Client(popPort)) {
            assertEquals("+OK POP3 server ready <nexo.sms>", pop.in.readLine());
            assertEquals("+OK", pop.send("USER sms@nexo"));
            assertEquals("+OK", pop.send("PASS 1234"));
            assertEquals("+OK 1 100", pop.send("STAT"));
            assertEquals("+OK 1 100", pop.send("LIST"));
            // The two lines after LIST, 1 21 and the lone dot, are read as exactly 9 chars: six
            // for the first line and three for the second, CRLF included. readLine would drop the
            // line ends.
            char[] list = new char[9];
            for (int n = 0; n < list.length; n += pop.in.read(list, n, list.length - n)) {
            }
            assertEquals("1 21\r\n.\r\n", new String(list));
            assertEquals("+OK 1", pop.send("UIDL"));
            // UIDL reports the message's signature as its unique id.
            assertEquals("1 " + signature, pop.in.readLine());
            assertEquals(".", pop.in.readLine());
            assertEquals("+OK 21 octets", pop.send("RETR 1"));
            List<String> lines = new ArrayList<>();
            // Collects every line up to the lone dot. The body is the line right after the blank
            // line that ends the headers.
            for (String line = pop.in.readLine(); !line.equals("."); line = pop.in.readLine()) {
                lines.add(line);
            }
            assertTrue(lines.toString(), lines.contains("From: +5491155550000@sms"));
            assertEquals("Hola desde el movil", lines.get(lines.indexOf("") + 1));
            assertEquals("+OK", pop.send("DELE 1"));
            assertEquals("+OK", pop.send("QUIT"));
        }
        // DELE followed by QUIT removes the message from the gateway itself.
        assertEquals(0, gateway.size());
    }

    @Test
    public void aWrongPop3UserOrPasswordIsRefused() throws Exception {
        startGateway();
        try (Client pop = new Client(popPort)) {
            pop.in.readLine();
            // After a wrong user, or a wrong password following the right user, the server replies
            // -ERR and closes the connection, as the null read shows.
            assertEquals("-ERR: Usuario incorrecto", pop.send("USER otro"));
            assertNull(pop.in.readLine());
        }
        try (Client pop = new Client(popPort)) {
            pop.in.readLine();
            assertEquals("+OK", pop.send("USER sms@nexo"));
            assertEquals("-ERR: Clave incorrecta", pop.send("PASS 4321"));
            assertNull(pop.in.readLine());
        }
    }

    @Test
    public void theQueuesOutliveARestart() throws Exception {
        // An unread SMS and ten queued sends are both pending when the gateway is stopped after
        // its first send.
        startGateway();
        modem.deliver("+111", "Sin leer");
        waitFor(() -> gateway.size() == 1);
        List<String> recipients = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int n = 1001; n <= 1010; n++) {
            recipients.add("<" + n + "@sms>");
            expected.add(n + "\nEn cola");
        }
        mail("<sms@nexo>", recipients, "En cola");
        waitFor(() -> modem.sent().size() > 0);
        stopGateway();
        // Fewer than ten sends means some were still queued at the stop. Those must therefore be
        // sent from the state restored by the second start.
        assertTrue(modem.sent().size() < 10);

        startGateway();
        // The received SMS is back in the inbox after the restart, stored with the two trailing
        // newlines that a received body has.
        assertEquals("Sin leer\n\n", gateway.getMessage(0).getBody());
        waitFor(() -> modem.sent().size() == 10);
        Thread.sleep(500);
        // The exact list shows the queue went on from where it stopped, in order and without
        // repeats.
        assertEquals(expected, modem.sent());
    }

    @Test
    public void eachCodingSendsAndReadsAnAccent() throws Exception {
        // Each row holds the Encoding name, the character set given to AT+CSCS, and the text the
        // modem should store. ASCII drops the accent, so año is stored as ano.
        String[][] codings = {{"ASCII", "8859-1", "ano"}, {"Unicode", "UCS2", "año"}, {"UTF8", "UTF8", "año"}};
        for (String[] coding : codings) {
            GsmModem gsm = openModem(Encoding.valueOf(coding[0]));
            // lo que initModem manda para cada codificación
            gsm.sendCommand("AT+CSCS=\"" + coding[1] + "\"");
            gsm.expectOk();

            gsm.sendSms("1234", "año", 10000);
            List<String> sent = modem.sent();
            assertEquals(coding[0], "1234\n" + coding[2], sent.get(sent.size() - 1));
            // sendSms toma el OK de AT+CMGS como el de AT+CMEE=0 y deja este sin leer; si llega tarde,
            // el vaciado de 1 ms no lo alcanza y cada consulta leería la respuesta de la anterior
            gsm.expectOk();

            modem.deliver("+999", "año");
            SmsMessage received = gsm.readSms(gsm.findUnreadSms());
            // Clearing read messages leaves the next round's findUnreadSms with only its own SMS.
            gsm.deleteReadSms();
            assertEquals(coding[0], "año\n\n", received.getBody());
            assertEquals("+999", received.getFrom());
            // Every round opens a new port, so each one is closed here. Setting port to null
            // afterwards keeps stopModem from closing the last one twice.
            port.port.close();
        }
        port = null;
    }

    @Test
    public void moduleInfoAndStatusShowTheModem() throws Exception {
        // Before setModem, showModuleInfo has no gateway, so the first recorded message is the one
        // saying no information could be obtained.
        SmsServerFrame frame = new SmsServerFrame(null);
        try (DialogAnswerer answerer = new DialogAnswerer()) {
            frame.showModuleInfo(null);
            startGateway();
            frame.setModem(gateway);
            frame.showModuleInfo(null);
            assertTrue(answerer.messages.get(0).startsWith("No se pudo obtener información"));
            // ATI8 y ATI9 dan ERROR: quedan fuera, y lo demás se muestra
            assertEquals(7, answerer.messages.get(1).split("\n").length);
            assertTrue(answerer.messages.get(1).contains("informacion 7"));

            modem.deliver("+222", "Hola");
            // el temporizador llena los campos uno a uno en el EDT: se espera al último
            waitFor(() -> frame.providerLabel.getText().equals("<html>Proveedor: <b>Movil de Prueba</b>")
                    && frame.inboxField.getText().equals("1") && frame.signalBar.getValue() == 64);
            // Only the inbox changes after the delivery, so the outbox stays at 0.
            assertEquals("0", frame.outboxField.getText());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void initModemRefusesTheLicenceWithTheModemImei() throws Exception {
        // The licence from the settings does not match this modem. initModem is expected to fail
        // with a message that carries the IMEI the modem reports.
        GsmModem gsm = openModem(Encoding.ASCII);
        try {
            gsm.initModem();
            fail();
        } catch (Exception e) {
            assertEquals("Error de licencia.\nIMEI del producto: 353270040715239", e.getMessage());
        }
    }
}
