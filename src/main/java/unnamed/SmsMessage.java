/*
 * Holds one SMS with sender, recipient, text, date and a count of send attempts left. A SHA-1 hex
 * signature of the four text fields, taken when the object is created, serves as its identifier
 * for finding and removing it in a queue. The class is Serializable so that queues holding it can
 * be written to backup files.
 */
package unnamed;

import java.io.Serializable;

/** Represents a SMS message, simply storing the text, and telephone number */
public class SmsMessage implements Serializable {

    /**
     * Every new message starts with this many attempts.
     */
    static private int defaultRetries = 3;
    String from;
    String to;
    String body;
    String date;
    String signature;
    int retriesLeft;

    void computeSignature() {
        try {
            // Computed only in the constructors, so later changes to the fields do not update it;
            // if hashing fails, the signature stays null.
            String params = from + to + body + date;
            signature = Sha1Hasher.sha1Hex(params);
        } catch (Exception ex) {
            // hay un error grave
            System.out.println("ERROR GRAVE!!");
        }
    }

    public String getSignature() {
        return signature;
    }

    /** Creates a new instance of SMSMessage, usually incoming. */
    public SmsMessage(String from, String to, String body, String date) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.date = date;
        // Received messages get the same retry count as outgoing ones, although only sending uses
        // it.
        retriesLeft = defaultRetries;
        computeSignature();
    }

    /** Creates a new instance of SMSMessage, usually outgoing. */
    public SmsMessage(String from, String to, String body) {
        this.from = from;
        this.to = to;
        this.body = body;
        // Outgoing messages use an empty date, so their signature depends on from, to and body
        // alone.
        this.date = "";
        retriesLeft = defaultRetries;
        computeSignature();
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stops at zero, so getRetriesLeft never becomes negative.
     */
    public void decrementRetries() {
        if (retriesLeft > 0) {
            retriesLeft--;
        }
    }

    /**
     * @return current retries left to send
     */
    public int getRetriesLeft() {
        return retriesLeft;
    }

    @Override
    public String toString() {
        String result = "---- SMS Message -----\n";
        result += "From: " + this.from + "\n";
        result += "To: " + this.to + "\n";
        result += "Date: " + this.date + "\n";
        result += "Mensaje: " + this.body + "\n";
        return result;
    }
}
