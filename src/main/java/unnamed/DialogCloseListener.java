package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {

    final ErrorDialog dialog;

    DialogCloseListener(ErrorDialog parent) {
        this.dialog = parent;
    }        

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.copyToClipboard(e);
    }
}
