/*
 * Passes each action event it receives to copyToClipboard on the ErrorDialog given at
 * construction, unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyToClipboardListener implements ActionListener {

    final ErrorDialog dialog;

    CopyToClipboardListener(ErrorDialog parent) {
        this.dialog = parent;
    }        

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.copyToClipboard(e);
    }
}
