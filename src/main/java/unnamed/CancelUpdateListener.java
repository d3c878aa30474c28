/*
 * Forwards each action event it receives to onCancel of the UpdateDialog given at construction,
 * holding that dialog for its whole life.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelUpdateListener implements ActionListener {
    CancelUpdateListener(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt)
    {
        dialog.onCancel(evt);
    }

    private final UpdateDialog dialog;
}
