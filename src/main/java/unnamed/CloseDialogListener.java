/*
 * Passes each action event it receives to closeDialog on the ErrorDialog given at construction,
 * unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseDialogListener implements ActionListener {

    final ErrorDialog dialog;

    CloseDialogListener(ErrorDialog parent) {
        this.dialog = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.closeDialog(evt);
    }
}//end CloseDialogListener
