package unnamed;

/** Implemented by objects which receive outgoing SMS messages. */
public interface MessageSink {

    /**
     * Add message to outgoing queue to be sent.
     * @param message
     */
    void enqueue(SmsMessage message);

    int getMaxSmsLength();
}
