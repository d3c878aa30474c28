/*
 * Menu listener that holds the frame and passes each action event to showModuleInfo, which reports
 * the modem details or an error.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModuleInfoListener implements ActionListener {

    final SmsServerFrame frame;

    ModuleInfoListener(SmsServerFrame parent) {
        this.frame = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        frame.showModuleInfo(evt);
    }
}//end ModuleInfoListener
