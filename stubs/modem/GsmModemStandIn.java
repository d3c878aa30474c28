// Stand-in del módulo GSM (un dispositivo que estas máquinas no tienen): no es parte del programa.
// Responde a los comandos AT que envía GsmModem por su entrada y salida estándar, que socat une
// a un pseudo-terminal:
//   socat PTY,link=/tmp/nexo-modem,raw,echo=0 EXEC:"java stubs/modem/GsmModemStandIn.java /tmp/nexo-sms"
// En la carpeta dada, enviados/ recibe un archivo por cada SMS enviado (número, luego el texto) y
// cada archivo que se deja en recibidos/ (remitente, luego el texto) es un SMS recibido sin leer.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class GsmModemStandIn {

    static final String IMEI = "353270040715239";
    static final String OPERATOR = "Movil de Prueba";

    final OutputStream out = System.out;
    final File sentDir;
    final File receivedDir;
    String coding = "8859-1";
    int nextRef = 1;
    int nextIndex = 1;
    // índice de cada SMS recibido, y si ya se leyó
    final Map<Integer, File> received = new LinkedHashMap<>();
    final Map<Integer, Boolean> read = new LinkedHashMap<>();

    GsmModemStandIn(File folder) {
        sentDir = new File(folder, "enviados");
        receivedDir = new File(folder, "recibidos");
        sentDir.mkdirs();
        receivedDir.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        new GsmModemStandIn(new File(args[0])).run(System.in);
    }

    void run(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        String number = null;
        int b;
        while ((b = in.read()) != -1) {
            if (number != null) {
                // texto del mensaje tras el indicador ">": termina con ^Z, ESC lo cancela
                if (b == 0x1A) {
                    send(number, decode(line.toByteArray()));
                    number = null;
                    line.reset();
                } else if (b == 0x1B) {
                    reply("OK");
                    number = null;
                    line.reset();
                } else {
                    line.write(b);
                }
                continue;
            }
            if (b == '\n') {
                continue;
            }
            if (b != '\r') {
                line.write(b);
                continue;
            }
            String command = line.toString(StandardCharsets.ISO_8859_1).trim();
            line.reset();
            if (command.startsWith("AT+CMGS=")) {
                number = unquote(command.substring("AT+CMGS=".length()));
                reply(">");
            } else if (command.length() > 0) {
                command(command);
            }
        }
    }

    void command(String command) throws IOException {
        if (command.equals("ATE0") || command.equals("AT") || command.equals("AT+CMGF=1")
                || command.startsWith("AT+CSMP=") || command.startsWith("AT+CMEE=")) {
            reply("OK");
        } else if (command.equals("AT+CPIN?")) {
            reply("+CPIN: READY", "OK");
        } else if (command.startsWith("AT+CSCS=")) {
            String value = unquote(command.substring("AT+CSCS=".length()));
            if (value.equals("8859-1") || value.equals("UCS2") || value.equals("UTF8")) {
                coding = value;
                reply("OK");
            } else {
                reply("ERROR");
            }
        } else if (command.equals("AT+CGSN?")) {
            // The IMEI is a fixed constant in this stub, whereas a module reports its own serial
            // number.
            reply("+CGSN: \"" + IMEI + "\"", "OK");
        } else if (command.equals("AT+CSQ")) {
            // Signal quality is always 20,99 in this stub, whereas a real module reports its
            // measured strength and bit error rate.
            reply("+CSQ: 20,99", "OK");
        } else if (command.equals("AT+COPS?")) {
            reply("+COPS: 0,0,\"" + OPERATOR + "\"", "OK");
        } else if (command.matches("ATI[1-7]")) {
            // ATI8 y ATI9 no los tiene: responde ERROR, como muchos módulos
            reply("Stand-in de modulo GSM, informacion " + command.substring(3), "OK");
        } else if (command.equals("AT+CEER")) {
            // This stub always gives this one cause, even when nothing failed, whereas a real
            // module reports the reason for its last failure.
            reply("+CEER: Numero de destino invalido", "OK");
        } else if (command.equals("AT+MMGL=\"REC UNREAD\"")) {
            listUnread();
        } else if (command.startsWith("AT+CMGR=")) {
            readMessage(command.substring("AT+CMGR=".length()));
        } else if (command.equals("AT+CMGD=1,1")) {
            for (Integer index : read.keySet().toArray(new Integer[0])) {
                if (read.get(index)) {
                    received.remove(index).delete();
                    read.remove(index);
                }
            }
            reply("OK");
        } else {
            reply("ERROR");
        }
    }

    void send(String number, String text) throws IOException {
        if (!number.matches(".*[0-9].*")) {
            reply("+CMS ERROR: 304");
            return;
        }
        int ref = nextRef++;
        File tmp = new File(sentDir, ref + ".tmp");
        Files.write(tmp.toPath(), (number + "\n" + text.replace('\r', '\n'))
                .getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(sentDir, ref + ".txt").toPath(),
                StandardCopyOption.ATOMIC_MOVE);
        reply("+CMGS: " + ref, "OK");
    }

    void listUnread() throws IOException {
        File[] files = receivedDir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().startsWith(".") && !received.containsValue(file)) {
                received.put(nextIndex, file);
                read.put(nextIndex++, false);
            }
        }
        for (Map.Entry<Integer, File> entry : received.entrySet()) {
            if (!read.get(entry.getKey())) {
                String[] sms = message(entry.getValue());
                reply("+MMGL: " + entry.getKey() + ",\"REC UNREAD\",\"" + sms[0] + "\",,\""
                        + date(entry.getValue()) + "\"");
            }
        }
        reply("OK");
    }

    void readMessage(String index) throws IOException {
        File file = received.get(Integer.valueOf(index));
        if (file == null) {
            reply("+CMS ERROR: 321");
            return;
        }
        String[] sms = message(file);
        reply("+CMGR: \"REC " + (read.get(Integer.valueOf(index)) ? "READ" : "UNREAD") + "\",\""
                + sms[0] + "\",,\"" + date(file) + "\"");
        read.put(Integer.valueOf(index), true);
        if (coding.equals("UCS2")) {
            reply(hex(sms[1]));
        } else {
            for (String textLine : sms[1].split("\n")) {
                reply(textLine);
            }
        }
        reply("", "OK");
    }

    // remitente y texto de un SMS recibido
    String[] message(File file) throws IOException {
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int newline = content.indexOf('\n');
        String text = newline < 0 ? "" : content.substring(newline + 1);
        return new String[] {
            (newline < 0 ? content : content.substring(0, newline)).trim(),
            text.endsWith("\n") ? text.substring(0, text.length() - 1) : text };
    }

    // yy/MM/dd,hh:mm:ss±zz, zona en cuartos de hora
    static String date(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd,HH:mm:ss");
        int quarters = TimeZone.getDefault().getOffset(file.lastModified()) / (15 * 60 * 1000);
        return format.format(new Date(file.lastModified()))
                + (quarters < 0 ? "-" : "+") + String.format("%02d", Math.abs(quarters));
    }

    String decode(byte[] bytes) {
        if (coding.equals("UCS2")) {
            String digits = new String(bytes, StandardCharsets.ISO_8859_1).trim();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i + 4 <= digits.length(); i += 4) {
                text.append((char) Integer.parseInt(digits.substring(i, i + 4), 16));
            }
            return text.toString();
        }
        return new String(bytes, charset());
    }

    static String hex(String text) {
        StringBuilder digits = new StringBuilder();
        for (char ch : text.toCharArray()) {
            digits.append(String.format("%04X", (int) ch));
        }
        return digits.toString();
    }

    Charset charset() {
        return coding.equals("UTF8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    static String unquote(String value) {
        return value.replace("\"", "");
    }

    void reply(String... lines) throws IOException {
        for (String line : lines) {
            out.write(line.getBytes(charset()));
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.flush();
    }
}
