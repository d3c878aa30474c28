/*
 * Main window of the SMS server: a log area, three read-only message counters, a GSM signal bar
 * and a provider label, plus an optional system tray icon whose image and tooltip follow the
 * service status. The constructor builds the widgets and registers the frame with AppLog, so log
 * lines and unavailability reported elsewhere land here. It then sets up the tray, chooses the
 * close behaviour from whether the tray worked, and starts a 500 ms timer driving
 * MailStatsListener. Menu items reach the package methods at the bottom through one small listener
 * class each, and the tray popup goes through MenuActionListener.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

public class SmsServerFrame extends javax.swing.JFrame {



    /**
     * Becomes true only after the icon has been added to the system tray. updateTrayStatus and
     * exitApplication touch the tray only when it is set, and the constructor uses it to pick the
     * close operation.
     */
    boolean trayAvailable=false;
    /**
     * Null unless setupTray ran on a platform with tray support.
     */
    TrayIcon trayIcon = null;
    Timer statusTimer;
    /**
     * Gateway that showModuleInfo queries; set by the constructor and replaceable through
     * setModem.
     */
    SmsGateway modemHandler;
    /**
     * Set by setUnavailable; no shown code resets it to false.
     */
    boolean unavailable = false;
    /**
     * Loaded by setupTray only when the tray is supported, and swapped into the tray icon by
     * updateTrayStatus.
     */
    Image notAvailImage, newMailImage, okImage;

    //Swing
    private javax.swing.JLabel outboxLabel;
    private javax.swing.JLabel sentLabel;
    private javax.swing.JLabel inboxLabel;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JPanel providerPanel;
    private javax.swing.JScrollPane logScrollPane;
    private javax.swing.JSeparator helpSeparator;
    private javax.swing.JToolBar.Separator toolBarSeparator;
    /**
     * Unlike most widgets, the provider label, signal bar and counter fields are package-visible,
     * so other classes in the package can read and update them.
     */
    JLabel providerLabel;
    private javax.swing.JLabel signalLabel;
    private javax.swing.JMenuItem aboutModuleItem;
    private javax.swing.JMenuItem preferencesItem;
    private javax.swing.JMenuItem exitItem;
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem updateItem;
    JProgressBar signalBar;
    JTextField inboxField;
    JTextField outboxField;
    JTextField sentField;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JTextArea logArea;


    public void setUnavailable() {

        // Reached through AppLog.markUnavailable; the flag is set before the tray icon switches to
        // its not-available image.
        unavailable = true;
        updateTrayStatus(Status.NotAvail);
    }

    public void appendLog(String s) {
        // Rebuilds the whole text on each call and always prefixes a newline, so appending "a" to
        // an empty log gives "\na", and the cost grows with the length of the log.
        logArea.setText(logArea.getText() + "\n" + s);
        // Moving the caret to the end makes the scroll pane follow the newest line.
        logArea.setCaretPosition(logArea.getDocument().getLength());
    }

    public void setModem(SmsGateway m) {
        modemHandler = m;
    }

    protected ImageIcon loadIcon(String path, String description) {

        // A path without a leading slash resolves relative to this class's package. A missing
        // resource returns null, and setupTray and the constructor call getImage() on the result
        // directly, so those images must exist.
        java.net.URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return (new ImageIcon(imgURL, description));
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    void exitApplication() {
        // The tray icon is removed before System.exit, and only when setupTray actually added it.
        if (trayAvailable) {
            SystemTray.getSystemTray().remove(trayIcon);
        }
        System.exit(0);
    }

    void pushPopupEventQueue(JPopupMenu popup) {

        // Pushing a TrayEventQueue built with this frame and the popup makes it the queue that
        // receives AWT events posted afterwards.
        EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
        TrayEventQueue teq = new TrayEventQueue(this, popup);
        eq.push(teq);
    }

    void updateTrayStatus(Status s) {

        // Without a tray this is a no-op, so callers need not check trayAvailable; a status other
        // than the three handled leaves the icon unchanged.
        if (!trayAvailable) {
            return;
        }
        switch (s) {
            case Ok:
                trayIcon.setImage(okImage);
                trayIcon.setToolTip("Servidor SMS Nexo");
                break;
            case NotAvail:
                trayIcon.setImage(notAvailImage);
                trayIcon.setToolTip("Servidor SMS Nexo - No disponible");
                break;
            case NewMail:
                trayIcon.setImage(newMailImage);
                trayIcon.setToolTip("Servidor SMS Nexo - Tiene mensajes nuevos");
                break;
        }
    }

    void setupTray() {

        // The steps run in order. The images load first because the TrayIcon is built from
        // okImage. Next comes the popup, whose two items share one MenuActionListener and are told
        // apart by action command. Then the mouse listener and event queue are set up, and
        // tray.add runs last. If add throws AWTException the method returns with trayAvailable
        // still false, although the event queue has already been pushed.
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            // load an image
            okImage = loadIcon("sms_protocol.gif", "tray").getImage();
            newMailImage = loadIcon("tray-new.gif", "tray").getImage();
            notAvailImage = loadIcon("tray-notavail.gif", "tray").getImage();

            MenuActionListener al = new MenuActionListener(this, this);

            final javax.swing.JPopupMenu popup = new JPopupMenu();

            JMenuItem m = new JMenuItem("Mostrar opciones");
            m.setIcon(loadIcon("preferences-system.png", "pp"));
            m.setActionCommand("mostrar");
            m.addActionListener(al);
            popup.add(m);
            popup.addSeparator();

            m = new JMenuItem("Salir");
            m.setIcon(loadIcon("application-exit.png", "exit"));
            m.setActionCommand("exit");
            m.addActionListener(al);
            popup.add(m);

            // No AWT PopupMenu is attached; the Swing popup is handed to PopupMouseListener
            // instead.
            trayIcon = new TrayIcon(okImage, "Servidor SMS Nexo", null);
            trayIcon.addMouseListener(new PopupMouseListener(this, this, popup));

            pushPopupEventQueue(popup);

            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                System.err.println(e);
                return;
            }
            trayAvailable = true;

        } else {
            trayAvailable = false;
        }

    }

    /**
     * Both dialogs pass a null parent, so they are not positioned relative to this frame.
     */
    private void showErrorDialog(String msg) {
        JOptionPane.showMessageDialog(null,
                msg,
                "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    private void showInfoDialog(String message) {
        JOptionPane.showMessageDialog(null,
                message,
                "Información",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Order matters here. initComponents creates logArea before AppLog can route log lines to this
     * frame. setupTray must run before the close operation is chosen, because that choice reads
     * trayAvailable. The gateway is assigned before the timer starts.
     */
    public SmsServerFrame(SmsGateway gateway) {

        initComponents();

        AppLog.setFrame(this);
        setTitle("Servidor SMS Nexo");
        setupTray();
        // With a tray, closing the window only hides it and the process keeps running until an
        // exit item is chosen; without a tray, closing exits. This overrides the EXIT_ON_CLOSE set
        // in initComponents.
        if (trayAvailable) {
            this.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
        } else {
            this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        }//end if

        // Uses the same image as the tray's normal state, through the package-relative lookup of
        // loadIcon.
        setIconImage(loadIcon("sms_protocol.gif", "icon").getImage());

        modemHandler = gateway;

        MailStatsListener msl = new MailStatsListener(this);
        // A Swing Timer fires on the event dispatch thread, so its listener runs every 500 ms on
        // the thread where Swing widgets may be touched.
        statusTimer = new Timer(500, msl);
        statusTimer.start();

    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All widgets are created first, then configured and laid out below; the order of the add
        // calls sets the menu and toolbar order.
        statusPanel = new javax.swing.JPanel();
        outboxLabel = new javax.swing.JLabel();
        sentLabel = new javax.swing.JLabel();
        outboxField = new javax.swing.JTextField();
        sentField = new javax.swing.JTextField();
        inboxLabel = new javax.swing.JLabel();
        inboxField = new javax.swing.JTextField();
        logScrollPane = new javax.swing.JScrollPane();
        logArea = new javax.swing.JTextArea();
        toolBar = new javax.swing.JToolBar();
        signalLabel = new javax.swing.JLabel();
        signalBar = new javax.swing.JProgressBar();
        toolBarSeparator = new javax.swing.JToolBar.Separator();
        providerPanel = new javax.swing.JPanel();
        providerLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitItem = new javax.swing.JMenuItem();
        optionsMenu = new javax.swing.JMenu();
        preferencesItem = new javax.swing.JMenuItem();
        aboutModuleItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        updateItem = new javax.swing.JMenuItem();
        helpSeparator = new javax.swing.JSeparator();
        aboutItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Servidor SMS Nexo");

        statusPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Estado"));

        // Widget icons load from the classpath root under /gui, unlike the package-relative images
        // of loadIcon.
        outboxLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/stock_outbox.png"))); // NOI18N
        outboxLabel.setText("Mensajes en cola de Salida");

        sentLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/stock_mail-send.png"))); // NOI18N
        sentLabel.setText("Mensajes enviados");

        // The three counter fields are read-only and show "-" until they are filled in.
        outboxField.setEditable(false);
        outboxField.setText("-");

        sentField.setEditable(false);
        sentField.setText("-");

        inboxLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/stock_mail-open.png"))); // NOI18N
        inboxLabel.setText("Mensajes en bandeja de entrada");

        inboxField.setEditable(false);
        inboxField.setText("-");

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // Labels stack in one column and their fields in another column 133 pixels to the right;
        // the fields prefer a width of 39 pixels and take any extra width.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(outboxLabel)
                    .addComponent(sentLabel)
                    .addComponent(inboxLabel))
                .addGap(133, 133, 133)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(sentField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                    .addComponent(outboxField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                    .addComponent(inboxField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the labels and fields stack in parallel columns, with 11 pixels between the
        // first two labels and at least 24 pixels of stretchable space below.
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(statusPanelLayout.createSequentialGroup()
                        .addComponent(outboxLabel)
                        .addGap(11, 11, 11)
                        .addComponent(sentLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(inboxLabel))
                    .addGroup(statusPanelLayout.createSequentialGroup()
                        .addComponent(outboxField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sentField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(inboxField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(24, Short.MAX_VALUE))
        );

        logScrollPane.setEnabled(false);
        logScrollPane.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N

        // The log area is read-only and wraps lines; it starts at 5 rows by 20 columns before the
        // layout resizes it.
        logArea.setBackground(new java.awt.Color(255, 255, 204));
        logArea.setColumns(20);
        logArea.setEditable(false);
        logArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        logArea.setLineWrap(true);
        logArea.setRows(5);
        logScrollPane.setViewportView(logArea);

        // The toolbar cannot be dragged off the window.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        signalLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/stock_channel.png"))); // NOI18N
        signalLabel.setLabelFor(signalBar);
        signalLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        toolBar.add(signalLabel);

        signalBar.setForeground(new java.awt.Color(102, 153, 255));
        signalBar.setToolTipText("Nivel de señal GSM");
        // Painting the string shows the bar's value as text, by default a percentage.
        signalBar.setStringPainted(true);
        toolBar.add(signalBar);
        toolBar.add(toolBarSeparator);

        providerLabel.setText("Proveedor: -");

        javax.swing.GroupLayout providerPanelLayout = new javax.swing.GroupLayout(providerPanel);
        providerPanel.setLayout(providerPanelLayout);
        // The 234 by 23 pixel gaps set the panel's preferred size; the label sits 4 pixels from
        // the top and fills the width between the container gaps.
        providerPanelLayout.setHorizontalGroup(
            providerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 234, Short.MAX_VALUE)
            .addGroup(providerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(providerPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(providerLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        providerPanelLayout.setVerticalGroup(
            providerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
            .addGroup(providerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(providerPanelLayout.createSequentialGroup()
                    .addGap(4, 4, 4)
                    .addComponent(providerLabel)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        toolBar.add(providerPanel);

        // Mnemonics follow the Spanish labels: a for Archivo, o for Opciones, y for Ayuda.
        fileMenu.setMnemonic('a');
        fileMenu.setText("Archivo");

        exitItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/application-exit.png"))); // NOI18N
        exitItem.setMnemonic('s');
        exitItem.setText("Salir");
        // Each menu item gets its own listener class, which only forwards the event to the
        // matching frame method.
        exitItem.addActionListener(new ExitListener(this));
        fileMenu.add(exitItem);

        menuBar.add(fileMenu);

        optionsMenu.setMnemonic('o');
        optionsMenu.setText("Opciones");

        preferencesItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/preferences-system.png"))); // NOI18N
        preferencesItem.setMnemonic('p');
        preferencesItem.setText("Preferencias");
        preferencesItem.addActionListener(new PreferencesListener(this));
        optionsMenu.add(preferencesItem);

        aboutModuleItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/gtk-about.png"))); // NOI18N
        aboutModuleItem.setText("Obtener información del módulo");
        aboutModuleItem.addActionListener(new ModuleInfoListener(this));
        optionsMenu.add(aboutModuleItem);

        menuBar.add(optionsMenu);

        helpMenu.setMnemonic('y');
        helpMenu.setText("Ayuda");

        updateItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/emblem-new.png"))); // NOI18N
        updateItem.setText("Actualizar Software");
        updateItem.addActionListener(new UpdateListener(this));
        helpMenu.add(updateItem);
        helpMenu.add(helpSeparator);

        aboutItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/gui/gtk-about.png"))); // NOI18N
        aboutItem.setText("Acerca de...");
        aboutItem.addActionListener(new AboutListener(this));
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the toolbar is fixed at 408 pixels, while the status panel and the log
        // stretch between container gaps, with the log preferring 388 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 408, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(logScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically the toolbar is fixed at 25 pixels and the status panel keeps its preferred
        // height, while the log prefers 120 pixels and takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the frame to these preferred sizes.
        pack();
    }// </editor-fold>//GEN-END:initComponents



    void showPreferences(ActionEvent evt) {
        // The dialog is built with this frame as owner and true, and centred over the frame.
        PreferencesDialog p = new PreferencesDialog(this, true);
        p.setLocationRelativeTo(this);
        p.setVisible(true);
    }

    void onExit(ActionEvent evt) {
        exitApplication();
    }

    void showAbout(ActionEvent evt) {
        // The about action reuses the splash window rather than opening a dialog.
        SplashWindow.showSplash();
    }

    final void checkForUpdates(ActionEvent evt) {
        // A fresh ServerInfo is handed to each update dialog.
        UpdateDialog p = new UpdateDialog(this, true, new ServerInfo());
        p.setLocationRelativeTo(this);
        p.setVisible(true);
    }

    final void showModuleInfo(ActionEvent evt) {
        String modemInfo;        
        try {
            // Any exception here, including a NullPointerException when no gateway is set, becomes
            // an error dialog with its message, and no info dialog follows.
            modemInfo = modemHandler.getGsm().getModemInfo();
        } catch (Exception ex) {
            showErrorDialog("No se pudo obtener información: " + ex.getMessage());
            return;
        }//end try/catch
        showInfoDialog(modemInfo);
    }

}
