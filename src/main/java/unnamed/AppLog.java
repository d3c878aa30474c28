/*
 * Static bridge to one SmsServerFrame: log and markUnavailable forward to it, and they silently do
 * nothing until setFrame has registered a frame.
 */
package unnamed;

public class AppLog {

    static SmsServerFrame frame = null;

    public static void setFrame(SmsServerFrame f) {
        frame = f;
    }

    public static synchronized void log(String s) {

        if (frame == null) {
            return;
        }//end if

        frame.appendLog(s);
    }

    public static synchronized void markUnavailable() {

        if (frame == null) {
            return;
        }//end if

        frame.setUnavailable();
    }
}//end AppLog
