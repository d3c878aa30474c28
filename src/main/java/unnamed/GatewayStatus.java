package unnamed;

/** Contadores y estado del módulo GSM que SmsGateway actualiza y la ventana muestra. */
public class GatewayStatus {

    int outCount;
    int inCount;
    int sentCount;
    String operator;
    // 0..1
    double signal;

    public int getOutboxCount() {
        return outCount;
    }

    public int getSentCount() {
        return sentCount;
    }

    public int getInboxCount() {
        return inCount;
    }

    public double getSignalLevel() {
        return signal;
    }

    public String getProvider() {
        return operator;
    }
}
