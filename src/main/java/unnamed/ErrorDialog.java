/*
 * Shows the text of an error report in a fixed-size, read-only dialog with two buttons. OK
 * disposes the dialog, and the other button copies the whole text to the system clipboard and
 * confirms with an information box. Both buttons reach back into the dialog through listener
 * objects that are given the dialog itself.
 */
package unnamed;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ErrorDialog extends JDialog {

    /**
     * Creates new form ErrorDialog
     */
    public ErrorDialog(Frame parent, boolean modal, String text) {
        super(parent, modal);
        // The text is set only after initComponents, because that method creates textArea.
        initComponents();
        textArea.setText(text);
    }
    
        /**
         * A null parent centres the confirmation on the screen rather than on this dialog.
         */
        private void showInfo(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Información",
                JOptionPane.INFORMATION_MESSAGE);
    }
        
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        okButton = new JButton();
        copyButton = new JButton();

        // Closing the window releases the dialog, the same as pressing OK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error Fatal");
        // Fixed size, so the GroupLayout sizes below are the final ones after pack.
        setResizable(false);

        textArea.setBackground(new Color(255, 204, 153));
        textArea.setColumns(20);
        textArea.setEditable(false);
        textArea.setRows(5);
        scrollPane.setViewportView(textArea);

        okButton.setText("OK");
        // The listener is given this dialog and calls back into closeDialog or copyToClipboard,
        // which are package-visible for that reason.
        okButton.addActionListener(new CloseDialogListener(this));

        copyButton.setText("Copiar a portapapeles");
        // Copies the full report text, not a selection, regardless of what is visible in the
        // scroll pane.
        copyButton.addActionListener(new CopyToClipboardListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(157, 157, 157)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(copyButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                    .addComponent(copyButton, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap())
        );

        // pack sizes the dialog from the layout's preferred sizes: a text area of 167 pixels in
        // height and a row of buttons 23 pixels high.
        pack();
    }                        

    void closeDialog(ActionEvent evt) {
        this.dispose();
    }

    final void copyToClipboard(ActionEvent evt) {
        StringSelection stringSelection = new StringSelection( textArea.getText() );
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no notice is given when another program later replaces the clipboard
        // contents.
        clipboard.setContents( stringSelection, null );
        String msg = "Se ha copiado la descripción del error al portapapeles.";
        showInfo(msg);        
    }

    // Variables declaration
    private JButton copyButton;
    private JButton okButton;
    private JScrollPane scrollPane;
    private JTextArea textArea;
    // End of variables declaration
}
