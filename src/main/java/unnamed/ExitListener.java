/*
 * Menu listener that holds the frame and passes each action event to onExit, which ends the
 * application.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitListener implements ActionListener {

    final SmsServerFrame frame;

    ExitListener(SmsServerFrame parent) {
        this.frame = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        frame.onExit(evt);
    }
}//end ExitListener
