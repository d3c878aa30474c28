/*
 * Links the GSM modem to the mail servers through two persistent queues: outgoing messages waiting
 * to be sent and incoming messages waiting to be fetched. One worker thread, started by start,
 * loops about every 100 ms. On each pass it sends at most one queued message, reads at most one
 * new SMS from the modem, and now and then refreshes the operator and signal in a shared status
 * object. Each queue is saved to its own backup file after it changes and is reloaded from that
 * file when the gateway starts.
 */
package unnamed;

import java.util.Date;

import javax.swing.JOptionPane;

/** Acts as the glue between the GSM modem and the mail servers: keeps the
 * outgoing queue of messages to be sent and the incoming queue of received
 * messages.
 */
public class SmsGateway implements MessageSink, MessageStore, Runnable {

    /**
     * Timeout, in milliseconds, given to the modem for each send.
     */
    private final int timeoutMs = 30000;
    Thread worker;
    /**
     * A single instance shared with callers of getStatus; the worker writes operator, signal and
     * sentCount into it while callers read it.
     */
    GatewayStatus status;
    boolean stopped = false;
    PersistentQueue inQueue;
    PersistentQueue outQueue;

    GsmModem gsm;

    public GsmModem getGsm() {
        return gsm;
    }

    public int getMaxSmsLength() {
        return gsm.getMaxSmsLength();
    }

    /** Creates a new instance of SmsGateway */
    public SmsGateway(GsmModem gsm) {
        this.gsm = gsm;
        inQueue = new PersistentQueue();
        outQueue = new PersistentQueue();
        // The thread is created here but runs only after start has restored the queues.
        worker = new Thread(this);
        stopped = false;
        status = new GatewayStatus();
    }

    /**
     * The queue counts are refreshed on each call, and the same status object is returned every
     * time.
     */
    public GatewayStatus getStatus() {
        status.outCount = outQueue.size();
        status.inCount = inQueue.size();
        return status;
    }

    /** Add a message to the queue to be sent. */
    public void enqueue(SmsMessage message) {
        outQueue.add(message);
    }

    /** Return current numbers of messages in the incoming queue */
    public int size() {
        return inQueue.size();
    }

    /**
     * Linear search of the incoming queue; returns the first match, or -1 when no message has that
     * signature.
     */
    private int indexOfSignature(String signature) {
        int result = -1;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (signature.equals(((SmsMessage) inQueue.get(i))
                    .getSignature())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /** Return the SmsMessage object at given position */
    public SmsMessage getMessage(int i) {
        // Any exception from get, for instance on an index out of range, is turned into null.
        SmsMessage message;
        try {
            message = (SmsMessage) inQueue.get(i);
        } catch (Exception ex) {
            message = null;
        }
        return message;
    }

    /** Return the SmsMessage object with the given signature */
    public SmsMessage findMessage(String signature) {
        SmsMessage message;
        try {
            // A missing signature gives index -1, which is passed to get unchanged; any exception
            // from the lookup yields null.
            message = (SmsMessage) inQueue.get(indexOfSignature(signature));
        } catch (Exception ex) {
            message = null;
        }
        return message;
    }

    /** Find by signature and remove the message from incoming queue. */
    public void removeMessage(String signature) {
        try {
            // If removal throws, the backup is skipped, so the file is rewritten only after a
            // successful removal.
            inQueue.removeAt(indexOfSignature(signature));
            backupQueue(inQueue);
        } catch (Exception ex) {
        }
    }

    /** Restores the backed-up queues and starts the worker thread. */
    public void start() {
        // Restoring before the worker starts ensures that messages saved on an earlier run are
        // processed first.
        restoreQueues();
        worker.start();
    }

    void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
        }
    }

    void sendMessage(SmsMessage message) {
        // intentar enviar. asume que hay puerto GSM.
        String destination = PhoneNumbers.digitsOnly(message.to);
        try {
            AppLog.log("-- Enviando mensaje para " + destination);
            this.gsm.sendSms(destination, message.body, timeoutMs);
            AppLog.log("-- Mensaje enviado OK");
            status.sentCount++;
        } catch (Exception e) {
            AppLog.log("Error enviando SMS: " + e.getMessage());
            // With three retries the message is tried three times: 3 → 2 and requeued, 2 → 1 and
            // requeued, 1 → 0 and reported as failed.
            message.decrementRetries();
            int retries = message.getRetriesLeft();
            // A requeued message goes to the end of the outgoing queue, so other pending messages
            // are sent before the retry.
            if (retries > 0) {
                AppLog.log("Re-encolando. Cuenta: " + retries);
                // reencolar mensaje para reintento
                this.outQueue.add(message);
            } else {
                // mandar aviso de que no se pudo enviar
                reportSendError(message, e);
            }
        }
        // The outgoing queue is saved on success as well, since pop has already removed the
        // message.
        backupQueue(this.outQueue);
    }

    private boolean readIncoming() {
        try {
            // Only one unread message is moved per call; the next ones are picked up on later
            // passes of the loop.
            int msgIdx = gsm.findUnreadSms();
            if (msgIdx < 0) {
                return false;
            }
            SmsMessage message = gsm.readSms(msgIdx);
            this.inQueue.add(message);
            // The modem copy is deleted only after the message has been added to the queue; any
            // exception just returns false, so no backup is made.
            gsm.deleteReadSms();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void logMessage(String text) {
        System.out.println("STH: " + text);
    }

    /**
     * The file name is chosen by which field the argument is; any other queue is not saved.
     */
    void backupQueue(PersistentQueue queue) {
        try {
            if (queue == inQueue) {
                queue.save("inQueue.backup");
            } else if (queue == outQueue) {
                queue.save("outQueue.backup");
            }
        } catch (Exception e) {
            logMessage("Error backup queue: " + e.getMessage());
        }
    }

    /**
     * A missing or unreadable backup file is ignored and the queue stays empty.
     */
    void restoreQueues() {
        try {
            inQueue.load("inQueue.backup");
        } catch (Exception e) {
        }
        try {
            outQueue.load("outQueue.backup");
        } catch (Exception e) {
        }
    }

    public void run() {
        // With a sleep of about 100 ms per pass, the signal is refreshed about every second and
        // the modem, SIM and operator are checked about every five seconds, plus the time the work
        // takes.
        final int csqPeriod = 10;
        final int opPeriod = 50;
        long iteration = 0;
        try {
            while (!stopped) {
                // revisar mensajes en la cola de envío
                SmsMessage message = (SmsMessage) outQueue.pop();
                if (message != null) {
                    sendMessage(message);
                    backupQueue(outQueue);
                }

                // leer mensajes de puerto si llegaron
                if (readIncoming()) {
                    backupQueue(inQueue);
                }

                // revisar intensidad de señal y operador                
                if (iteration % opPeriod == 0) {
                    if (!gsm.isModemAlive()) {
                        AppLog.log("-- ERROR: GSM NO PRESENTE");
                    }
                    if (!gsm.isSimReady()) {
                        AppLog.log("-- ERROR SIM");
                    }
                    try {
                        status.operator = gsm.getOperator();
                    } catch (Exception e) {
                    }
                }
                if (iteration % csqPeriod == 0) {
                    try {
                        status.signal = gsm.getSignalStrength();
                    } catch (Exception e) {
                    }
                }
                iteration++;
                sleepMs(100);
            }
        } catch (Exception e) {
            System.out.println("ERROR NO ESPERADO");
            e.printStackTrace();
            String msg = "Error fatal: " + e.getMessage() + "\n"
                    + "Verifique la conexión del módulo GSM y reinicie la aplicación.";
            AppLog.log(msg);
            AppLog.markUnavailable();
            JOptionPane.showMessageDialog(null, msg);
        }
    }

    void reportSendError(SmsMessage smsOriginal, Exception ex) {
        String msg = "--- ERROR ENVIANDO MENSAJE SMS ---\n";
        msg += ex.getMessage() + "\n";
        msg += "Mensaje Original:\n---------------------------------\n";
        msg += smsOriginal.toString();
        msg += "\n---------------------------------\n";
        SmsMessage notice = new SmsMessage("Servidor SMS", "Error",
                msg, new Date().toString());
        // The failure notice is added to the incoming queue, so it can be fetched in the same way
        // as a received SMS.
        inQueue.add(notice);
    }
}
