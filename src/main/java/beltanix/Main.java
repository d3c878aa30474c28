/*
 * Starts the SMS server application. It installs a fatal-error handler, applies the system look
 * and feel, and stops at once if another instance is already running. It then loads settings,
 * shows the main window, opens the serial port to the GSM modem, starts the gateway worker, and
 * starts the SMTP and POP3 listeners, which all share that one gateway. The window appears before
 * the modem is set up, so a failure on the port is reported in a dialog and by marking the log
 * unavailable while the window stays open.
 */
package beltanix;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import unnamed.AppLog;
import unnamed.FatalErrorHandler;
import unnamed.GsmModem;
import unnamed.Pop3Listener;
import unnamed.RxtxSerialPort;
import unnamed.Settings;
import unnamed.SingleInstanceGuard;
import unnamed.SmsGateway;
import unnamed.SmsServerFrame;
import unnamed.SmtpServer;

public class Main {

    /**
     * Set only by showMainWindow; main later calls setModem on it, so the window must be created
     * before the modem block runs.
     */
    static SmsServerFrame mainFrame = null;

    public static void main(String[] args) {
        // Installed first so that failures during the rest of start-up reach the handler; a
        // failure to set the look and feel is ignored and the default one stays.
        FatalErrorHandler.install();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        // A second instance shows a message and returns before settings are loaded or any port is
        // opened.
        if (!SingleInstanceGuard.isFirstInstance()) {
            showMessage("Ya se está ejecutando una instancia de esta aplicación.\nPara abrirla presione en el icono de la barra de tareas correspondiente.");
            return;
        }
        // Settings must be loaded before the window is built and before the port numbers and
        // serial settings are read below.
        Settings.loadSettings();
        showMainWindow();

        try {
            AppLog.log("Inicializando GSM..");
            // Order matters: the modem is initialised before the gateway starts its worker thread,
            // and the frame receives the gateway only after it has started.
            RxtxSerialPort sp = new RxtxSerialPort(Settings.getComPort());
            GsmModem gsm = new GsmModem(sp,
                    Settings.getGsmEncoding(), Settings.getGsmLicense());
            gsm.initModem();
            SmsGateway gw = new SmsGateway(gsm);
            gw.start();
            // The gateway is handed to both listeners, so SMTP submissions and POP3 retrievals go
            // through the same queues.
            mainFrame.setModem(gw);

            // SMTP (listener)
            SmtpServer srv = new SmtpServer(gw, Settings.getSmtpPort(),
                    Settings.getSmtpUser());
            srv.start();
            AppLog.log("Escuchando SMTP..");

            // POP3 (listener)
            Pop3Listener pop3 = new Pop3Listener(gw, Settings.getPopPort(),
                    Settings.getPopUser(), Settings.getPopPass());
            pop3.start();
            AppLog.log("Escuchando POP3..");
        } catch (UnsatisfiedLinkError e) {
            String msg = "No se pudo abrir el puerto serie especificado.\n"
                    + "Entre al menu de preferencias y configure un puerto correcto.";
            showMessage(msg);
            AppLog.log(msg);
            AppLog.markUnavailable();
        } catch (NoSuchPortException e) {
            showMessage("No se pudo abrir el puerto serie especificado.\n"
                    + "Entre al menu de preferencias y configure un puerto correcto.");
            AppLog.markUnavailable();
        } catch (PortInUseException e) {
            String msg = "No se pudo abrir el puerto serie especificado. El puerto ya está en uso.\n"
                    + "Entre al menu de preferencias y configure un puerto correcto.";
            showMessage(msg);
            AppLog.log(msg);
            AppLog.markUnavailable();
        } catch (UnsupportedCommOperationException e) {
            String msg = "No se pudo abrir el puerto serie especificado.\n"
                    + "Entre al menu de preferencias y configure un puerto correcto.";
            showMessage(msg);
            AppLog.log(msg);
            AppLog.markUnavailable();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log(e.getMessage());
            AppLog.markUnavailable();
        }
    }

    private static void showMainWindow() {
        mainFrame = new SmsServerFrame(null);
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }

    private static void showMessage(String message) {
        JOptionPane.showMessageDialog(null, message,
                "Servidor SMS Nexo",
                JOptionPane.ERROR_MESSAGE);
    }
}
