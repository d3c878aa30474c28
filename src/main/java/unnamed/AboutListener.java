/*
 * Menu listener that holds the frame and passes each action event to its showAbout method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutListener implements ActionListener {

    final SmsServerFrame frame;

    AboutListener(SmsServerFrame parent) {
        this.frame = parent;
    }

    public void actionPerformed(ActionEvent evt) {
        frame.showAbout(evt);
    }
}
