/*
 * Process-wide handler for exceptions that no thread catches. install registers one instance as
 * the default handler. Each such exception becomes a dialog showing the thread name and the full
 * stack trace, and once the dialog returns the JVM exits with status -1.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FatalErrorHandler implements Thread.UncaughtExceptionHandler {

    private static FatalErrorHandler instance;
       
    public static void install() {                                   
        instance = new FatalErrorHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);        
    }//end install
                    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
          StringWriter writer = new StringWriter();
          // The stack trace is written into a string so it can be embedded in the dialog text.
          e.printStackTrace(new PrintWriter(writer));
          
        showFatalDialog("Se ha detectado un error fatal durante la ejecución: \n"
                + "Thread: " + t.getName() + "\n"
                + "Exception: " + writer.toString() + "\n"
                + "La aplicación se cerrará.");
    }//end uncaughtException

    private void showFatalDialog(String errMessage) {
        ErrorDialog fed = new ErrorDialog(null, true, errMessage);
        fed.setLocationRelativeTo(null);
        fed.setVisible(true);
        System.exit(-1);
    }//end showFatalDialog                   
}//end FatalErrorHandler
