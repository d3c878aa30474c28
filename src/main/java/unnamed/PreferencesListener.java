/*
 * Menu listener that holds the frame and passes each action event to showPreferences, which opens
 * the preferences dialog.
 */
package unnamed;

import java.awt.event.ActionListener;

class PreferencesListener implements ActionListener {

    final SmsServerFrame frame;

    PreferencesListener(SmsServerFrame parent) {
        this.frame = parent;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.showPreferences(evt);
    }
}//end PreferencesListener
