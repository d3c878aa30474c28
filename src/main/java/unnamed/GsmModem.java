package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

// Módulo con los componentes genéricos de comunicación del modem GSM.
public class GsmModem {
  static String licenseTable= "A4BDFGAHIEK0215";
  
 /**
  * Any encoding not listed here gets the default limit of 160.
  */
 public int getMaxSmsLength() {
    switch (encoding) {
      case UTF8: return 140;
      case ASCII: return 150;
      case Unicode: return 70;
      default: return 160;
    }
  }

  private Encoding encoding = Encoding.ASCII; 
  
	/**
	 * The lock is static, so every GsmModem instance takes turns on the same lock, even when they
	 * use different ports.
	 */
	private static ModemLock LOCK= new ModemLock();

  Channel port;
  String license;

	DataInputStream input;
  PrintStream output;

	private int timeoutMs = 10000;

  /**
   * The port is opened before its streams are taken, all while holding the shared lock.
   * setReceiveTimeout is given timeoutMs here and 1 in flushInput.
   */
  public GsmModem(Channel port,Encoding encoding,String license) throws Exception {
    this.encoding= encoding;
    this.license= license;
    synchronized(GsmModem.LOCK) {
      this.port= port;
      port.open();
      this.input = new DataInputStream(port.getInputStream());
      this.output = new PrintStream(port.getOutputStream(), false, StandardCharsets.ISO_8859_1);
      port.setReceiveTimeout(timeoutMs);
    }
  }

  void expectOk() {
    expectResponse("OK");
  }

  // true si el sim está listo para usarse
  boolean isSimReady() {
    synchronized(GsmModem.LOCK) {
      // Two bare carriage returns, then a flush, so that stale replies are not read as the answer
      // to AT+CPIN.
      this.sendCommand("");
      this.sendCommand("");
      // Puede haber respuestas de otros mensajes despachados-recibidos que
      // hay que consumir antes de continuar.
      this.flushInput();
      this.sendCommand("AT+CPIN?");
      boolean ret= false;
      // Any failure counts as not ready, including a read error or end of stream.
      try {
        expectResponse("+CPIN: READY");
        ret= true;
      } catch (Exception e) {
      }
      return ret;
    }
  }

  // 0..1
  public double getSignalStrength() {
    synchronized(GsmModem.LOCK) {
      this.sendCommand("");
      this.sendCommand("");
      this.flushInput();
      this.sendCommand("AT+CSQ");
      String response = this.expectResponse("+CSQ: ");
      // The number between "+CSQ: " and the first comma is divided by 31, so "+CSQ: 15,99" gives
      // about 0.48. 99 (not detectable) gives 0. A reply with no comma throws.
      int level = Integer.valueOf(response.substring("+CSQ: ".length(), response.indexOf(",")));
      if (level == 99) level = 0;
      return level / 31.0;
    }
  }

  public String getOperator() {
    synchronized(GsmModem.LOCK) {
      this.sendCommand("");
      this.sendCommand("");
      // Puede haber respuestas de otros mensajes despachados-recibidos que
      // hay que consumir antes de continuar.
      this.flushInput();
      this.sendCommand("AT+COPS?");
      String response = this.expectResponse("+COPS: ");
      int quote0 = response.indexOf("\"");
      // Returns the text between the first two quotes. A reply with no quotes throws.
      return response.substring(quote0 + 1, response.indexOf("\"", quote0 + 1));
    }
  }

  public boolean isModemAlive() {
    synchronized(GsmModem.LOCK) {
      this.sendCommand("");
      this.sendCommand("");
      // Puede haber respuestas de otros mensajes despachados-recibidos que
      // hay que consumir antes de continuar.
      this.flushInput();
      this.sendCommand("AT");
      boolean ret= false;
      try {
        expectOk();
        ret= true;
      } catch (Exception e) {
      }
      return ret;
    }
  }

  public String getModemInfo() {
    String info= "";
    synchronized(GsmModem.LOCK) {
      flushInput();
      // Collects lines for ATI1 to ATI9. Each command's lines are read until one starts with OK or
      // ERROR (an index the modem lacks), so any other reply line is kept in the text.
      for (int i= 1; i <= 9; i++) {
        sendCommand("ATI" + i);
        String line;
        while (!(line= readResponse()).startsWith("OK") && !line.startsWith("ERROR")) {
          info= info + line + "\n";
        }
      }
    }
    return info;
  }

  // Inicializar el modem
  public void initModem() {
    try {
    synchronized(GsmModem.LOCK) {
      // Modo No-eco
      this.sendCommand("ATE0");
      this.flushInput();

      this.sendCommand("AT");
      this.expectOk();

      // Modo Texto
      this.sendCommand("AT+CMGF=1");
      this.expectOk();

      // Called while this method already holds LOCK. This is allowed because Java monitors are
      // reentrant.
      if (!isSimReady()) {
        throw new Exception("No se encontró tarjeta SIM" + "- Cancelando.");
      }

      switch (encoding) {
        case ASCII:
          // "Set primary Latin-1 (Western European) character table"
          this.sendCommand("AT+CSCS=\"8859-1\"");
          this.expectOk();
          // "Set SMS Text Service Parameters"
          this.sendCommand("AT+CSMP=17,167,0,0");
          this.expectOk();
          break;

        case Unicode:
          // "Unicode text (UCS2) (escape sequences shouldn't be used)"
          this.sendCommand("AT+CSCS=\"UCS2\"");
          this.expectOk();
          // "Set SMS Text Service Parameters"
          this.sendCommand("AT+CSMP=17,167,0,4");
          this.expectOk();
          break;
        case UTF8:
          // UTF-8 text
          this.sendCommand("AT+CSCS=\"UTF8\"");
          this.expectOk();
          // Set SMS Text Service Parameters
          this.sendCommand("AT+CSMP=17,167,0,4");
          this.expectOk();
          break;
      }

      // The license must match the value derived from the IMEI. The message makes a second IMEI
      // request to the modem.
      if (!license.equals(computeLicense(getImei()))) {
        throw new Exception("Error de licencia."
        + "\nIMEI del producto: " + getImei());
      }
    }
    } catch (Throwable thr) {
      // Checked exceptions reach the caller undeclared.
      throw sneakyThrow(thr);
    }
  }

  // Enviar ^Z (complete SMS)
  void sendCtrlZ() throws IOException {
    byte[] bytes= new byte[1];
    // 0x1A ends the message text that follows the ">" prompt.
    bytes[0]= 0x1A;
    port.getOutputStream().write(bytes);
  }

  void sendCommand(String command) {
    // Commands end with a carriage return only.
    output.print(command + "\r");
  }

  void writeRaw(String text) {
    output.print(text);
  }

  String readResponse() {
    try {
    
    while (true) {
      // Empty lines are skipped. End of stream throws instead of returning null.
      String line= input.readLine();
      if (line == null) {
        throw new Exception("GSM: Error esperando respuesta - verifique su configuración.");
      }
      if (line.length() == 0) {
        continue;
      }
      return line;
    }
    
    } catch (Throwable thr) {
      throw sneakyThrow(thr);
    }
  }

  String expectResponse(String text) {
    try {
    
    String response= readResponse();
    // Only the prefix is checked, and exactly one non-empty line is used.
    if (!response.startsWith(text)) {
      throw new Exception("Error, recibe <" + text + "> " + response + "-"
        + response.length());
    }
    return response;
    } catch (Throwable thr) {
      throw sneakyThrow(thr);
    }
  }

  void flushInput() {
    // Lines are discarded until readLine gives null or fails. Then the field timeoutMs is
    // restored, not a caller's value.
    port.setReceiveTimeout(1);
    try {
      String line;
      while ((line= input.readLine()) != null) {
        // discard
      }
    } catch (Exception e) {
    }
    port.setReceiveTimeout(timeoutMs);
  }

  char stripAccent(char ch) {
    switch (ch) {
      case '\u00e1':
        return 'a';
      case '\u00e9':
        return 'e';
      case '\u00ed':
        return 'i';
      case '\u00f3':
        return 'o';
      case '\u00fa':
        return 'u';
      case '\u00f1':
        return 'n';

      case '\u00c1':
        return 'A';
      case '\u00c9':
        return 'E';
      case '\u00d3':
        return 'O';
      case '\u00da':
        return 'U';
      case '\u00cd':
        return 'I';
      case '\u00d1':
        return 'N';
      default:
        return ch;
    }
  }

  String toModemText(String text) {
    String result= "";
    // The output is as long as the input. In ASCII mode "año\n" becomes "ano\r".
    for (int pos= 0; pos < text.length(); pos++) {
      char ch= text.charAt(pos);

      if (encoding == Encoding.ASCII) { // Eliminar no ASCII en modo "ASCII".
        ch= stripAccent(ch);
        if (ch > 127) {
          ch= ' ';
        }
      }

      if (ch == '\n') {
        ch= '\r';
      }
      // ^Z y ESC terminan o cancelan el mensaje en el modem.
      if (ch == (char)0x1A || ch == (char)0x1B) {
        ch= ' ';
      }
      result= result + ch;
    }
    return result;
  }

  // Envío de mensajes
  public void sendSms(String number, String text, int timeoutMs) {
    try {

    // The number is checked before the lock is taken.
    if (number != null && !isValidNumber(number)) {
      throw new Exception("Número de destino inválido");
    }
    
    synchronized(GsmModem.LOCK) {
      try {
        flushInput();

        // Verbose errors are enabled for this send. The finally block sets them back to 0 even if
        // the send fails.
        this.sendCommand("AT+CMEE=2");
        this.expectOk();

        // "write SMS"
        this.sendCommand("AT+CMGS=\"" + number + "\"");
        this.expectResponse(">");
        switch (encoding) {
          case Unicode:
            this.writeRaw(HexCodec.toHex(toModemText(text)));
            break;
          case ASCII:
            this.writeRaw(toModemText(text));
            break;
          case UTF8:
            this.writeRaw(Utf8Codec.encode(toModemText(text)));
            break;
        }
        flushInput();

        sendCtrlZ();
        // Uses the parameter, which hides the field. It applies only while waiting for the +CMGS
        // reply.
        port.setReceiveTimeout(timeoutMs);

        try {
          String status = readResponse();
          if (!status.startsWith("+CMGS"))
            if (status.startsWith("+CMS ERROR: ")) {
              sendCommand("AT+CEER");
              String resp = readResponse();
              System.out.println("ERR: " + resp);
              throw new Exception("Error enviando SMS: "
                + status.substring("+CMS ERROR: ".length()));
            } else {
              throw new Exception("Error enviando SMS: " + status);
            }
          port.setReceiveTimeout(this.timeoutMs);
        } finally {
          port.setReceiveTimeout(this.timeoutMs);
        }
      } finally {
        sendCommand("AT+CMEE=0");
        this.expectOk();
      }
    }  
    
    } catch (Throwable thr) {
      throw sneakyThrow(thr);
    }
  }

  public String computeLicense(long imei) {
    String imeiStr= String.valueOf(imei);
    // At most 15 digits are used, the length of licenseTable. Each output letter is the digit plus
    // 2 plus its position plus the table character at that position. Results below 'A' become 'R'
    // and results above 'Z' become 'O'.
    if (imeiStr.length() > licenseTable.length()) {
      imeiStr= imeiStr.substring(0, licenseTable.length());
    }
    String licStr= "";
    for (int i= 0; i < imeiStr.length(); i++) {
      char ch= (char)(imeiStr.charAt(i) - '0' + 2 + i + licenseTable.charAt(i));
      if (ch < 'A') ch= 'R';
      if (ch > 'Z') ch= 'O';
      licStr= licStr + ch;
    }
    return licStr;
  }

  public long getImei() {
    synchronized(GsmModem.LOCK) {
      try {
      this.sendCommand("");
      this.sendCommand("");
      this.flushInput();
      this.sendCommand("AT+CGSN?");
      String imeiResponse = this.readResponse();
      if (!imeiResponse.startsWith("+CGSN: ")) {
        throw new Exception("Bad answer");
      }
      int dcu1 = imeiResponse.indexOf("\"");
      int dcu2 = imeiResponse.indexOf("\"", dcu1 + 1);
      if (dcu1 < 0) {
        throw new Exception("Error DC1");
      }
      if (dcu2 < 0) {
        throw new Exception("Error DC1");
      }
      System.out.println("IMEI: " + imeiResponse.substring(dcu1 + 1, dcu2));
      // Parsed as a long, so leading zeros in the reply are not kept.
      return Long.valueOf(imeiResponse.substring(dcu1 + 1, dcu2));
    
      } catch (Throwable thr) {
        throw sneakyThrow(thr);
      }
    }
  }

  // Recepción de mensajes
  // si el índice es -1 no se pudo recibir y -2 es error
  // genérico
  public int findUnreadSms() {
    int ret = -100;
    synchronized(GsmModem.LOCK) {
      this.sendCommand("");
      this.sendCommand("");

      // List new messages
      this.flushInput();
      this.sendCommand("AT+MMGL=\"REC UNREAD\"");

      String mmResponse = this.readResponse();
      // An immediate OK gives -1. Any other reply that is not +MMGL gives -2. Otherwise the index
      // is the number before the first comma.
      if (mmResponse.startsWith("OK")) {
        return -1;
      }
      if (!mmResponse.startsWith("+MMGL: ")) {
        return -2;
      }
      // índice del mensaje
      ret = Integer.valueOf(mmResponse.substring("+MMGL: ".length(), mmResponse.indexOf(",")));
      try {
        // The trailing OK is optional. Its failure is ignored.
        this.expectOk();
      } catch (Exception e) {
      }
    }
    return ret;
  }

  public void deleteReadSms() {
    synchronized(GsmModem.LOCK) {
      this.sendCommand("");
      this.sendCommand("");

      // Delete read messages
      this.flushInput();
      // Delete flag 1 removes every read message. The index 1 is not used.
      this.sendCommand("AT+CMGD=1,1");
      this.expectOk();
    }
  }

  public SmsMessage readSms(int idx) {
    try {
    synchronized(GsmModem.LOCK) {
          this.sendCommand("");
          this.sendCommand("");

          this.flushInput();

          if (idx < 0) throw new Exception("Número de mensaje inválido");

          System.out.println("read msg " + idx);
          this.sendCommand("AT+CMGR=" + idx);

          String header = this.expectResponse("+CMGR:");

          int comma1 = header.indexOf(",");
          int comma2 = header.indexOf(",", comma1 + 1);
          int comma3 = header.indexOf(",", comma2 + 1);
          if (comma1 < 0) {
            throw new Exception("Comma 1 no válida");
          }
          if (comma2 < 0) {
            throw new Exception("Comma 2 no válida");
          }
          if (comma3 < 0) {
            throw new Exception("Comma 3 no válida");
          }

          // The two and one offsets strip the quotes. For +CMGR: "REC
          // UNREAD","+100",,"aa/bb/cc,rest", the sender is +100 and the date is aa/bb/cc,rest.
          String sender = header.substring(comma1 + 2, comma2 - 1);
          String date = header.substring(comma3 + 2, header.length() - 1);
          String body= "";

          String line= "";
          System.out.println("MM " + header);

          boolean prevCrLf= false;
          while (true) {
            line = input.readLine();
            if (line == null) {
              throw new Exception("GSM: Error esperando respuesta - verifique su configuración.");
            }
            if (line.length() == 0) {
              // Las líneas vacías se conservan como saltos de línea en el cuerpo
               body= body + "\n";
               prevCrLf= true;
              continue;
            }

            // OK ends the body only right after an empty line, so a body line that reads OK is
            // kept.
            if (line.equals("OK") && prevCrLf) {
              break;
            }

            prevCrLf= false;

            // Each decoded line is followed by "\n".
            switch (encoding) {
              case Unicode:
                body= body + HexCodec.fromHex(line) + "\n";
                break;
              case ASCII:
                body= body + line + "\n";
                break;
              case UTF8:
                body= body + Utf8Codec.decode(line) + "\n";
                break;
            }
            System.out.println(body);
          }

          return new SmsMessage(sender, "", body, fixDateFormat(date));
    }
    } catch (Throwable thr) {
      throw sneakyThrow(thr);
    }
  }


  // De yy/MM/dd,hh:mm:ss±zz a dd/MM/yy,hh:mm:ss±zz
  String fixDateFormat(String date) {
    // Values of 8 characters or fewer are returned unchanged. "aa/bb/cc,rest" becomes
    // "cc/bb/aa,rest".
    if (date.length() <= "09/03/03".length()) {
        return date;
    }

    String time = date.substring(date.indexOf(",") + 1, date.length());
    // rearrange
    String yy = date.substring(0, 2);
    String mm = date.substring(3, 5);
    String dd = date.substring(6, 8);
    return dd + "/" + mm + "/" + yy + "," + time;
  }

  // El número va entre comillas en AT+CMGS: no puede contener comillas ni caracteres de control
  private static boolean isValidNumber(String number) {
    for (int i= 0; i < number.length(); i++) {
      char ch= number.charAt(i);
      if (ch == '"' || ch < 32 || ch == 127) {
        return false;
      }
    }
    return true;
  }

  // Relanza excepciones verificadas sin declararlas
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
