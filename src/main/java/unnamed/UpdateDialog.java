/*
 * Dialog that shows progress while an update is checked for. Building the dialog creates an
 * Updater for the given source and starts the background task, which holds a reference to this
 * dialog. Pressing Cancel or closing the window cancels that task. The static confirm helper
 * offers a two-button OK or Cancel question.
 */
package unnamed;

import javax.swing.JOptionPane;

public class UpdateDialog extends javax.swing.JDialog {

    UpdateInfo updateInfo = null;
    Updater updater;
    /**
     * Created at field initialisation, before the constructor body runs, so the task receives the
     * dialog before its widgets exist; it must not be started until initComponents has finished.
     */
    UpdateWorker updateTask = new UpdateWorker(this);

    /**
     * Options are {"OK", "Cancelar"} and Cancelar is the preselected button.
     */
    public static boolean confirm(String message, String title) {
        Object[] options = {"OK", "Cancelar"};
        int n = JOptionPane.showOptionDialog(null,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[1]); //default button title
        // OK is option 0, which equals YES_OPTION; choosing Cancelar (1) or closing the box
        // (CLOSED_OPTION) returns false.
        if (n == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /** Creates new form UpdateDialog */
    public UpdateDialog(java.awt.Frame parent, boolean modal, UpdateSource source) {
        super(parent, modal);
        // Widgets are built first, then the updater, and only then is the task started, so the
        // task can rely on both.
        initComponents();
        updater = new Updater(source);
        updateTask.execute();
    }

    /**
     * Unlike ErrorDialog, these message boxes are owned by this dialog and centred on it.
     */
    void showError(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    void showInfo(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Información",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        cancelButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        iconLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Actualización de software");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });

        statusLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        statusLabel.setText("Buscando actualización...");

        // The image must be on the classpath; getResource returns null otherwise, and the
        // ImageIcon constructor then fails while the dialog is being built.
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/webupdate/prog.gif")));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(59, 59, 59)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(iconLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(statusLabel)
                .addGap(11, 11, 11)
                .addComponent(iconLabel)
                .addGap(18, 18, 18)
                .addComponent(cancelButton)
                .addContainerGap())
        );

        pack();
    }

void onCancel(java.awt.event.ActionEvent evt) {
    // Asks for the task to be cancelled with interruption before the dialog goes away.
    updateTask.cancel(true);
    this.dispose();
}

void onWindowOpened(java.awt.event.WindowEvent evt) {
}

void onWindowClosing(java.awt.event.WindowEvent evt) {
    // Closing also cancels; DISPOSE_ON_CLOSE then disposes the dialog.
    updateTask.cancel(true);
}
// Variables declaration
private javax.swing.JButton cancelButton;
private javax.swing.JLabel iconLabel;
/**
 * Package-visible, unlike the other widgets, so other classes in this package can change the
 * status text.
 */
javax.swing.JLabel statusLabel;
// End of variables declaration
}
