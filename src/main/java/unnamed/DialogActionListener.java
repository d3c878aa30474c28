package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {

    final ErrorDialog dialog;

    DialogActionListener(ErrorDialog parent) {
        this.dialog = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.closeDialog(evt);
    }
}//end DialogActionListener
